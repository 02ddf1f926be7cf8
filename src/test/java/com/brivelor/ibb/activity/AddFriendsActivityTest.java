/*
 * Tests the seven-day sleep plan screen against the local server. setUp keeps Robolectric's alarm
 * manager shadow and the notification manager for checking reminders. openPlan builds the screen
 * and waits until its button shows the expected label and the list holds five reminders. Adding a
 * plan schedules one daily alarm per reminder; remind() fires an alarm, drains the main looper and
 * returns the notification it posted. The Meizu test instead starts TimerService from the recorded
 * intent and sends a minute tick with the default time zone shifted so that local time reads
 * 07:00:30.
 */
package com.brivelor.ibb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brivelor.ibb.Host;
import com.brivelor.ibb.service.TimerService;
import com.mivevel.ibb.R;

import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AddFriendsActivityTest {
	/**
	 * Robolectric's record of the alarms scheduled through the application's AlarmManager.
	 */
	private ShadowAlarmManager alarms;
	private NotificationManager notifications;

	@Before
	public void setUp() {
		Host.useStandIns();
		Context app = RuntimeEnvironment.getApplication();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** 像睡眠报告的 "进入计划" 那样打开计划界面, 等提醒列表和按钮 */
	private AddFriendsActivity openPlan(String button) throws Exception {
		AddFriendsActivity plan = Robolectric.setupActivity(AddFriendsActivity.class);
		Button addOrDel = (Button) plan.findViewById(R.id.addOrDelPlan);
		ListView list = (ListView) plan.findViewById(R.id.list);
		// Five child rows means every reminder is drawn, and the button label tells whether this
		// account already has a plan.
		Host.runUntil("the plan", () -> button.equals(addOrDel.getText().toString()) && list.getChildCount() == 5);
		return plan;
	}

	/** 闹钟响一次, 返回它发出的通知 (没有则 null) */
	private Notification remind(PendingIntent alarm) throws Exception {
		// Cleared first so that a null result means this alarm posted nothing.
		notifications.cancelAll();
		alarm.send();
		shadowOf(Looper.getMainLooper()).idle();
		List<Notification> all = shadowOf(notifications).getAllNotifications();
		// Only the first notification is returned, since one alarm is expected to post at most
		// one.
		return all.isEmpty() ? null : all.get(0);
	}

	/** 加入计划: 每条提醒一个闹钟, 每条至多提醒七次; 删除计划后闹钟取消 */
	@Test
	public void thePlanIsAddedRemindedAndDeleted() throws Exception {
		Host.login("zhangsan", "123456");
		AddFriendsActivity plan = openPlan("添加计划");
		ListView list = (ListView) plan.findViewById(R.id.list);
		assertEquals("22:30", ((TextView) list.getChildAt(4).findViewById(R.id.time)).getText().toString());
		assertEquals("关灯上床，做几次深呼吸", ((TextView) list.getChildAt(4).findViewById(R.id.detail)).getText().toString());

		plan.findViewById(R.id.addOrDelPlan).performClick();
		// The success dialog appears only after the add has gone through, so the test waits until
		// it is showing.
		Host.runUntil("the added plan", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog added = ShadowDialog.getLatestDialog();
		assertEquals("添加成功!", ((TextView) added.findViewById(R.id.slp_report_alert_title)).getText().toString());
		assertEquals(5, alarms.getScheduledAlarms().size());
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			// 每天重复, 从下一次到点 (今天已过则明天) 开始
			assertEquals(AlarmManager.INTERVAL_DAY, a.getIntervalMs());
			// Each trigger must fall within the next day; for example, a 22:30 reminder set at
			// 23:00 fires 23.5 hours later.
			long wait = a.getTriggerAtMs() - System.currentTimeMillis();
			assertTrue(wait > 0 && wait <= AlarmManager.INTERVAL_DAY);
		}
		added.dismiss();
		// Dismissing the dialog closes the plan screen.
		Host.runUntil("the plan screen closed", () -> plan.isFinishing());

		// Alarms are picked out by the time extra saved in each PendingIntent.
		PendingIntent bedtime = alarmAt("22:30"), wakeUp = alarmAt("07:00");
		Notification first = remind(bedtime);
		assertEquals("七天睡眠改善计划", first.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("22:30---关灯上床，做几次深呼吸", first.extras.getString(Notification.EXTRA_TEXT));
		// Days 2 to 7 still notify, and the eighth firing below posts nothing, which caps each
		// alarm at seven reminders.
		for (int day = 2; day <= 7; day++) {
			assertTrue(remind(bedtime) != null);
		}
		assertNull(remind(bedtime));

		AddFriendsActivity again = openPlan("删除计划");
		again.findViewById(R.id.addOrDelPlan).performClick();
		Host.runUntil("the deleted plan", () -> again.isFinishing());
		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
		// Deleting the plan cancels all five alarms.
		assertEquals(0, alarms.getScheduledAlarms().size());
		// 删除后仍到来的提醒不再通知
		assertNull(remind(wakeUp));
	}

	/** 魅族手机: 计划交给 TimerService, 它的 TimeReceiver 每分钟对时, 到点通知 */
	@Test
	public void onMeizuTheTimerServiceReminds() throws Exception {
		// Build.MANUFACTURER is a static final field, so it is replaced by reflection.
		ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Meizu");
		Host.login("lisi01", "abc123");
		AddFriendsActivity plan = openPlan("添加计划");
		plan.findViewById(R.id.addOrDelPlan).performClick();
		Host.runUntil("the added plan", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Intent started = shadowOf(plan).getNextStartedService();
		assertEquals(TimerService.class.getName(), started.getComponent().getClassName());
		// Robolectric does not run the recorded start, so the service is created and given a start
		// command by hand with flags 0 and start id 1.
		Robolectric.buildService(TimerService.class, started).create().startCommand(0, 1);

		TimeZone zone = TimeZone.getDefault();
		try {
			// 让本地时间正好是 07:00:30
			long day = AlarmManager.INTERVAL_DAY, offset = (7 * 3600 + 30) * 1000 - System.currentTimeMillis() % day;
			// Brings the offset into the range -12 h to +12 h. For example, at 20:00 UTC the raw
			// offset is about -13 h, and (-13 + 24 + 12) mod 24 - 12 gives +11 h, so local time is
			// 07:00 on the next day.
			offset = (offset + day + day / 2) % day - day / 2;
			TimeZone.setDefault(new SimpleTimeZone((int) offset, "plan"));
			notifications.cancelAll();
			// ACTION_TIME_TICK is the minute broadcast TimeReceiver reacts to, and idling the
			// looper delivers it while the shifted zone is still in force.
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			// Restored in finally so that a failure cannot leave later tests in the shifted zone.
			TimeZone.setDefault(zone);
		}
		List<Notification> all = shadowOf(notifications).getAllNotifications();
		// Exactly one reminder falls at 07:00.
		assertEquals(1, all.size());
		assertEquals("07:00---按时起床，拉开窗帘晒晒太阳", all.get(0).extras.getString(Notification.EXTRA_TEXT));
	}

	private PendingIntent alarmAt(String time) {
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			// Each alarm's saved intent carries its reminder time as the time extra.
			if (time.equals(shadowOf(a.operation).getSavedIntent().getStringExtra("time"))) {
				return a.operation;
			}
		}
		// null when no scheduled alarm carries that time.
		return null;
	}
}
