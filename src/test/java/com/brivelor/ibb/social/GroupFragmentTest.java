/*
 * Checks the group tab of MainActivity: the red hints on its message and friend-request entries,
 * where each entry leads, and the friends' post list with its comment, big-image and like actions.
 * Events come from outside the app through OtherPhone, as a second socket connection and as server
 * calls. Each asynchronous result is awaited with Host.runUntil before asserting. Started
 * activities are read from the Robolectric shadow rather than actually launched.
 */
package com.brivelor.ibb.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivelor.ibb.Host;
import com.brivelor.ibb.OtherPhone;
import com.brivelor.ibb.activity.GroupCheckFriendsAddActivity;
import com.brivelor.ibb.activity.GroupContentCommentsActivity;
import com.brivelor.ibb.activity.GroupMyFriendsActivity;
import com.brivelor.ibb.activity.GroupRecentChatActivity;
import com.brivelor.ibb.activity.GroupRecommentFriendsActivity;
import com.brivelor.ibb.activity.MainActivity;
import com.brivelor.ibb.activity.MemoryContentBigImageActivity;
import com.brivelor.ibb.fragment.GroupFragment;
import com.brivelor.ibb.server.MessageSocket;
import com.mivevel.ibb.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupFragmentTest {

	@Before
	public void setUp() {
		Host.useStandIns();
	}

	/**
	 * 好友消息通知打开的群页 (currentItem 3): 另一部手机发来消息、另一个人发来好友请求时, 对应入口出现红点;
	 * 点入口清除红点并打开最近聊天、好友请求, 另两个入口打开推荐好友、我的好友
	 */
	@Test
	public void entriesAndTheirRedHints() throws Exception {
		// login returns the intent MainActivity is started with; currentItem 3 is added to it
		// below so the group page opens first.
		Intent intent = Host.login("huasanshiyi", "123456");
		// 网络变化: 已有的消息 socket 以当前账号重新连接 (还没有时 app 在打开群页时连接)
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The broadcast reaches its receivers only when the main looper runs, hence the idle right
		// after it.
		shadowOf(Looper.getMainLooper()).idle();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent.putExtra("currentItem", 3)).setup().get();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.mian_layout) instanceof GroupFragment);
		View msgHint = main.findViewById(R.id.red_pointer_msg_hint);
		View friendHint = main.findViewById(R.id.red_pointer_friendadd_hint);
		// Both hints start hidden, before anything has arrived.
		assertEquals(View.GONE, msgHint.getVisibility());
		assertEquals(View.GONE, friendHint.getVisibility());

		// The message must not be sent before the app's socket is online at the server, or it
		// would not reach the app.
		Host.runUntil("the app's socket", () -> MessageSocket.online("16024"));
		OtherPhone jin = new OtherPhone("16025");
		// tm is Unix time in seconds, hence the division of the millisecond clock by 1000.
		jin.send(3001, "{\"sid\":\"16025\",\"rid\":\"16024\",\"msg\":\"在吗\",\"tm\":\"" + System.currentTimeMillis() / 1000
				+ "\",\"tag\":\"1\"}");
		Host.runUntil("the message hint", () -> msgHint.getVisibility() == View.VISIBLE);
		// The friend request goes through the server rather than the socket.
		OtherPhone.post("AddFriends2", "id=16026&oid=16024&mes=");
		Host.runUntil("the request hint", () -> friendHint.getVisibility() == View.VISIBLE);
		// Closed once both hints are seen, so the extra connection does not outlive its use.
		jin.close();

		// Each click both hides its hint and starts the screen synchronously, so both are asserted
		// right after the click without waiting.
		main.findViewById(R.id.img_navigation_msg_layout).performClick();
		assertEquals(View.GONE, msgHint.getVisibility());
		assertEquals(GroupRecentChatActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.img_navigation_friendadd_layout).performClick();
		assertEquals(View.GONE, friendHint.getVisibility());
		assertEquals(GroupCheckFriendsAddActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.img_navigation_recommend_layout).performClick();
		assertEquals(GroupRecommentFriendsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.img_navigation_myfriends_layout).performClick();
		assertEquals(GroupMyFriendsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** 首页的群组页签列出好友公开的动态 (回收的行不留上一条的赞); 点文字看评论, 点图片看大图, 点赞图标赞它 */
	@Test
	public void friendsPostsAreListed() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, Host.login("zhangsan", "123456")).setup().get();
		main.findViewById(R.id.tab_four).performClick();
		// A one-element array lets the lambda below hand back the row it found, since a captured
		// local must be effectively final.
		final View[] post = new View[1];
		// The list view exists only after the tab's fragment is built, so the null check comes
		// first and short-circuits the search.
		Host.runUntil("lisi01's posts", () -> main.findViewById(R.id.groupContentListview) != null
				&& (post[0] = row((ListView) main.findViewById(R.id.groupContentListview), "给爷爷装好了呼叫器。", null)) != null);
		ListView list = (ListView) main.findViewById(R.id.groupContentListview);
		// The logged-in account liked this post, so its like line names that account.
		View liked = row(list, "周末全家一起包饺子。", null);
		assertEquals("张三", ((TextView) liked.findViewById(R.id.content_like_people)).getText().toString());
		// Renders the unliked post into the liked row's view; an empty like line shows the adapter
		// resets the text instead of keeping the recycled one.
		assertEquals("", ((TextView) row(list, "给爷爷装好了呼叫器。", liked).findViewById(R.id.content_like_people)).getText().toString());
		post[0].findViewById(R.id.content_publish_tx).performClick();
		assertEquals(GroupContentCommentsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		post[0].findViewById(R.id.content_publish_img).performClick();
		assertEquals(MemoryContentBigImageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		ShadowToast.reset();
		post[0].findViewById(R.id.content_like_img).performClick();
		// The like result comes back asynchronously as a toast.
		Host.runUntil("the like", () -> "赞成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** 列表中文字为 text 的一条动态 (convertView: 回收来显示它的行, 可为 null), 没有则 null */
	private static View row(ListView list, String text, View convertView) {
		// Scans every adapter position, building each row with getView, so posts that are off
		// screen are found too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, convertView, list);
			TextView tx = (TextView) v.findViewById(R.id.content_publish_tx);
			// Rows without a content_publish_tx view are skipped; the first match wins, and null
			// is returned when none matches.
			if (tx != null && text.equals(tx.getText().toString())) {
				return v;
			}
		}
		return null;
	}
}
