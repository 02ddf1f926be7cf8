/*
 * Runs in the background to hold the seven-day plan reminders. On the first start it registers a
 * TimeReceiver for the system minute tick. Each start that carries an Intent copies that Intent's
 * "time" and "detail" string arrays into the receiver.
 */
package com.brivelor.ibb.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import com.brivelor.ibb.tools.MyLog;

/**
 * 魅族手机的七天计划提醒：保存提醒时间和内容，由 TimeReceiver 每分钟检查
 */
public class TimerService extends Service {
	private TimeReceiver receiver;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The receiver is registered only once, however often the service is started; later starts
		// just replace its arrays.
		if (receiver == null) {
			receiver = new TimeReceiver();
			// ACTION_TIME_TICK is delivered only to receivers registered in code, which is why the
			// service registers it at runtime.
			registerReceiver(receiver, new IntentFilter(Intent.ACTION_TIME_TICK));
		}
		// With START_STICKY the system may restart the service with a null Intent; in that case
		// the arrays are left unchanged.
		if (intent != null) {
			Bundle bundle = intent.getBundleExtra("data");
			receiver.time = bundle.getStringArray("time");
			receiver.detail = bundle.getStringArray("detail");
			MyLog.e("TimerService", "plan times: " + receiver.time.length);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
