package com.brivelor.ibb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.EditText;

import com.brivelor.ibb.Host;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.server.Store;
import com.mivevel.ibb.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 修改昵称、密码、绑定手机 (账号 zhaoliu、qianqi 只在这里使用), 下次登录时可见 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

	@Before
	public void setUp() throws Exception {
		Host.useStandIns();
		ShadowToast.reset();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void nameAndPhoneChangesShowAtTheNextLogin() throws Exception {
		assertNotNull(Host.login("zhaoliu", "zl1234"));
		final SettingNameActivity name = Robolectric.setupActivity(SettingNameActivity.class);
		type(name, R.id.editAccount, "赵小六");
		name.findViewById(R.id.modifyAccount).performClick();
		Host.runUntil("the name change", () -> name.isFinishing());

		final SettingPhoneActivity phone = Robolectric.setupActivity(SettingPhoneActivity.class);
		type(phone, R.id.phoneNumber, "13900000044");
		phone.findViewById(R.id.tv_authCode).performClick();
		Host.runUntil("the captcha", () -> Store.captcha("13900000044") != null);
		type(phone, R.id.et_authCode, Store.captcha("13900000044"));
		phone.findViewById(R.id.binderNumber).performClick();
		Host.runUntil("the binding", () -> phone.isFinishing());

		assertNotNull(Host.login("zhaoliu", "zl1234"));
		assertEquals("赵小六", MyApplication.APP_USER.getNa());
		assertEquals("13900000044", MyApplication.APP_USER.getPh());
	}

	@Test
	public void passwordChangeNeedsTheOldPassword() throws Exception {
		assertNotNull(Host.login("qianqi", "qq1234"));
		final SettingPasswordActivity password = Robolectric.setupActivity(SettingPasswordActivity.class);
		type(password, R.id.password, "wrong1");
		type(password, R.id.newPassword, "qq5678");
		type(password, R.id.confirmPassword, "qq5678");
		password.findViewById(R.id.modifyPassword).performClick();
		Host.runUntil("the refusal", () -> "Change password failed!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(password.isFinishing());

		type(password, R.id.password, "qq1234");
		type(password, R.id.newPassword, "qq5678");
		type(password, R.id.confirmPassword, "qq5678");
		password.findViewById(R.id.modifyPassword).performClick();
		Host.runUntil("the change", () -> password.isFinishing());

		assertNull(Host.login("qianqi", "qq1234"));
		assertNotNull(Host.login("qianqi", "qq5678"));
	}
}
