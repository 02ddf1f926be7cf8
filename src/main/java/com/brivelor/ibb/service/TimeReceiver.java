/*
 * On each broadcast, formats the current time as "HH:mm" and compares it with each entry of time.
 * On the first exact match, it posts a notification that opens LoginActivity, with the matching
 * entry and the detail at the same index. When either array is null, it returns without doing
 * anything.
 */
package com.brivelor.ibb.service;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivelor.ibb.activity.LoginActivity;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.NotificationTools;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeReceiver extends BroadcastReceiver {

	/**
	 * Entries must be zero-padded "HH:mm" strings such as "07:05" to compare equal, and detail
	 * must have at least as many entries as time.
	 */
	String[] time = null;
	String[] detail = null;
	@Override
	public void onReceive(Context context, Intent intent) {

		checkIfInTime(context);
		MyLog.e("tag", "time receiber");
	}

	@SuppressLint("SimpleDateFormat")
	private void checkIfInTime(Context context) {
		if (time == null || detail == null) {
			return;
		}
		Calendar calendar = Calendar.getInstance();
		
		SimpleDateFormat sdf=new SimpleDateFormat("HH:mm");  
		String resposeTime=sdf.format(calendar.getTime());
		for (int i=0;i<time.length;i++){
			// Only an exact minute match counts, so a broadcast must arrive during that minute.
			if (time[i].compareTo(resposeTime)==0){
				Intent mIntent = new Intent(context,LoginActivity.class);
				NotificationTools.sendNotification(context, mIntent, "七天睡眠改善计划", time[i]+"---"+detail[i]);
				return;
			}
		}
		
	}

}
