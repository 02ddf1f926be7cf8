/*
 * Exercises the password-reset screen, which uses the same view ids as the registration layout.
 * The first test requests a captcha, types matching new passwords and the issued code, then checks
 * through Host.login that the old password fails and the new one works. The second test shows that
 * mismatched passwords are caught on the click itself.
 */
package com.brivelor.ibb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.brivelor.ibb.Host;
import com.brivelor.ibb.server.Store;
import com.mivevel.ibb.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {
	private ResetPasswordActivity reset;

	@Before
	public void setUp() {
		Host.useStandIns();
		reset = Robolectric.setupActivity(ResetPasswordActivity.class);
	}

	private void type(int id, String text) {
		((EditText) reset.findViewById(id)).setText(text);
	}

	/** 验证码、新密码; 旧密码不能再登录, 新密码可以 */
	@Test
	public void newPasswordReplacesTheOldOne() throws Exception {
		type(R.id.register_phone_et, "13800000003");
		reset.findViewById(R.id.register_get_cerification_code_bt).performClick();
		Host.runUntil("the captcha", () -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		type(R.id.register_password_et, "newpass2");
		type(R.id.register_confirm_password_et, "newpass2");
		// The code is looked up for the same phone the captcha was requested for above.
		type(R.id.register_cerification_code_et, Store.captcha("13800000003"));
		reset.findViewById(R.id.register_register_bt).performClick();
		Host.runUntil("the reset", () -> reset.isFinishing());
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());

		// A null login means the old password is no longer accepted for the account the test
		// expects to own this phone.
		assertNull(Host.login("wangwu", "888888"));
		assertNotNull(Host.login("wangwu", "newpass2"));
	}

	/** 两次密码不一致时不提交 */
	@Test
	public void differentPasswordsAreNotSent() throws Exception {
		type(R.id.register_phone_et, "13800000003");
		type(R.id.register_password_et, "newpass2");
		type(R.id.register_confirm_password_et, "newpass3");
		type(R.id.register_cerification_code_et, "123456");
		reset.findViewById(R.id.register_register_bt).performClick();
		// There is no runUntil before this assertion, so the mismatch toast must already be shown
		// when the click returns, before anything is sent.
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
	}
}
