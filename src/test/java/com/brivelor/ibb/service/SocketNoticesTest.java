/*
 * Checks what the app does in the background after login. Type 3001 messages from another phone's
 * socket must end up in a notification, in the recent-chat table and in the message table. A call
 * response posted over HTTP must come back as a call notification. setUp logs in, opens
 * MainActivity, creates PushRefrashDeviceService and waits until the user's message socket is
 * online, so each test starts with a live connection.
 */
package com.brivelor.ibb.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.brivelor.ibb.Config;
import com.brivelor.ibb.Host;
import com.brivelor.ibb.OtherPhone;
import com.brivelor.ibb.activity.MainActivity;
import com.brivelor.ibb.bean.MessageBean;
import com.brivelor.ibb.bean.RecentContactFriends;
import com.brivelor.ibb.db.DaoHelper;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.server.MessageSocket;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** 登录后的后台: socket 推来的好友消息被保存并通知, 设备事件 (3007) 变成通知 */
@RunWith(RobolectricTestRunner.class)
public class SocketNoticesTest {
	private Context app;
	private NotificationManager notifications;
	/**
	 * The first home screen; two tests destroy it and open a new one to check that messages still
	 * arrive afterwards.
	 */
	private ActivityController<MainActivity> home;

	@Before
	public void setUp() throws Exception {
		Host.useStandIns();
		app = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		home = Robolectric.buildActivity(MainActivity.class, Host.login("zhangsan", "123456")).setup();
		// Only the service's create step runs here; it is never started or bound in these tests.
		Robolectric.buildService(PushRefrashDeviceService.class).create();
		Host.runUntil("the socket", () -> MessageSocket.online("10001"));
	}

	/**
	 * Returns the content text of the first notification whose title equals title, or null while
	 * none has it; callers poll this until it is not null.
	 */
	private String notified(String title) {
		for (Notification n : shadowOf(notifications).getAllNotifications()) {
			if (title.equals(shadowOf(n).getContentTitle().toString())) {
				return shadowOf(n).getContentText().toString();
			}
		}
		return null;
	}

	/** 首页关掉后再打开 (退出后伴侣应用在同一进程里再次启动 app): 新首页的 socket 仍收得到好友消息 */
	@Test
	public void friendMessageIsStoredAndNotifiedAfterTheHomeIsOpenedAgain() throws Exception {
		// Destroys the first home screen and then opens a new one with the same login, as when the
		// app starts again in the same process.
		home.pause().stop().destroy();
		Robolectric.buildActivity(MainActivity.class, Host.login("zhangsan", "123456")).setup();
		// 李四的手机发来一条消息
		OtherPhone lisi = new OtherPhone("10002");
		// Type 3001 carries a chat message, and tm is the current time in seconds.
		lisi.send(3001, "{\"sid\":\"10002\",\"uid\":\"10002\",\"rid\":\"10001\",\"msg\":\"晚饭吃了吗\",\"tm\":\""
				+ System.currentTimeMillis() / 1000 + "\",\"tag\":\"1\"}");
		Host.runUntil("the notice", () -> notified("好友消息") != null);
		assertEquals("晚饭吃了吗", notified("好友消息"));

		final DaoHelper<RecentContactFriends> recent = new DaoHelper<RecentContactFriends>(app, RecentContactFriends.class);
		// The recent-chat row is waited for separately from the notification.
		Host.runUntil("the recent chat", () -> !recent.queryForAll().isEmpty());
		assertEquals("晚饭吃了吗", recent.queryForAll().get(0).getMsg());
		List<MessageBean> stored = new DaoHelper<MessageBean>(app, MessageBean.class).queryForAll();
		// Checks the last message row returned, which is where the new message is expected.
		assertEquals("晚饭吃了吗", stored.get(stored.size() - 1).getMsg());
		lisi.close();
	}

	/** 两位好友的消息几乎同时到达 (第一条的好友列表请求还没回来): 最近联系人里两人各是自己的消息 */
	@Test
	public void messagesOfTwoFriendsAreEachKeptInRecentChats() throws Exception {
		// 王五、吴十加张三为好友, 张三同意; 之后张三重新打开首页
		for (String id : new String[] { "10003", "16002" }) {
			// Each of the two accounts asks 10001 to be friends, and 10001 answers with state 2,
			// all before the home screen is opened again.
			OtherPhone.post("AddFriends2", "id=" + id + "&oid=10001&mes=");
			OtherPhone.post("CheckAddFriend", "id=10001&oid=" + id + "&state=2");
		}
		home.pause().stop().destroy();
		Robolectric.buildActivity(MainActivity.class, Host.login("zhangsan", "123456")).setup();
		OtherPhone wangwu = new OtherPhone("10003");
		OtherPhone wushi = new OtherPhone("16002");
		// Both messages share one timestamp and are sent back to back, so they arrive almost
		// together.
		String tm = "" + System.currentTimeMillis() / 1000;
		wangwu.send(3001, "{\"sid\":\"10003\",\"rid\":\"10001\",\"msg\":\"明天去公园吧\",\"tm\":\"" + tm + "\",\"tag\":\"1\"}");
		wushi.send(3001, "{\"sid\":\"16002\",\"rid\":\"10001\",\"msg\":\"奶奶睡得好吗\",\"tm\":\"" + tm + "\",\"tag\":\"2\"}");

		final DaoHelper<RecentContactFriends> recent = new DaoHelper<RecentContactFriends>(app, RecentContactFriends.class);
		// Exactly two rows are expected, one for each sender.
		Host.runUntil("both recent chats", () -> recent.queryForAll().size() == 2);
		for (RecentContactFriends r : recent.queryForAll()) {
			// Each row must hold its own sender's message, never the other friend's.
			assertEquals("10003".equals(r.getId()) ? "明天去公园吧" : "奶奶睡得好吗", r.getMsg());
		}
		wangwu.close();
		wushi.close();
	}

	@Test
	public void deviceEventIsNotified() throws Exception {
		// 张三在另一台手机上响应了客厅呼叫器的呼叫
		HttpPostData.getInstance().asyncUploadStr(Config.host_respondCall, "id=10001&did=HY00014B59010001&dlid=5&st=3",
				new HttpRequestResultCallback() {
					public void requestSuccess(String urlStr, String resultMsg) {
					}

					public void requestFail(String urlStr, int errorCode, int resCode, String errorMsg) {
					}
				});
		Host.runUntil("the notice", () -> notified("呼叫消息") != null);
		String text = notified("呼叫消息");
		// The notice starts with the user's display name, the action and the device name,
		// separated by runs of spaces.
		assertTrue(text, text.startsWith("张三  正在处理   客厅呼叫器"));
	}
}
