/*
 * Stand-in for the Baidu push SDK's PushManager, which no registry serves.
 * startWork binds the app: the ids of this install (generated on the first bind, kept in the
 * service's preferences, one set per api key) go back to the app's PushMessageReceiver as the
 * ACTION_RECEIVE broadcast, and the bind is reported to the statistics sender.
 * deliverMessage is what Baidu's push server does in the real world: it hands a pushed message
 * to the app as the ACTION_MESSAGE broadcast; tests and the start call it.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.baidu.android.pushservice.logging.PushLogger;
import com.baidu.android.pushservice.statistics.StatisticsSender;

import java.util.Random;

public class PushManager {

	private static final String TAG = "PushManager";
	private static final String PREF_NAME = "baidu_push_service";

	private static final Random random = new Random();
	private static StatisticsSender statSender;

	/** 启动推送服务并绑定，绑定结果以广播发给应用 */
	public static void startWork(Context context, int loginValue, String apiKey) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String appId = sp.getString("appid_" + apiKey, null);
		String userId = sp.getString("uid_" + apiKey, null);
		String channelId = sp.getString("cid_" + apiKey, null);
		// Here the ids are made up locally and stored per api key. The real SDK gets them from
		// Baidu's push server when binding.
		if (appId == null) {
			// 首次绑定：生成 appid、userId、channelId 并保存
			appId = String.valueOf(1000000 + random.nextInt(9000000));
			userId = String.valueOf((random.nextLong() & Long.MAX_VALUE) % 1000000000000000000L);
			channelId = String.valueOf(random.nextLong() & Long.MAX_VALUE);
			sp.edit().putString("appid_" + apiKey, appId)
					.putString("uid_" + apiKey, userId)
					.putString("cid_" + apiKey, channelId).commit();
		}
		String requestId = String.valueOf(System.currentTimeMillis());
		PushLogger.d(TAG, "bind apiKey=" + apiKey + " loginValue=" + loginValue
				+ " userId=" + userId + " channelId=" + channelId);

		Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 0);
		intent.putExtra(PushMessageReceiver.EXTRA_APP_ID, appId);
		intent.putExtra(PushMessageReceiver.EXTRA_USER_ID, userId);
		intent.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, channelId);
		intent.putExtra(PushMessageReceiver.EXTRA_REQUEST_ID, requestId);
		context.sendBroadcast(intent);

		// 上报绑定统计
		Context appContext = context.getApplicationContext();
		if (statSender == null || statSender.context != appContext) {
			statSender = new StatisticsSender(appContext);
		}
		statSender.record("bind");
	}

	/** 推送服务器下发一条透传消息给应用（以广播送到应用的 PushMessageReceiver） */
	public static void deliverMessage(Context context, String message, String customContent) {
		PushLogger.d(TAG, "message to " + context.getPackageName() + ": " + message);
		Intent intent = new Intent(PushMessageReceiver.ACTION_MESSAGE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
		intent.putExtra(PushMessageReceiver.EXTRA_CUSTOM_CONTENT, customContent);
		context.sendBroadcast(intent);
	}
}
