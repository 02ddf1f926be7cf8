/*
 * Tests IbbSocketClient against the server: heartbeats, chat delivery to another connection, and
 * reconnecting after a failed connect. setUp makes user 10001 the logged-in user and registers a
 * listener that puts heartbeat replies on a queue. tearDown removes that listener from the
 * singleton client. OtherPhone plays the receiving account over its own connection.
 */
package com.brivelor.ibb.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.Host;
import com.brivelor.ibb.OtherPhone;
import com.brivelor.ibb.bean.MessageBean;
import com.brivelor.ibb.bean.User;
import com.brivelor.ibb.server.MessageSocket;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IbbSocketClientTest {

	/**
	 * Capacity ten; add throws IllegalStateException if more answers arrive before any are taken.
	 */
	private final BlockingQueue<String> heartAnswers = new ArrayBlockingQueue<String>(10);
	private IbbSocketMessageListener heartListener;

	@Before
	public void setUp() throws Exception {
		Host.useStandIns();
		User user = new User();
		user.setId("10001");
		user.setNa("张三");
		user.setIc("");
		// Set before any connection, since the heartbeat carries this user's id.
		MyApplication.APP_USER = user;
		heartListener = new IbbSocketMessageListener() {
			// Only heartbeat replies reach onRecevice through this listener.
			public boolean supportCommand(short command) {
				return command == IbbSocketClient.CMD_HEART;
			}

			public void onRecevice(Object object, short command) {
				heartAnswers.add((String) object);
			}

			public void onFail(short command, String msg) {
			}
		};
		IbbSocketClient.getInstance().addSocketMessageListener(heartListener);
	}

	@After
	public void tearDown() {
		// The client is a singleton shared by every test, so the listener is removed to stop it
		// collecting in later ones.
		IbbSocketClient.getInstance().removeSocketMessageListener(heartListener);
	}

	/** 网络变化后重新连接, 连上后发心跳 (带用户 id), 服务器回 3000 {"z":1} */
	@Test
	public void heartbeatIsAnswered() throws Exception {
		// The connectivity broadcast starts the reconnect; idling the main looper delivers it.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// Waits up to ten seconds on the queue, because the reply arrives through the listener
		// rather than the looper.
		String answer = heartAnswers.poll(10, TimeUnit.SECONDS);
		assertNotNull("no heartbeat answer", answer);
		assertEquals(1, new JSONObject(answer).getInt("z"));
	}

	/** 同 FriendChatActivity 发出的 3001 消息, 以 3006 到达对方 (10002) 的连接 */
	@Test
	public void chatMessageReachesTheReceiverAs3006() throws Exception {
		// Waits up to about ten seconds (100 tries of 100 ms) for the client's account to come
		// online at the server.
		for (int i = 0; i < 100 && !MessageSocket.online("10001"); i++) {
			Thread.sleep(100);
		}
		OtherPhone other = new OtherPhone("10002");

		MessageBean msg = new MessageBean();
		msg.setSid("10001");
		msg.setUid("10001");
		msg.setRid("10002");
		msg.setMsg("晚上好");
		msg.setTm(System.currentTimeMillis() / 1000 + "");
		// tm is in seconds, while tag uses the millisecond clock.
		msg.setTag(System.currentTimeMillis() + "");
		IbbSocketClient.getInstance().asyncSendMessage(IbbSocketClient.CMD_SEND_MESSAGE, JSON.toJSONString(msg));

		// Reads the body of the packet that arrives on the receiver's connection with the receive
		// command.
		JSONObject received = new JSONObject(other.readBody(IbbSocketClient.CMD_RECEIVE));
		assertEquals("10001", received.getString("sid"));
		assertEquals("晚上好", received.getString("msg"));
		other.close();
	}

	/** 网络恢复时服务器还连不上, 之后发消息: 重新连接, 再发的消息到达对方 */
	@Test
	public void sendingWithoutAConnectionReconnects() throws Exception {
		for (int i = 0; i < 100 && !MessageSocket.online("10001"); i++) {
			Thread.sleep(100);
		}
		OtherPhone other = new OtherPhone("10002");
		// 网络恢复的广播到来时服务器还连不上 (同 Host.serverUnreachable, 指向没有服务的端口)
		Config.PORT = 1;
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The old connection must be gone first.
		Host.runUntil("the old connection closed", () -> !MessageSocket.online("10001"));
		Thread.sleep(500);
		// Restores the server setup so the next connect can succeed.
		Host.useStandIns();

		String chat = "{\"sid\":\"10001\",\"uid\":\"10001\",\"rid\":\"10002\",\"msg\":\"在吗\",\"tm\":\"1\",\"tag\":\"1\"}";
		// This send finds no connection and starts a reconnect; its delivery is not asserted.
		IbbSocketClient.getInstance().asyncSendMessage(IbbSocketClient.CMD_SEND_MESSAGE, chat);
		Host.runUntil("the new connection", () -> MessageSocket.online("10001"));
		// Sent again once online; this one must reach the receiver.
		IbbSocketClient.getInstance().asyncSendMessage(IbbSocketClient.CMD_SEND_MESSAGE, chat);
		assertEquals("在吗", new JSONObject(other.readBody(IbbSocketClient.CMD_RECEIVE)).getString("msg"));
		other.close();
	}
}
