/*
 * Covers the friend-list screen: sorting and letter sections, the side index bar, the friend
 * detail screen, and deleting friends. openMyFriends logs in and waits for the expected number of
 * rows, and rows renders each position as "section/name". The delete test passes the detail
 * screen's result code back to the list by hand with receiveResult, then waits for the list to
 * reload.
 */
package com.brivelor.ibb.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivelor.ibb.Host;
import com.brivelor.ibb.activity.GroupFriendsContentsActivity;
import com.brivelor.ibb.activity.GroupFriendsDetailActivity;
import com.brivelor.ibb.activity.GroupMyFriendsActivity;
import com.mivevel.ibb.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyFriendsTest {

	@Before
	public void setUp() {
		Host.useStandIns();
	}

	/**
	 * count is how many friends the account has; the wait only stops once the adapter reports
	 * exactly that many.
	 */
	private static GroupMyFriendsActivity openMyFriends(String account, int count) throws Exception {
		Host.login(account, "123456");
		GroupMyFriendsActivity friends = Robolectric.setupActivity(GroupMyFriendsActivity.class);
		ListView list = (ListView) friends.findViewById(R.id.friend_member_list);
		Host.runUntil("the friends", () -> list.getAdapter().getCount() == count);
		return friends;
	}

	/** 每一行显示的 首字母分组标题 (不显示则空)/名称 */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// Each row is built fresh with no convertView, so a header shown on one row cannot leak
		// into another.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView catalog = (TextView) row.findViewById(R.id.catalog);
			// A hidden catalog counts as empty, so "/卫十五" in the expected list marks a second W
			// friend listed under the first one's header.
			rows.add((catalog.getVisibility() == View.VISIBLE ? catalog.getText() : "") + "/"
					+ ((TextView) row.findViewById(R.id.name)).getText());
		}
		return rows;
	}

	/**
	 * 好友按拼音首字母排序, 同字母只有第一个显示分组标题, 非字母开头的归入 # 排在最后;
	 * 触摸索引条显示该字母并跳到它的分组 (小屏, 列表放不下全部好友)
	 */
	@Test
	@Config(qualifiers = "h300dp")
	public void friendsAreSortedAndIndexed() throws Exception {
		// The h300dp qualifier keeps the list from fitting all six friends, so jumping to a
		// section has to scroll.
		GroupMyFriendsActivity friends = openMyFriends("zhoujiu", 6);
		ListView list = (ListView) friends.findViewById(R.id.friend_member_list);
		// Order is C, F, W (two friends, header on the first only), Z, and then # for the name
		// starting with a digit, last.
		assertEquals("[C/陈十三, F/冯十二, W/吴十, /卫十五, Z/郑十一, #/6号床护工]", rows(list).toString());

		View sidebar = friends.findViewById(R.id.sidebar);
		TextView letter = (TextView) friends.findViewById(R.id.dialog);
		long t = SystemClock.uptimeMillis();
		// The bar holds 27 equal slots, A to Z and then #; 0.5/27 of its height is the centre of
		// the first slot, A.
		sidebar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, sidebar.getHeight() * 0.5f / 27, 0));
		assertEquals("A", letter.getText().toString()); // 没有 A 开头的好友: 列表不动
		sidebar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 0, 0));
		// Lets queued work run before the position is read.
		Host.runUntil("the list", () -> true);
		assertEquals(0, list.getFirstVisiblePosition());
		float y = sidebar.getHeight() * (22 + 0.5f) / 27; // 索引条 A-Z、#: 第 23 个是 W
		sidebar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		assertEquals("W", letter.getText().toString());
		assertEquals(View.VISIBLE, letter.getVisibility());
		// Position 2 is the first W friend, after the C and F rows.
		Host.runUntil("the W section", () -> list.getFirstVisiblePosition() == 2);
		sidebar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
		// Releasing the bar hides the letter popup again.
		assertEquals(View.INVISIBLE, letter.getVisibility());
	}

	/**
	 * 点好友打开详情 (账号、昵称, 动态入口); 删除先取消一次, 再确定: 提示成功, 回到列表后该好友不在了;
	 * 已删除的好友再删提示失败; 删掉最后一个好友后列表为空
	 */
	@Test
	public void aFriendsDetailAndDelete() throws Exception {
		GroupMyFriendsActivity friends = openMyFriends("chushisi", 2);
		ListView list = (ListView) friends.findViewById(R.id.friend_member_list);
		assertEquals("[J/蒋十六, S/沈十七]", rows(list).toString());
		// Position 1 is the second friend; the detail opens for a result, which is later fed back
		// to the list.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent open = shadowOf(friends).getNextStartedActivityForResult().intent;
		// The detail screen is built from the very intent the list started.
		GroupFriendsDetailActivity detail = Robolectric.buildActivity(GroupFriendsDetailActivity.class, open).setup().get();
		assertEquals("shenshiqi", ((TextView) detail.findViewById(R.id.friendsdetail_user_account)).getText().toString());
		assertEquals("沈十七", ((TextView) detail.findViewById(R.id.friendsdetail_user_nickname)).getText().toString());
		detail.findViewById(R.id.friendsdetail_user_content).performClick();
		GroupFriendsContentsActivity posts = Robolectric.buildActivity(GroupFriendsContentsActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		assertEquals("好友动态", ((TextView) posts.findViewById(R.id.tx_TopBarTitle)).getText().toString());

		detail.findViewById(R.id.delete_friend).performClick();
		// Cancelling the dialog must leave the detail open and the friend in place.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(detail.isFinishing());
		detail.findViewById(R.id.delete_friend).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A successful delete finishes the detail screen.
		Host.runUntil("the deletion", detail::isFinishing);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());

		// Hands the detail's result code back to the list, the step that makes it reload without
		// the deleted friend.
		shadowOf(friends).receiveResult(open, shadowOf(detail).getResultCode(), null);
		Host.runUntil("the list without him", () -> list.getAdapter().getCount() == 1);
		assertEquals("[J/蒋十六]", rows(list).toString());

		// 删除之前打开的详情再删一次: 已不是好友, 提示失败
		GroupFriendsDetailActivity stale = Robolectric.buildActivity(GroupFriendsDetailActivity.class, open).setup().get();
		// This screen was built from the deleted friend's old intent, so the server no longer has
		// that friendship.
		stale.findViewById(R.id.delete_friend).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The server rejects the second delete, so the error toast shows and the screen stays
		// open.
		Host.runUntil("the failure", () -> "操作失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(stale.isFinishing());

		// Only one row is left, at position 0.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent last = shadowOf(friends).getNextStartedActivityForResult().intent;
		GroupFriendsDetailActivity lastDetail = Robolectric.buildActivity(GroupFriendsDetailActivity.class, last).setup().get();
		assertEquals("蒋十六", ((TextView) lastDetail.findViewById(R.id.friendsdetail_user_nickname)).getText().toString());
		lastDetail.findViewById(R.id.delete_friend).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.runUntil("the last deletion", lastDetail::isFinishing);
		shadowOf(friends).receiveResult(last, shadowOf(lastDetail).getResultCode(), null);
		// Deleting the last friend must leave an empty adapter rather than the old row.
		Host.runUntil("the empty list", () -> list.getAdapter().getCount() == 0);
	}
}
