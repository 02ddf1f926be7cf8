/*
 * Runs form-encoded HTTP POST requests off the caller's thread. A lazily created singleton owns a
 * fixed pool sized to the CPU count, asyncUploadStr queues one Runnable per request, and each
 * Runnable reports through HttpRequestResultCallback on the pool thread. On success the callback
 * gets the response body as one trimmed string. On failure it gets one of the negative codes below
 * plus the HTTP status, or 0 when an exception came before any status.
 */
package com.brivelor.ibb.net;

import com.brivelor.ibb.tools.MyLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpPostData {
	private final String TAG = this.getClass().getSimpleName();
	/**
	 * Negative codes passed as errorCode to requestFail: no input stream, a status other than 200,
	 * a malformed URL, and an I/O failure.
	 */
	public static final int NULL_INPUTSTREAM = -1;
	public static final int REQUEST_FAIL = -2;
	public static final int URL_Exception = -3;
	public static final int IO_Exception = -4;
	private static HttpPostData instance = null;

	private static ExecutorService threadPool = null;

	/**
	 * Private constructor
	 */
	private HttpPostData() {
		int cpuNums = Runtime.getRuntime().availableProcessors();

		// The pool is static but is created only here, and only sycInit constructs the instance.
		threadPool = Executors.newFixedThreadPool(cpuNums);
	}

	/**
	 * Synchronized initiate instance method
	 */
	private synchronized static void sycInit() {
		if (instance == null) {
			instance = new HttpPostData();
		}
	}

	/**
	 * Get a class(HttpPostData) instance
	 */
	public static HttpPostData getInstance() {
		// Checks without locking first; sycInit checks again under the class lock, so concurrent
		// first callers still share one instance.
		if (instance == null) {
			sycInit();
		}
		return instance;
	}

	/**
	 * Asynchronous upload simple message and give result
	 * 
	 * @param urlStr
	 *            url string
	 * @param uploadStrData
	 *            content need to upload
	 * @param callBack
	 *            Http request result callback
	 */
	public void asyncUploadStr(String urlStr, String uploadStrData,
			final HttpRequestResultCallback callBack) {
		// Returns at once; the callback fires later on a pool thread, so callbacks that touch
		// views need to move to the main thread.
		threadPool.execute(getPostThread(urlStr, uploadStrData, callBack));
		MyLog.i(TAG, "发送请求："+urlStr);
	}

	/**
	 * Generate a http post thread
	 * 
	 * @param urlStr
	 * @param uploadStrData
	 * @param callback
	 */
	private Runnable getPostThread(final String urlStr,
			final String uploadStrData, final HttpRequestResultCallback callback) {
		return new Runnable() {
			// Connecting may take up to 35 s and each read up to 30 s; a timeout surfaces as an
			// IOException and is reported as IO_Exception.
			private int connectTimeout = 35 * 1000;
			private int readTimeout = 30 * 1000;

			private InputStream inputStream = null;
			private HttpURLConnection httpConn = null;
			private BufferedReader reader = null;
			private DataOutputStream outStream = null;

			private int httpServerResCode = -1;

			@Override
			public void run() {
				try {
					URL url = new URL(urlStr);
					httpConn = (HttpURLConnection) url.openConnection();
					httpConn.setRequestMethod("POST");
					httpConn.setConnectTimeout(connectTimeout);
					httpConn.setReadTimeout(readTimeout);// 做缓冲30秒
					httpConn.setDoInput(true);
					httpConn.setDoOutput(true);
					httpConn.setUseCaches(false);
					httpConn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded;charset=utf-8");
					httpConn.setRequestProperty("connection", "keep-alive");
					outStream = new DataOutputStream(httpConn.getOutputStream());
					// The body is sent as the string's bytes in the platform default charset.
					outStream.write(uploadStrData.getBytes());
					outStream.flush();

					httpServerResCode = httpConn.getResponseCode();
					// Only status 200 counts as success; any other status, including other 2xx
					// codes, goes to requestFail with REQUEST_FAIL and that status.
					if (httpServerResCode == HttpURLConnection.HTTP_OK) {
						inputStream = httpConn.getInputStream();
						if (inputStream != null) {
							reader = new BufferedReader(
									new InputStreamReader(inputStream));

							StringBuilder strBuilder = new StringBuilder();
							String lineStr = null;

							// readLine drops line breaks, so a body made of the lines a and b
							// arrives as ab.
							while ((lineStr = reader.readLine()) != null) {
								strBuilder.append(lineStr);
							}
							callback.requestSuccess(urlStr, strBuilder.toString().trim());
							MyLog.e(TAG, strBuilder.toString().trim());
						} else {
							callback.requestFail(urlStr, NULL_INPUTSTREAM, httpServerResCode,
									"获取输入流失败！");
							MyLog.e(TAG, "获取输入流失败!");
						}
					} else {
						callback.requestFail(urlStr, REQUEST_FAIL, httpServerResCode,
								"请求失败！");
						MyLog.e(TAG, "请求失败！" + httpServerResCode);
					}
				} catch (MalformedURLException e) {
					// The status is 0 here because no response was read.
					callback.requestFail(urlStr, URL_Exception, 0, e.toString());
					MyLog.e(TAG, e.toString());
				} catch (IOException e) {
					callback.requestFail(urlStr, IO_Exception, 0, e.toString());
					MyLog.e(TAG, e.toString());
				} finally {
					// The reader and the stream are closed in separate try blocks that ignore
					// close errors, so a failure on one still lets the other close.
					try {
						if (reader != null) {
							reader.close();
						}
					} catch (IOException e) {

					}

					try {
						if (inputStream != null) {
							inputStream.close();
						}
					} catch (IOException e) {

					}
				}
				if (httpConn != null) {
					httpConn.disconnect();
				}
			}
		};
	}
}
