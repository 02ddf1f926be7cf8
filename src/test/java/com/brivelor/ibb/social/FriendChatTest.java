/*
 * Walks one chat from end to end on the UI. A logged-in user opens a friend from the friend list
 * and starts a chat from the detail screen. The user sends a message that the other phone receives
 * as type 3006, and a type 3001 reply then appears in the list. The messages helper renders every
 * row between header and footer as text, so assertions compare the whole conversation shown. The
 * recent-chat screen must list the friend, and reopening the chat from there, and again after a
 * stop and restart, must show the history without duplicates.
 */
package com.brivelor.ibb.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivelor.ibb.Host;
import com.brivelor.ibb.OtherPhone;
import com.brivelor.ibb.activity.FriendChatActivity;
import com.brivelor.ibb.activity.GroupFriendsDetailActivity;
import com.brivelor.ibb.activity.GroupMyFriendsActivity;
import com.brivelor.ibb.activity.GroupRecentChatActivity;
import com.brivelor.ibb.server.MessageSocket;
import com.mivevel.ibb.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendChatTest {

	@Before
	public void setUp() {
		Host.useStandIns();
	}

	/** 聊天列表显示的消息: "发送人: 内容" (自己发的没有发送人, 发送中带 ... ) */
	private static List<String> messages(FriendChatActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.listview_message);
		ListAdapter adapter = list.getAdapter();
		List<String> shown = new ArrayList<String>();
		// Skips header and footer rows; e.g. with one header, one footer and a count of 4, only
		// indices 1 and 2 are read.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			// Each row is built anew with a null convertView, so the text read does not depend on
			// what is on screen.
			View row = adapter.getView(i, null, list);
			TextView name = (TextView) row.findViewById(R.id.tv_username);
			View sending = row.findViewById(R.id.sended);
			// A row without a tv_username view gets no name prefix, and a visible sended view adds
			// " ..."; e.g. the user's own message while sending reads "晚上好 ...".
			shown.add((name != null ? name.getText() + ": " : "")
					+ ((TextView) row.findViewById(R.id.tv_chatcontent)).getText()
					+ (sending != null && sending.getVisibility() == View.VISIBLE ? " ..." : ""));
		}
		return shown;
	}

	/**
	 * 从好友详情发起会话: 空消息提示; 发出的消息到达对方的手机, 对方发来的消息显示在左侧;
	 * 最近聊天列出该好友, 从那里再进入时从云端取回聊天记录
	 */
	@Test
	public void aMessageSentAndOneReceivedAndTheRecentChatListed() throws Exception {
		Host.login("chushisi", "123456");
		// 网络变化: 已有的消息 socket 以当前账号重新连接 (还没有时 app 在打开聊天时连接)
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Runs the queued main-looper work, so the broadcast is handled before the friend screen
		// opens.
		shadowOf(Looper.getMainLooper()).idle();
		GroupMyFriendsActivity friends = Robolectric.setupActivity(GroupMyFriendsActivity.class);
		ListView list = (ListView) friends.findViewById(R.id.friend_member_list);
		// Waits until the list has drawn at least one row.
		Host.runUntil("the friends", () -> list.getChildCount() > 0);
		list.performItemClick(list.getChildAt(0), 0, 0); // J/蒋十六
		GroupFriendsDetailActivity detail = Robolectric.buildActivity(GroupFriendsDetailActivity.class,
				shadowOf(friends).getNextStartedActivityForResult().intent).setup().get();
		detail.findViewById(R.id.friendsdetail_initiate_chat_bt).performClick();
		FriendChatActivity chat = Robolectric.buildActivity(FriendChatActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		assertEquals("蒋十六(jiangshiliu)", ((TextView) chat.findViewById(R.id.tx_TopBarTitle)).getText().toString());
		// 对方的手机也连上
		Host.runUntil("the app's socket", () -> MessageSocket.online("16008"));
		OtherPhone jiang = new OtherPhone("16009");

		// Clears earlier toasts, so the next check sees only the one from the empty send.
		ShadowToast.reset();
		chat.findViewById(R.id.send_comment).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		((EditText) chat.findViewById(R.id.edit_comment)).setText("晚上好");
		chat.findViewById(R.id.send_comment).performClick();
		// The list must hold only the sent text with no " ..." suffix, meaning the row's sending
		// marker is gone.
		Host.runUntil("the sent answer (no progress)", () -> messages(chat).toString().equals("[晚上好]"));
		// The friend's phone gets the message as type 3006, with the sender's id in sid.
		JSONObject received = new JSONObject(jiang.readBody(3006));
		assertEquals("16008", received.getString("sid"));
		assertEquals("晚上好", received.getString("msg"));

		// tm is set one second ahead of now, so the reply's time is later than the sent message's.
		jiang.send(3001, "{\"sid\":\"16009\",\"rid\":\"16008\",\"msg\":\"你好呀\",\"tm\":\""
				+ (System.currentTimeMillis() / 1000 + 1) + "\",\"tag\":\"2\"}");
		Host.runUntil("his message", () -> messages(chat).size() == 2);
		assertEquals("[晚上好, 蒋十六: 你好呀]", messages(chat).toString());
		jiang.close();

		GroupRecentChatActivity recent = Robolectric.setupActivity(GroupRecentChatActivity.class);
		ListView recentList = (ListView) recent.findViewById(R.id.mListview);
		// Exactly one recent chat is expected, showing the friend's name and the last message the
		// user sent.
		Host.runUntil("the recent chats", () -> recentList.getChildCount() == 1);
		View row = recentList.getChildAt(0);
		assertEquals("蒋十六", ((TextView) row.findViewById(R.id.recentchat_name)).getText().toString());
		// The shown message text ends with a space.
		assertEquals("晚上好 ", ((TextView) row.findViewById(R.id.recentchat_msg)).getText().toString());
		recentList.performItemClick(row, 0, 0);
		ActivityController<FriendChatActivity> againScreen = Robolectric.buildActivity(FriendChatActivity.class,
				shadowOf(recent).getNextStartedActivity()).setup();
		FriendChatActivity again = againScreen.get();
		// Opened from the recent list, the chat must show both messages again from the fetched
		// history.
		Host.runUntil("the history", () -> messages(again).size() == 2);
		assertEquals("[晚上好, 蒋十六: 你好呀]", messages(again).toString());

		// 再发一条后离开聊天界面, 其间对方又发来一条; 回来时取回新消息, 已显示的不重复
		((EditText) again.findViewById(R.id.edit_comment)).setText("好的");
		again.findViewById(R.id.send_comment).performClick();
		Host.runUntil("the sent answer", () -> messages(again).contains("好的"));
		// Pause and stop leave the chat off screen while the friend's next message arrives.
		againScreen.pause().stop();
		OtherPhone jiang2 = new OtherPhone("16009");
		jiang2.send(3001, "{\"sid\":\"16009\",\"rid\":\"16008\",\"msg\":\"在吗\",\"tm\":\""
				+ (System.currentTimeMillis() / 1000 + 5) + "\",\"tag\":\"3\"}");
		// Reads a 3001 reply on the friend's phone before that connection is closed.
		jiang2.readBody(3001);
		jiang2.close();
		// On restart the missed message must be fetched; a size of 4 shows the three messages
		// already shown were not added twice.
		againScreen.restart().start().resume();
		Host.runUntil("his new message", () -> messages(again).contains("蒋十六: 在吗"));
		assertEquals(4, messages(again).size());
	}
}
