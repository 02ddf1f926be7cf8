/*
 * Uploads files and text fields as a multipart/form-data POST on a background thread and reports
 * the result through HttpUploadFilesResultCallback. getInstance creates one shared instance and
 * its fixed thread pool. asynUplaodFiles queues upload() on that pool. upload() first keeps only
 * entries whose path is an existing regular file and adds up their sizes. It then writes every
 * text field, then every file with cumulative progress, then the closing boundary, and reads the
 * reply. A 200 reply goes to uploadSuccess. Any other status, a bad URL or an I/O error goes to
 * uploadFail with a code from HttpPostData.
 */
package com.brivelor.ibb.net;

import com.brivelor.ibb.tools.MyLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件上传：multipart/form-data 方式提交文件和参数
 */
public class HttpPostFiles {
	private final String TAG = this.getClass().getSimpleName();
	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";
	/**
	 * Lazily created under the class lock in getInstance, so the constructor, and with it the
	 * pool, runs once per process.
	 */
	private static HttpPostFiles instance = null;

	private static ExecutorService threadPool = null;

	private HttpPostFiles() {
		// One worker per CPU core, so that many uploads can run at the same time and the rest wait
		// in the pool's queue.
		threadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
	}

	public static synchronized HttpPostFiles getInstance() {
		if (instance == null) {
			instance = new HttpPostFiles();
		}
		return instance;
	}

	/**
	 * 异步上传文件
	 * 
	 * @param urlStr
	 *            url string
	 * @param files
	 *            参数名 -> 本地文件路径，路径不存在的不上传；可为 null
	 * @param params
	 *            其他参数
	 * @param callBack
	 *            上传结果回调
	 */
	public void asynUplaodFiles(final String urlStr, final Map<String, String> files,
			final Map<String, String> params, final HttpUploadFilesResultCallback callBack) {
		// Returns at once; every callback method runs on a pool thread, not on the caller's
		// thread.
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				upload(urlStr, files, params, callBack);
			}
		});
		MyLog.i(TAG, "上传文件：" + urlStr);
	}

	private void upload(String urlStr, Map<String, String> files, Map<String, String> params,
			HttpUploadFilesResultCallback callBack) {
		// A random UUID is used as the boundary so it is very unlikely to occur inside file
		// content.
		String boundary = UUID.randomUUID().toString();
		List<String> keys = new ArrayList<String>();
		long totalSize = 0;
		// Example: {a: existing 3000-byte file, b: missing path, c: null} gives keys [a] and
		// totalSize 3000; b and c are silently skipped.
		if (files != null) {
			for (Map.Entry<String, String> entry : files.entrySet()) {
				File file = entry.getValue() == null ? null : new File(entry.getValue());
				if (file != null && file.isFile()) {
					keys.add(entry.getKey());
					totalSize += file.length();
				}
			}
		}
		HttpURLConnection httpConn = null;
		try {
			httpConn = (HttpURLConnection) new URL(urlStr).openConnection();
			httpConn.setRequestMethod("POST");
			httpConn.setConnectTimeout(35 * 1000);
			httpConn.setReadTimeout(30 * 1000);
			httpConn.setDoInput(true);
			httpConn.setDoOutput(true);
			httpConn.setUseCaches(false);
			httpConn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(httpConn.getOutputStream());

			// Text fields go before any file part, and each value is encoded as UTF-8.
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					out.write((PREFIX + boundary + LINE_END
							+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
							+ LINE_END + entry.getValue() + LINE_END).getBytes("UTF-8"));
				}
			}

			// The count runs across all files, not per file. With files of 3000 and 5000 bytes,
			// progress for the second file starts at 3000 and ends at 8000, which matches the
			// totalSize passed to initUpload.
			long uploaded = 0;
			for (String key : keys) {
				File file = new File(files.get(key));
				callBack.initUpload(totalSize, urlStr, key);
				out.write((PREFIX + boundary + LINE_END
						+ "Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + file.getName() + "\"" + LINE_END
						+ "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						uploaded += len;
						callBack.onUploadProcess(uploaded, urlStr, key);
					}
				} finally {
					in.close();
				}
				// The CRLF ends the file body before the next boundary line.
				out.write(LINE_END.getBytes());
			}
			// The trailing "--" after the boundary marks the last part for the server.
			out.write((PREFIX + boundary + PREFIX + LINE_END).getBytes());
			out.flush();
			out.close();

			int resCode = httpConn.getResponseCode();
			if (resCode == HttpURLConnection.HTTP_OK) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						httpConn.getInputStream(), "UTF-8"));
				StringBuilder strBuilder = new StringBuilder();
				String lineStr;
				// readLine drops line breaks, so a multi-line reply reaches the callback joined
				// into one line and trimmed.
				while ((lineStr = reader.readLine()) != null) {
					strBuilder.append(lineStr);
				}
				reader.close();
				MyLog.e(TAG, strBuilder.toString().trim());
				callBack.uploadSuccess(urlStr, strBuilder.toString().trim());
			} else {
				MyLog.e(TAG, "上传失败！" + resCode);
				// Only status 200 counts as success; any other status, including other 2xx codes,
				// is reported as REQUEST_FAIL with that status.
				callBack.uploadFail(urlStr, HttpPostData.REQUEST_FAIL, resCode, "上传失败！");
			}
		} catch (MalformedURLException e) {
			MyLog.e(TAG, e.toString());
			callBack.uploadFail(urlStr, HttpPostData.URL_Exception, 0, e.toString());
		} catch (IOException e) {
			MyLog.e(TAG, e.toString());
			callBack.uploadFail(urlStr, HttpPostData.IO_Exception, 0, e.toString());
		} finally {
			// Runs on both success and error, so the connection is always released.
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}
	}
}
