/*
 * Posts status-bar notifications with either the default sound or a sound from a raw resource.
 * Both public methods set up a builder for the platform version and then share show() for the
 * content, the click action and the posting. On Android 8.0 and later the sound belongs to a
 * notification channel. The default sound uses one channel, and each raw sound gets its own
 * channel.
 */
package com.brivelor.ibb.tools;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import com.mivevel.ibb.R;

/**
 * 状态栏通知
 */
public class NotificationTools {
	private static final String TAG = "NotificationTools";
	/** 默认提示音的通知渠道 */
	private static final String CHANNEL_DEFAULT = "ibb_default";
	/** 自定义提示音的通知渠道前缀，后接铃声资源 id（8.0 起提示音属于渠道） */
	private static final String CHANNEL_SOUND = "ibb_sound_";

	/** 用默认提示音发通知，同一标题的通知只保留最新一条 */
	public static void sendNotification(Context context, Intent intent, String title, String text) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Creating a channel that already exists does not recreate it, so calling this on every
		// notification is harmless.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_DEFAULT,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
			nm.createNotificationChannel(channel);
			builder = new Notification.Builder(context, CHANNEL_DEFAULT);
		} else {
			builder = new Notification.Builder(context);
			// Before 8.0 the sound is set on the notification itself.
			builder.setDefaults(Notification.DEFAULT_SOUND);
		}
		// The id comes from the title, so a new notification with the same title replaces the
		// shown one; two different titles whose hash codes collide would also replace each other.
		int id = title.hashCode();
		show(context, nm, builder, intent, title, text, id);
	}

	/**
	 * 用铃声资源 sndRaw 作提示音发通知
	 * @param intent 点击通知打开的界面，为 null 时点击不跳转
	 * @param id 通知 id，同一 id 的通知会替换
	 */
	public static void sendNotification(Context context, Intent intent, String title, String text, int sndRaw, int id) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Uri sound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + sndRaw);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelId = CHANNEL_SOUND + sndRaw;
			NotificationChannel channel = new NotificationChannel(channelId,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
			channel.setSound(sound, new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_NOTIFICATION)
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.build());
			nm.createNotificationChannel(channel);
			builder = new Notification.Builder(context, channelId);
		} else {
			builder = new Notification.Builder(context);
			builder.setSound(sound);
		}
		show(context, nm, builder, intent, title, text, id);
	}

	private static void show(Context context, NotificationManager nm, Notification.Builder builder,
			Intent intent, String title, String text, int id) {
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setTicker(text)
				.setContentTitle(title)
				.setContentText(text)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true);
		if (intent != null) {
			// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent that has the
			// same request code.
			int flags = PendingIntent.FLAG_UPDATE_CURRENT;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// The immutable flag exists from API 23 and is required on newer Android versions
				// when targeting them.
				flags |= PendingIntent.FLAG_IMMUTABLE;
			}
			// The notification id is also the request code, so notifications with different ids
			// keep separate PendingIntents and separate extras.
			builder.setContentIntent(PendingIntent.getActivity(context, id, intent, flags));
		}
		nm.notify(id, builder.getNotification());
		MyLog.i(TAG, "通知 " + id + ": " + title + " " + text);
	}
}
