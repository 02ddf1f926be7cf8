/*
 * Checks the friend request screens, logging in as different test accounts in turn to accept a
 * request, add a recommended friend and reject a request. Each test acts on the first row of a
 * list and checks that the row swaps its buttons for a notice and that the matching toast appears.
 * It then logs in as the other side, or opens the screen again, to see the lasting result. The
 * helpers open a screen and wait for an exact row count before reading, since rows load
 * asynchronously.
 */
package com.brivelor.ibb.social;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivelor.ibb.Host;
import com.brivelor.ibb.activity.GroupCheckFriendsAddActivity;
import com.brivelor.ibb.activity.GroupMyFriendsActivity;
import com.brivelor.ibb.activity.GroupRecommentFriendsActivity;
import com.mivevel.ibb.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendRequestsTest {

	@Before
	public void setUp() {
		Host.useStandIns();
	}

	/** 以该账号打开列表页, 等到显示 count 行, 返回第一行 */
	private static View firstRow(String account, Class<? extends Activity> screen, int count) throws Exception {
		Host.login(account, "123456");
		// Clears earlier toasts, so later checks only see toasts from this screen.
		ShadowToast.reset();
		Activity activity = Robolectric.setupActivity(screen);
		ListView list = (ListView) activity.findViewById(R.id.mListview);
		// Waits for exactly count rows; with a count of 0 it returns once the list is empty, and
		// the returned child is then null.
		Host.runUntil("the rows", () -> list.getChildCount() == count);
		return list.getChildAt(0);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** 只显示处理后的提示 (不再显示按钮) */
	private static String notice(View row) {
		assertEquals(View.GONE, row.findViewById(R.id.checkfriends_bt_layout).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.checkfriends_notice_layout).getVisibility());
		return text(row, R.id.checkfriends_notice_tx);
	}

	/**
	 * Logs in as account, opens the friend list and returns the name in its first item once the
	 * list holds count items.
	 */
	private static String friends(String account, int count) throws Exception {
		Host.login(account, "123456");
		GroupMyFriendsActivity friends = Robolectric.setupActivity(GroupMyFriendsActivity.class);
		ListView list = (ListView) friends.findViewById(R.id.friend_member_list);
		// Counts adapter items rather than drawn children, so items off screen count too.
		Host.runUntil("the friends", () -> list.getAdapter().getCount() == count);
		// Renders item 0 with a new view and reads its name text.
		return text(list.getAdapter().getView(0, null, list), R.id.name);
	}

	/** 同意一条好友请求: 提示添加成功, 双方的好友里都有了对方 */
	@Test
	public void aRequestAccepted() throws Exception {
		View row = firstRow("hanshiba", GroupCheckFriendsAddActivity.class, 1);
		assertEquals("杨十九", text(row, R.id.checkfriend_name));
		assertEquals("我是杨十九", text(row, R.id.checkfriend_acount));
		// The notice must replace the buttons right away, before the server's answer arrives as a
		// toast.
		row.findViewById(R.id.checkfrend_accept_bt).performClick();
		assertEquals("已同意", notice(row));
		Host.runUntil("the answer", () -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		// 滚出再滚回 (重画这一行): 仍只显示提示, 不能再点一次
		ListView list = (ListView) row.getParent();
		assertEquals("已同意", notice(list.getAdapter().getView(0, null, list)));

		// Both sides must now list each other as their only friend.
		assertEquals("杨十九", friends("hanshiba", 1));
		assertEquals("韩十八", friends("yangshijiu", 1));
	}

	/** 推荐的是好友的好友; 添加后显示等待验证 (再打开也是), 对方收到来自推荐的请求 */
	@Test
	public void aRecommendationAdded() throws Exception {
		View row = firstRow("xuershisan", GroupRecommentFriendsActivity.class, 1);
		assertEquals("吕二十五", text(row, R.id.checkfriend_name));
		assertEquals(View.VISIBLE, row.findViewById(R.id.checkfriends_bt_layout).getVisibility());
		row.findViewById(R.id.checkfrend_accept_bt).performClick();
		assertEquals("等待验证", notice(row));
		Host.runUntil("the answer", () -> "请求已发送".equals(ShadowToast.getTextOfLatestToast()));

		// Opening the recommendations again must still show the waiting notice, so the state does
		// not live only in the first row's view.
		assertEquals("等待验证", notice(firstRow("xuershisan", GroupRecommentFriendsActivity.class, 1)));
		View request = firstRow("lvershiwu", GroupCheckFriendsAddActivity.class, 1);
		assertEquals("许二十三", text(request, R.id.checkfriend_name));
		// A request made from a recommendation shows this origin text in the message field.
		assertEquals("来自好友推荐", text(request, R.id.checkfriend_acount));
	}

	/** 拒绝的请求不再等待验证 (再打开: 暂无好友请求), 发出方的推荐里显示已拒绝 */
	@Test
	public void aRejectedRequestShowsAsRejectedToTheSender() throws Exception {
		View row = firstRow("zhuershi", GroupCheckFriendsAddActivity.class, 1);
		assertEquals("秦二十一", text(row, R.id.checkfriend_name));
		row.findViewById(R.id.checkfrend_reject_bt).performClick();
		assertEquals("已拒绝", notice(row));
		Host.runUntil("the answer", () -> "已拒绝该请求".equals(ShadowToast.getTextOfLatestToast()));

		// Opening the requests again must show no rows, and the empty-list toast must follow.
		firstRow("zhuershi", GroupCheckFriendsAddActivity.class, 0);
		Host.runUntil("the empty list", () -> "暂无好友请求".equals(ShadowToast.getTextOfLatestToast()));
		View recommended = firstRow("qinershiyi", GroupRecommentFriendsActivity.class, 1);
		assertEquals("朱二十", text(recommended, R.id.checkfriend_name));
		// The sender's recommendation row must show the rejection as its notice, with no buttons.
		assertEquals("已拒绝", notice(recommended));
	}
}
