/*
 * Tests sharing a device with a friend from the call detail screen. setUp logs in through
 * Host.homeWithDevices, opens the call detail with CallDeviceTest helpers, and clicks row 3 of the
 * title-bar popup menu to start the share screen. pick opens SelectFriendsActivity from the grid's
 * add cell, toggles rows and routes the picker's result back with receiveResult. Chosen friends
 * fill the grid cells before the add cell. tearDown calls Host.leaveHomes after each test.
 */
package com.brivelor.ibb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivelor.ibb.Host;
import com.mivevel.ibb.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareDevieToFriendsActivityTest {
	/** 张三 (zhangsan) 关注的客厅呼叫器, 好友李四 (lisi01) */
	private static final String DID = "HY00014B59010001";

	private ShareDevieToFriendsActivity share;

	/** 张三登录, 点发现页呼叫器的大图打开呼叫详情, 由右上角菜单的 "分享设备给好友" 打开分享界面 */
	@Before
	public void setUp() throws Exception {
		Host.useStandIns();
		MainActivity main = Host.homeWithDevices("zhangsan", "123456");
		DiscoverCallDetailActivity detail = CallDeviceTest.detail(main, CallDeviceTest.callPage(main, DID));
		detail.findViewById(R.id.main_right_icon).performClick();
		// The menu is found as the application's latest popup window, so it must be read right
		// after the icon click that shows it.
		ListView menu = (ListView) shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listView_select);
		// The row's view comes from the adapter, and position and id are both passed as 3.
		menu.performItemClick(menu.getAdapter().getView(3, null, menu), 3, 3);
		share = Robolectric.buildActivity(ShareDevieToFriendsActivity.class, shadowOf(detail).getNextStartedActivity())
				.setup().get();
	}

	@After
	public void tearDown() {
		Host.leaveHomes();
	}

	private GridView grid() {
		return (GridView) share.findViewById(R.id.friendsGridView);
	}

	private String cell(int i) {
		return ((TextView) grid().getChildAt(i).findViewById(R.id.friendName)).getText().toString();
	}

	/** 点网格的 "添加" 打开选择好友, 点列表的第 row 项, 确定后把结果交回分享界面 */
	private SelectFriendsActivity pick(int... rows) throws Exception {
		// The last child is the add cell. With no friend chosen it is child 0; with one friend it
		// is child 1.
		grid().performItemClick(grid().getChildAt(grid().getChildCount() - 1), grid().getChildCount() - 1, 0);
		Intent pickIntent = shadowOf(share).getNextStartedActivityForResult().intent;
		SelectFriendsActivity select = Robolectric.buildActivity(SelectFriendsActivity.class, pickIntent).setup().get();
		ListView list = (ListView) select.findViewById(R.id.friend_member_list);
		// Waits for exactly one row, so the row indexes passed to pick can only be 0.
		Host.runUntil("the friends", () -> list.getChildCount() == 1);
		// Each listed row is clicked once. Clicking an already checked row unchecks it, which the
		// second test relies on.
		for (int row : rows) {
			list.performItemClick(list.getChildAt(row), row, 0);
		}
		select.findViewById(R.id.main_right_text).performClick();
		assertTrue(select.isFinishing());
		// Hands the picker's result intent to the share screen as if it had returned from
		// startActivityForResult.
		shadowOf(share).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		Host.runUntil("the grid", () -> grid().getChildCount() > 0);
		return select;
	}

	/** 未选好友时提示; 选中李四后分享, 李四再次登录时首页有这台呼叫器 */
	@Test
	public void aDeviceIsSharedWithAFriend() throws Exception {
		assertEquals("分享-客厅呼叫器", ((TextView) share.findViewById(R.id.tx_TopBarTitle)).getText().toString());
		share.findViewById(R.id.main_right_text).performClick();
		// Clicking share with no friend chosen shows a toast and sends nothing.
		assertEquals("请选择好友！", ShadowToast.getTextOfLatestToast());

		SelectFriendsActivity select = pick(0);
		assertEquals("L", ((TextView) ((ListView) select.findViewById(R.id.friend_member_list)).getChildAt(0).findViewById(R.id.catalog)).getText().toString());
		assertEquals("李四", cell(0));
		assertEquals("添加", cell(1));
		share.findViewById(R.id.main_right_text).performClick();
		Host.runUntil("the share answer", () -> share.isFinishing());
		assertEquals("分享设备成功！", ShadowToast.getTextOfLatestToast());

		// Logging in as the friend rebuilds a home screen. Host.onHome then checks that the shared
		// device is on it.
		Host.homeWithDevices("lisi01", "abc123");
		assertTrue(Host.onHome(DID));
	}

	/** 再次选择时已选的好友仍勾着; 取消勾选后没有好友可分享 */
	@Test
	public void thePickerKeepsTheChosenFriends() throws Exception {
		pick(0);
		// Calling pick with no rows opens the picker and confirms without changes, showing that
		// the earlier choice is carried into the picker.
		SelectFriendsActivity again = pick();
		CheckBox box = (CheckBox) ((ListView) again.findViewById(R.id.friend_member_list)).getChildAt(0).findViewById(R.id.checkbox);
		assertTrue(box.isChecked());
		assertEquals("李四", cell(0));

		// Clicking row 0 again unchecks the friend, leaving only the add cell in the grid.
		again = pick(0);
		assertEquals("添加", cell(0));
		share.findViewById(R.id.main_right_text).performClick();
		assertEquals("请选择好友！", ShadowToast.getTextOfLatestToast());
		assertFalse(share.isFinishing());
	}
}
