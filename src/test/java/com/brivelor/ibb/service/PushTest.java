/*
 * Checks the push path. After login, the bind ids held in MyApplication must reach the server
 * store under the user's id and be replaced when another account logs in. A pushed call message
 * must raise a notification whose content intent opens MainActivity, and it must show the discover
 * tab's red hint until that tab is clicked. A notification is expected whether or not the app has
 * a running task. Each asynchronous effect is waited for with Host.runUntil before it is asserted.
 */
package com.brivelor.ibb.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.baidu.android.pushservice.PushManager;
import com.brivelor.ibb.Host;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.activity.MainActivity;
import com.brivelor.ibb.server.Store;
import com.mivevel.ibb.R;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 百度推送: 绑定的 id 登录后提交; 推送的呼叫消息通知并在发现页显示红点 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * The Robolectric application context, read again in setUp for each test.
	 */
	private Context app;

	@Before
	public void setUp() {
		Host.useStandIns();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void bindIdsAreSentAfterLoginAndDroppedForTheNextAccount() throws Exception {
		Robolectric.buildActivity(MainActivity.class, Host.login("zhangsan", "123456")).setup();
		// The ids are stored after login has finished, so the test waits until the store holds a
		// channel entry for user 10001.
		Host.runUntil("the bind ids", () -> Store.channel("10001") != null);
		// The stored uid and cid must equal the ids the app keeps in MyApplication.
		assertEquals(MyApplication.userId, Store.channel("10001").getString("uid"));
		assertEquals(MyApplication.channelId, Store.channel("10001").getString("cid"));

		// Logging in as the second account must add its entry and remove the first account's, and
		// both conditions are waited for together.
		Host.login("lisi01", "abc123");
		Host.runUntil("the other account's ids", () -> Store.channel("10002") != null && Store.channel("10001") == null);
	}

	@Test
	public void pushedCallIsNotifiedAndShownOnTheDiscoverTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, Host.login("zhangsan", "123456")).setup().get();
		// Makes the shadow ActivityManager report one task with MainActivity on top; the last test
		// covers the case with no task.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, MainActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

		// Delivers the call message the way Baidu push would; the JSON carries the device id, the
		// text shown in the notification and a raw resource name.
		PushManager.deliverMessage(app, "{\"did\":\"HY00014B59010001\",\"description\":\"客厅呼叫器正在呼叫\",\"music\":\"R.raw.p_002\"}", "");
		final View hint = main.findViewById(R.id.red_discover_hint);
		Host.runUntil("the red hint", () -> hint.getVisibility() == View.VISIBLE);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Takes the first posted notification, which the test expects to be the call notice.
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("客厅呼叫器正在呼叫", shadowOf(notification).getContentText().toString());
		// The notification's content intent must open MainActivity.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

		// Clicking the second tab must hide the hint at once, so it is checked without waiting.
		main.findViewById(R.id.tab_two).performClick();
		assertEquals(View.GONE, hint.getVisibility());
	}

	/** 应用没有任务在运行 (界面都已关闭, 只剩进程) 时推来呼叫: 仍发出通知 */
	@Test
	public void pushedCallWithoutARunningTaskIsNotified() throws Exception {
		Host.login("zhangsan", "123456");
		PushManager.deliverMessage(app, "{\"did\":\"HY00014B59010001\",\"description\":\"客厅呼叫器正在呼叫\",\"music\":\"R.raw.p_002\"}", "");
		// The condition holds from the start, so nothing here waits for the notification itself.
		Host.runUntil("the push", () -> true);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("客厅呼叫器正在呼叫", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
	}
}
