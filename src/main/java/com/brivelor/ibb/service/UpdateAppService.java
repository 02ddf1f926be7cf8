/*
 * Downloads an update APK in the background and reports it through a single notification with id
 * 100. onStartCommand reads the URL extra, and CreateInform posts an indeterminate notification
 * and starts updateRunnable on a new thread. That thread streams the response into a file on
 * external storage and posts Messages to MyHandler, which runs on the main thread where
 * CreateInform created it. The handler switches on arg1 to refresh progress, show a completed
 * notification, or launch the installer. The handler reads the builder, notification and
 * pendingIntent fields that CreateInform sets up.
 */
package com.brivelor.ibb.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.brivelor.ibb.Config;
import com.brivelor.ibb.activity.MainActivity;
import com.mivevel.ibb.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateAppService extends Service {
	/**
	 * Application context set in onCreate, used for the builder, pending intents and string
	 * lookups.
	 */
	private Context context = null;
	private NotificationManager nManager;
	private Notification.Builder builder;
	private PendingIntent pendingIntent;
	private Notification notification;

	private Handler handler;
	private String downloadURL;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this.getApplicationContext();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;// 一般不用这种方法
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A missing or non-http extra makes updateRunnable fall back to Config.DownLoadAPPURL.
		downloadURL = intent.getStringExtra("downloadURL");
		// Every start command posts the notification again and starts another download thread.
		CreateInform();
		// 被系统杀掉后重启时带回同一个 Intent (粘性重启的 intent 为 null)
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void CreateInform() {
		// Created here, on the thread running onStartCommand, so messages from the download thread
		// are handled on that thread.
		handler = new MyHandler();
		Intent intent = new Intent(context, MainActivity.class);
		// Opens MainActivity; the handler attaches it only on progress updates.
		pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		builder = new Notification.Builder(context);
		// =================版本兼容===============
		// 自适应图标
		builder.setSmallIcon(R.drawable.ic_launcher)
		// 自适应文字
				.setContentText(context.getText(R.string.start_download))
				// 不自适应属性
				.setWhen(System.currentTimeMillis())
				// 自适应进度条
				.setContentTitle(context.getText(R.string.downloading))
				.setProgress(100, 0, true);
		// build() exists from Jelly Bean; older platforms use getNotification().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notification = builder.build();
		} else {
			notification = builder.getNotification();
		}
		// Plain assignment replaces any flags the builder set, leaving only the ongoing flag so
		// the user cannot swipe it away.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		nManager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
		// Progress, completion and cancel all target this same id, so each replaces the previous
		// notification.
		nManager.notify(100, notification);
		
		new Thread(new updateRunnable()).start();// 这个是下载的重点，是下载的过程
	}
	

	/**
	 * Opens the saved file with the package-archive MIME type. NEW_TASK is required when a Service
	 * starts an activity, and the service then stops itself.
	 */
	private void install(String fileSavePath) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(new File(fileSavePath)),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		stopSelf();
	}

	@SuppressLint("HandlerLeak")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// arg1 selects the step: 0 carries a percent in arg2, 1 and 2 carry the saved file
			// path in obj.
			switch (msg.arg1) {
			case 0: {
				// 在这里更新ProgressBar的进度信息
				builder.setContentText(context.getString(R.string.downloaded)
						+ msg.arg2 + "%");
				builder.setProgress(100, msg.arg2, true);
				builder.setContentIntent(pendingIntent);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					notification = builder.build();
				} else {
					notification = builder.getNotification();
				}
				// The builder always takes the new percent, but only multiples of ten are posted.
				// For example, 37 is skipped and 40 is shown.
				if (msg.arg2 % 10 == 0) {
					nManager.notify(100, notification);
				}
				break;
			}
			case 1: {
				// 下载完毕后变换通知形式
				builder.setOngoing(false);
				builder.setAutoCancel(true);
				builder.setContentText(context.getText(R.string.click_install));
				builder.setContentTitle(context
						.getText(R.string.download_complete));
				builder.setProgress(100, 100, false);
				builder.setDefaults(Notification.DEFAULT_ALL);
				Intent intent = new Intent(UpdateAppService.this,
						MainActivity.class);
				// The path travels to MainActivity as the "installfile" extra.
				intent.putExtra("installfile", msg.obj.toString());
				pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					notification = builder.build();
				} else {
					notification = builder.getNotification();
				}
				builder.setContentIntent(pendingIntent);
				// Stops the DEFAULT_ALL sound and vibration from repeating if this id is notified
				// again.
				notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
				nManager.notify(100, notification);
				break;
			}
			case 2: {
				// Install runs first, then the progress notification is removed.
				install(msg.obj.toString());
				nManager.cancel(100);
				break;
			}
			}
		}
	}

	class updateRunnable implements Runnable {
		/**
		 * downnum counts bytes written so far; downcount counts progress messages sent.
		 */
		int downnum = 0;
		int downcount = 0;

		@Override
		public void run() {
			try {
				// The "http" prefix check also accepts https URLs.
				if (downloadURL != null && downloadURL.startsWith("http")) {
					DownLoadApp(downloadURL);
				} else {
					DownLoadApp(Config.DownLoadAPPURL);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void DownLoadApp(String urlString) throws Exception {
			URL url = new URL(urlString);
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			// Total size from the response header; it is the denominator for every percent below.
			int length = urlConnection.getContentLength();
			InputStream inputStream = urlConnection.getInputStream();
			File file = this.getFile();
			OutputStream outputStream = new FileOutputStream(file);
			byte[] buffer = new byte[1024 * 3];
			while (true) {
				int readsize = inputStream.read(buffer);
				// read returns -1 at end of stream. Both streams are closed and message 2 is sent,
				// which starts the install straight away.
				if (readsize <= 0) {
					inputStream.close();
					outputStream.close();
					Message message = handler.obtainMessage();
					message.arg1 = 2;
					message.obj = file.getAbsolutePath();
					message.sendToTarget();
					return;
				}
				outputStream.write(buffer, 0, readsize);
				this.downnum += readsize;
				// The first chunk always reports. After that, a report is sent once the percent
				// minus one exceeds the report count. For example, after reporting at 1% (count
				// 1), the next report is at 3% (2 > 1), then at 4% (3 > 2), giving about one
				// message per percent.
				if (downcount == 0
						|| ((downnum * 100 / length) - 1 > downcount)) {
					downcount++;
					Message message = handler.obtainMessage();
					message.arg1 = 0;
					message.arg2 = downnum * 100 / length;
					message.sendToTarget();
				}
				// Fires when the byte count reaches the header length, before the final read ends
				// the stream, so the handler receives 1 and then 2.
				if (downnum == length) {
					Message message = handler.obtainMessage();
					message.arg1 = 1;
					message.arg2 = 100;
					message.obj = file.getAbsolutePath();
					message.sendToTarget();
				}
			}

		}

		public File getFile() throws Exception {
			// The target is always App/ifullcare.apk under the external storage root.
			String SavePath = getSDCardPath() + "/App";
			File path = new File(SavePath);
			File file = new File(SavePath + "/ifullcare.apk");
			if (!path.exists()) {
				path.mkdirs();
			}

			// Any earlier download is deleted and recreated empty before writing.
			if (file.exists()) {
				file.delete();
				file.createNewFile();
			}

			return file;
		}

		private String getSDCardPath() {
			File sdcardDir = null;
			boolean sdcardExist = Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED);
			if (sdcardExist) {
				sdcardDir = Environment.getExternalStorageDirectory();
			}
			return sdcardDir.toString();
		}
	}
}
