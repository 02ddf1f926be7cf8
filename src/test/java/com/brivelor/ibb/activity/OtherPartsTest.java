/*
 * Robolectric checks of parts outside the device flows: the welcome pager and its enter button,
 * TestActivity, the home-key broadcast, the activity list MyApplication keeps,
 * MainActivity.MyService's floating view, and the server address dialog from DialogFactory. Each
 * test builds its component directly and asserts on visible state, started intents or static
 * fields.
 */
package com.brivelor.ibb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivelor.ibb.Config;
import com.brivelor.ibb.Host;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.activity.welcomeLayout.WelcomeActivity;
import com.brivelor.ibb.dialog.DialogFactory;
import com.brivelor.ibb.server.CloudServer;
import com.mivevel.ibb.R;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 欢迎页、测试页、Home 键监听、CPU 浮窗服务、配置服务器地址的对话框 */
@RunWith(RobolectricTestRunner.class)
public class OtherPartsTest {

	@Before
	public void setUp() {
		Host.useStandIns();
	}

	@Test
	public void welcomePagesLeadToTheSplash() {
		WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
		ViewPager pages = (ViewPager) welcome.findViewById(R.id.viewpager);
		// The enter button stays GONE until the last page. Clicking it there starts SplashActivity
		// and finishes the welcome screen.
		assertEquals(View.GONE, welcome.findViewById(R.id.enter).getVisibility());
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		welcome.findViewById(R.id.enter).performClick();
		assertEquals(SplashActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void testScreenOpens() {
		assertFalse(Robolectric.setupActivity(TestActivity.class).isFinishing());
	}

	/** 魅族手机上在本应用内按 Home 键退出应用 */
	@Test
	public void homeKeyOnMeizuExitsTheApp() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, Host.login("zhangsan", "123456")).setup().get();
		// The shadow ActivityManager reports one task whose top activity is MainActivity, so the
		// app counts as in front when the close-system-dialogs broadcast with reason homekey
		// arrives.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, MainActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		Intent home = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");

		app.sendBroadcast(home);
		Host.runUntil("the broadcast", () -> true);
		// With the default manufacturer, the broadcast leaves the home open.
		assertFalse(main.isFinishing());

		// Build.MANUFACTURER is a static final field, so it is changed through ReflectionHelpers.
		// The same broadcast must then finish the home.
		ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Meizu");
		app.sendBroadcast(home);
		Host.runUntil("the exit", () -> main.isFinishing());
	}

	/** 关闭了的界面不再留在应用的界面列表里 (可被回收) */
	@Test
	public void closedScreenIsNotKeptByTheApp() {
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
		welcome.pause().stop().destroy();
		// activityList is MyApplication's private list. After the welcome screen is destroyed, the
		// list must no longer hold it.
		List<Activity> kept = ReflectionHelpers.getField(MyApplication.getInstance(), "activityList");
		assertFalse(kept.contains(welcome.get()));
	}

	@Test
	public void costServiceShowsItsFloatingView() {
		MainActivity.MyService service = Robolectric.buildService(MainActivity.MyService.class).create().get();
		// Creating the service is enough to show the floating view; isShowing is read straight
		// from its cpuCoastView.
		assertTrue(service.cpuCoastView.isShowing);
	}

	/** 配置服务器地址的对话框: 端口空着按确定, 不改设置, 对话框留着 */
	@Test
	public void serverDialogKeepsTheSettingsWithoutAPort() {
		Dialog dialog = DialogFactory.createDialogForConfigServerIpPort(Robolectric.setupActivity(TestActivity.class));
		dialog.show();
		// The form's children are used by index: the host goes in child 0, text goes in child 2,
		// and child 3 is clicked to confirm. Child 1 stays empty, and the expected toast treats it
		// as the port.
		ViewGroup form = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		((TextView) form.getChildAt(0)).setText("192.168.1.5");
		((TextView) form.getChildAt(2)).setText("app");
		form.getChildAt(3).performClick();
		assertEquals("端口须为数字", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		// Config.socket_host must still equal CloudServer.HOST, so the refused form changes no
		// setting.
		assertEquals(CloudServer.HOST, Config.socket_host);
	}
}
