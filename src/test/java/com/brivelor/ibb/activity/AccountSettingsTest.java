/*
 * Drives the account settings screens end to end against the local CloudServer. settings() logs
 * in, switches the home to the collect tab and taps its top-right icon, then builds
 * SettingActivity from the intent that tap recorded. row() taps one settings row, checks which
 * screen it starts and builds that screen. The tests type into those screens and wait until the
 * screens finish or show a toast. They confirm the results by logging in again, reading
 * MyApplication.APP_USER or trying the old and new passwords.
 */
package com.brivelor.ibb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.brivelor.ibb.Host;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.fragment.CollectFragment;
import com.brivelor.ibb.server.Store;
import com.mivevel.ibb.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** 首页收藏页签的账号设置: 修改昵称、密码、绑定手机 (账号 zhaoliu、qianqi 只在这里使用), 下次登录时可见 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

	@Before
	public void setUp() throws Exception {
		// Config must point at the local server before any screen sends a request.
		Host.useStandIns();
		ShadowToast.reset();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** 登录进首页, 从收藏页签右上角的设置图标打开账号设置 */
	private static ActivityController<SettingActivity> settings(String account, String password) throws Exception {
		MainActivity main = Host.home(Host.login(account, password));
		main.findViewById(R.id.tab_five).performClick();
		// Fragment transactions commit asynchronously, so the looper is drained until the collect
		// tab is in place before its icon is pressed.
		Host.runUntil("the collect tab", () -> main.getSupportFragmentManager()
				.findFragmentById(R.id.mian_layout) instanceof CollectFragment);
		main.findViewById(R.id.main_right_icon).performClick();
		// Robolectric only records the started intent, so the activity is built from that intent
		// to reproduce the launch.
		return Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	/** 点账号设置的一行, 打开它启动的页面 */
	private static <T extends Activity> T row(SettingActivity settings, int id, Class<T> screen) {
		settings.findViewById(id).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		// Fails at once if a row opens a screen other than the one expected.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void nameAndPhoneChangesShowAtTheNextLogin() throws Exception {
		ActivityController<SettingActivity> settings = settings("zhaoliu", "zl1234");
		assertEquals("zhaoliu", ((TextView) settings.get().findViewById(R.id.account)).getText().toString());
		final SettingNameActivity name = row(settings.get(), R.id.name_layout, SettingNameActivity.class);
		type(name, R.id.editAccount, "赵小六");
		name.findViewById(R.id.modifyAccount).performClick();
		// The next row is opened only after the name screen has finished.
		Host.runUntil("the name change", () -> name.isFinishing());

		final SettingPhoneActivity phone = row(settings.get(), R.id.phone_layout, SettingPhoneActivity.class);
		type(phone, R.id.phoneNumber, "13900000044");
		phone.findViewById(R.id.tv_authCode).performClick();
		// Store.captcha returns the code saved for this number and stays null until the app's
		// request arrives, so the test waits and then types that same code.
		Host.runUntil("the captcha", () -> Store.captcha("13900000044") != null);
		type(phone, R.id.et_authCode, Store.captcha("13900000044"));
		phone.findViewById(R.id.binderNumber).performClick();
		Host.runUntil("the binding", () -> phone.isFinishing());
		// The bound number is checked only after the settings screen has gone through pause and
		// resume.
		settings.pause().resume();
		assertEquals("13900000044", ((TextView) settings.get().findViewById(R.id.phone)).getText().toString());

		// A fresh login refills APP_USER, so the name and phone asserted below are the values kept
		// for the account.
		assertNotNull(Host.login("zhaoliu", "zl1234"));
		assertEquals("赵小六", MyApplication.APP_USER.getNa());
		assertEquals("13900000044", MyApplication.APP_USER.getPh());
	}

	@Test
	public void passwordChangeNeedsTheOldPassword() throws Exception {
		final SettingPasswordActivity password = row(settings("qianqi", "qq1234").get(), R.id.password_layout,
				SettingPasswordActivity.class);
		type(password, R.id.password, "wrong1");
		type(password, R.id.newPassword, "qq5678");
		type(password, R.id.confirmPassword, "qq5678");
		password.findViewById(R.id.modifyPassword).performClick();
		// The wrong old password must produce this toast and leave the screen open for another
		// try.
		Host.runUntil("the refusal", () -> "Change password failed!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(password.isFinishing());

		type(password, R.id.password, "qq1234");
		type(password, R.id.newPassword, "qq5678");
		type(password, R.id.confirmPassword, "qq5678");
		password.findViewById(R.id.modifyPassword).performClick();
		Host.runUntil("the change", () -> password.isFinishing());

		// After the change, the old password gets no MainActivity intent and the new password gets
		// one.
		assertNull(Host.login("qianqi", "qq1234"));
		assertNotNull(Host.login("qianqi", "qq5678"));
	}
}
