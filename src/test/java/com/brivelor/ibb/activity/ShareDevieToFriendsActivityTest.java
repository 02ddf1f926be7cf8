package com.brivelor.ibb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivelor.ibb.Host;
import com.mivevel.ibb.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareDevieToFriendsActivityTest {
	/** 郑十 (zhengshi) 关注的睡眠仪, 好友吴八 (wuba) */
	private static final String DID = "HY00514B59030051";

	private ShareDevieToFriendsActivity share;

	/** 郑十登录, 首页载入设备后, 像睡眠详情等菜单的 "share" 项那样带 did 打开分享界面 */
	@Before
	public void setUp() throws Exception {
		Host.useStandIns();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, Host.login("zhengshi", "zs1234")).setup().get();
		Host.runUntil("the home's devices", () -> ((ViewPager) main.findViewById(R.id.id_vp)).getAdapter().getCount() == 1);
		share = Robolectric.buildActivity(ShareDevieToFriendsActivity.class,
				new Intent(main, ShareDevieToFriendsActivity.class).putExtra("did", DID)).setup().get();
	}

	private GridView grid() {
		return (GridView) share.findViewById(R.id.friendsGridView);
	}

	private String cell(int i) {
		return ((TextView) grid().getChildAt(i).findViewById(R.id.friendName)).getText().toString();
	}

	/** 点网格的 "添加" 打开选择好友, 点列表的第 row 项, 确定后把结果交回分享界面 */
	private SelectFriendsActivity pick(int... rows) throws Exception {
		grid().performItemClick(grid().getChildAt(grid().getChildCount() - 1), grid().getChildCount() - 1, 0);
		Intent pickIntent = shadowOf(share).getNextStartedActivityForResult().intent;
		SelectFriendsActivity select = Robolectric.buildActivity(SelectFriendsActivity.class, pickIntent).setup().get();
		ListView list = (ListView) select.findViewById(R.id.friend_member_list);
		Host.runUntil("the friends", () -> list.getChildCount() == 1);
		for (int row : rows) {
			list.performItemClick(list.getChildAt(row), row, 0);
		}
		select.findViewById(R.id.main_right_text).performClick();
		assertTrue(select.isFinishing());
		shadowOf(share).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		Host.runUntil("the grid", () -> grid().getChildCount() > 0);
		return select;
	}

	/** 未选好友时提示; 选中吴八后分享, 吴八的首页出现这台睡眠仪 */
	@Test
	public void aDeviceIsSharedWithAFriend() throws Exception {
		assertEquals("分享-爷爷的睡眠仪", ((TextView) share.findViewById(R.id.tx_TopBarTitle)).getText().toString());
		share.findViewById(R.id.main_right_text).performClick();
		assertEquals("请选择好友！", ShadowToast.getTextOfLatestToast());

		SelectFriendsActivity select = pick(0);
		assertEquals("W", ((TextView) ((ListView) select.findViewById(R.id.friend_member_list)).getChildAt(0).findViewById(R.id.catalog)).getText().toString());
		assertEquals("吴八", cell(0));
		assertEquals("添加", cell(1));
		share.findViewById(R.id.main_right_text).performClick();
		Host.runUntil("the share answer", () -> share.isFinishing());
		assertEquals("分享设备成功！", ShadowToast.getTextOfLatestToast());

		MainActivity friend = Robolectric.buildActivity(MainActivity.class, Host.login("wuba", "wb1234")).setup().get();
		Host.runUntil("the friend's home", () -> friend.findViewById(R.id.name) != null);
		assertEquals("爷爷的睡眠仪", ((TextView) friend.findViewById(R.id.name)).getText().toString());
	}

	/** 再次选择时已选的好友仍勾着; 取消勾选后没有好友可分享 */
	@Test
	public void thePickerKeepsTheChosenFriends() throws Exception {
		pick(0);
		SelectFriendsActivity again = pick();
		CheckBox box = (CheckBox) ((ListView) again.findViewById(R.id.friend_member_list)).getChildAt(0).findViewById(R.id.checkbox);
		assertTrue(box.isChecked());
		assertEquals("吴八", cell(0));

		again = pick(0);
		assertEquals("添加", cell(0));
		share.findViewById(R.id.main_right_text).performClick();
		assertEquals("请选择好友！", ShadowToast.getTextOfLatestToast());
		assertFalse(share.isFinishing());
	}
}
