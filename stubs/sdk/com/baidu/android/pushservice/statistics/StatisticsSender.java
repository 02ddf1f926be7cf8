/*
 * Stand-in for the Baidu push SDK's statistics sender, which no registry serves; it lives in the
 * package of the app's NetworkRetryTask, which runs each send.
 * Events are counted in memory; a send (a NetworkRetryTask on the main looper) runs only with a
 * network, and then adds the pending counts to the statistics kept in the service's preferences.
 * A send that found no network leaves sending set, so the next send is flagged as its retry.
 */
package com.baidu.android.pushservice.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.baidu.android.pushservice.logging.PushLogger;

import java.util.HashMap;
import java.util.Map;

public class StatisticsSender {

	private static final String TAG = "Statistics-BaseSender";
	private static final String PREF_NAME = "baidu_push_statistics";

	public final Context context;
	volatile boolean sending;

	private final Map<String, Integer> pending = new HashMap<String, Integer>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public StatisticsSender(Context context) {
		this.context = context;
	}

	/** 记一次事件并发送 */
	public synchronized void record(String event) {
		Integer count = pending.get(event);
		pending.put(event, count == null ? 1 : count + 1);
		// 上次发送尚未完成（如无网络），这次标为重发
		boolean retry = sending;
		sending = true;
		handler.post(new NetworkRetryTask(this, retry));
	}

	/** 把待发的事件计数累加到已上报的统计中 */
	synchronized void updateStatInfo(boolean retry) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		for (Map.Entry<String, Integer> e : pending.entrySet()) {
			editor.putInt(e.getKey(), sp.getInt(e.getKey(), 0) + e.getValue());
		}
		editor.putLong("last_update", System.currentTimeMillis());
		editor.commit();
		PushLogger.d(TAG, "stat sent " + pending + (retry ? " (retry)" : ""));
		pending.clear();
	}
}
