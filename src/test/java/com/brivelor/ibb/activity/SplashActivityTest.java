/*
 * Starts SplashActivity under Robolectric in two ways: with no extras, where it shows a refusal
 * toast and finishes after a delay without starting anything, and with an account and an
 * MD5-encoded password, where it logs in and starts MainActivity. The second test then builds that
 * MainActivity from the started intent and waits for the account's devices to fill its pager and
 * Data.mTabDiscoverListBeans.
 */
package com.brivelor.ibb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.brivelor.ibb.Host;
import com.brivelor.ibb.datas.Data;
import com.brivelor.ibb.tools.encrypt.MD5;
import com.mivevel.ibb.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Before
	public void setUp() {
		Host.useStandIns();
	}

	/** 单独启动: 启动检查不通过且没有账号, 提示后退出 */
	@Test
	public void startedBareIsRefusedAndExits() throws Exception {
		final SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		Host.runUntil("the refusal", () -> ShadowToast.getLatestToast() != null);
		assertEquals("对不起，本应用只能和示例APP配套使用，无法单独启动", ShadowToast.getTextOfLatestToast());
		// The activity finishes on a delay, so the main looper is advanced by three seconds before
		// checking isFinishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	/** 由配套 APP 带账号启动: 登录后进入首页的发现页, 显示该账号关注的设备 */
	@Test
	public void startedWithAnAccountOpensTheHomeWithItsDevices() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
		intent.putExtra("useraccount", "zhangsan");
		// The password extra is the MD5 encoding of the plain password, not the plain text.
		intent.putExtra("userpass", new MD5().encode("123456"));
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
		// A one-element array lets the lambda keep the intent; getNextStartedActivity removes it
		// from the queue, so it must be captured on the same call that finds it.
		final Intent[] next = new Intent[1];
		Host.runUntil("MainActivity to open", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
		final ViewPager pages = (ViewPager) main.findViewById(R.id.id_vp);
		// Four pages means all four followed devices are loaded; index 1 is then checked by name.
		Host.runUntil("the devices", () -> pages.getAdapter().getCount() == 4);
		assertEquals("客厅呼叫器", Data.mTabDiscoverListBeans.get(1).getNm());
	}
}
