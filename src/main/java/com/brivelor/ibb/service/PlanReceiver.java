/*
 * Shows sleep-plan reminder notifications. When the "addedPlan" preference is true and the action
 * is "dp.action.alter", the intent's "time" and "detail" are posted as a notification that opens
 * LoginActivity.
 */
package com.brivelor.ibb.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivelor.ibb.activity.LoginActivity;
import com.brivelor.ibb.tools.AppPreference;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.NotificationTools;

/**
 * 创建一个类，继承自BroadcastReceiver
 */
public class PlanReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // 收到的广播类型
        AppPreference preferences = AppPreference.getAppPreference(context);
        if (preferences.getBoolean("addedPlan", false) && intent.getAction().equals("dp.action.alter")) {
            Intent setIntent = new Intent(context, LoginActivity.class);
            String time=intent.getExtras().getString("time");
            String detail=intent.getExtras().getString("detail");

            // Each time slot counts under "seven_"+time, so it fires at most seven times: a count
            // of 6 shows once more and stores 7, then that slot stays silent.
            int count=preferences.getInt("seven_"+time,0);
            if(count<7){
                MyLog.e("tag",time+"---"+detail);
                NotificationTools.sendNotification(context, setIntent, "七天睡眠改善计划", time+"---"+detail);
                preferences.commitInt("seven_"+time,++count);
            }

        }
        MyLog.e("tag", "dsfgds`111111------------------------");

    }
}
