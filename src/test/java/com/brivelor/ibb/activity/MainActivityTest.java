/*
 * Robolectric tests of MainActivity's tabs after a login. setUp builds the home from Host.login's
 * intent, and showing checks which fragment class fills the mian_layout container. The tests
 * switch between the discover, history and collect tabs, recreate the activity as a rotation
 * would, and close a second home before its device list arrives.
 */
package com.brivelor.ibb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivelor.ibb.Host;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.fragment.CollectFragment;
import com.brivelor.ibb.fragment.DiscoverFragment;
import com.brivelor.ibb.fragment.SettingFragment;
import com.mivevel.ibb.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		Host.useStandIns();
		main = Robolectric.buildActivity(MainActivity.class, Host.login("zhangsan", "123456")).setup().get();
	}

	private boolean showing(Class<?> fragment) {
		// The fragment in mian_layout reveals which tab is open; isInstance is false for null, so
		// a missing fragment counts as not showing.
		return fragment.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.mian_layout));
	}

	/** 三个标签切换; 发现页每台设备一页, 历史页按设备翻页, 收藏页的网格列出设备 (及其电量) */
	@Test
	public void theTabsShowTheAccountsDevices() throws Exception {
		final ViewPager discover = (ViewPager) main.findViewById(R.id.id_vp);
		// The account has four devices, so the discover pager, the history pager and the collect
		// grid each hold four entries.
		Host.runUntil("the Discover pages", () -> discover.getAdapter().getCount() == 4);

		main.findViewById(R.id.tab_three).performClick();
		Host.runUntil("the History tab", () -> showing(SettingFragment.class));
		ViewPager history = (ViewPager) main.findViewById(R.id.viewpager);
		assertEquals(4, history.getAdapter().getCount());
		assertEquals("语音管家", ((TextView) history.findViewWithTag(0)).getText().toString());

		main.findViewById(R.id.tab_five).performClick();
		Host.runUntil("the Collect tab", () -> showing(CollectFragment.class));
		final GridView grid = (GridView) main.findViewById(R.id.list_grid);
		Host.runUntil("the grid", () -> grid.getChildCount() == 4);
		assertEquals("门口摄像头", ((TextView) grid.getChildAt(3).findViewById(R.id.imgText)).getText().toString());
		// 回收的格子: 有电量的设备的格子再显示没有电量的摄像头时, 不留电量图标
		View recycled = grid.getAdapter().getView(0, null, grid);
		assertNotNull(((ImageView) recycled.findViewById(R.id.electric_icon)).getDrawable());
		grid.getAdapter().getView(3, recycled, grid);
		assertNull(((ImageView) recycled.findViewById(R.id.electric_icon)).getDrawable());

		main.findViewById(R.id.tab_two).performClick();
		Host.runUntil("the Discover tab", () -> showing(DiscoverFragment.class));
		assertTrue(main.findViewById(R.id.id_vp).isShown());
	}

	/** 转屏 (系统重建首页): 不崩溃, 重建的首页照样显示这个账号的设备 */
	@Test
	public void theHomeSurvivesARotation() throws Exception {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
				Host.login("zhangsan", "123456")).setup();
		Host.runUntil("the Discover pages", () -> ((ViewPager) home.get().findViewById(R.id.id_vp)).getAdapter().getCount() == 4);
		// recreate destroys the activity and builds a new one from its saved state, as a
		// configuration change does. The same wait must then pass on the new instance from
		// home.get().
		home.recreate();
		Host.runUntil("the Discover pages again", () -> ((ViewPager) home.get().findViewById(R.id.id_vp)).getAdapter().getCount() == 4);
	}

	/** 刚点开发现页就关掉首页: 之后到的设备列表不再更新已销毁的发现页 */
	@Test
	public void theHomeClosedBeforeItsDevicesArrive() throws Exception {
		// Waits until the first home's fragment has loaded its private mDatas, then builds a
		// second home whose currentItem extra is 3.
		Host.runUntil("the first home's devices", () -> ReflectionHelpers.getField(
				main.getSupportFragmentManager().findFragmentById(R.id.mian_layout), "mDatas") != null);
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
				Host.login("zhangsan", "123456").putExtra("currentItem", 3)).setup();
		// share_devices is emptied so that the wait can see the device list arrive. The home is
		// destroyed just after the discover tab is opened, and the final idle runs the callbacks
		// still queued for the destroyed fragment, which must not throw.
		MyApplication.share_devices.clear();
		home.get().findViewById(R.id.tab_two).performClick();
		home.get().getSupportFragmentManager().executePendingTransactions();
		home.pause().stop().destroy();
		Host.runUntil("the devices", () -> !MyApplication.share_devices.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
