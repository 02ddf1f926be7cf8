/*
 * Drives the registration screen under Robolectric. Each test types into its EditText fields,
 * clicks its buttons and waits with Host.runUntil for a toast, the account notice text or the
 * activity finishing. setUp calls Host.useStandIns before the activity is built, so the screen's
 * requests go through Host's setup. The captcha a test types is read back from Store for the same
 * phone it requested.
 */
package com.brivelor.ibb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.TextView;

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
public class RegisterActivityTest {
	private RegisterActivity register;

	@Before
	public void setUp() {
		Host.useStandIns();
		register = Robolectric.setupActivity(RegisterActivity.class);
	}

	private void type(int id, String text) {
		((EditText) register.findViewById(id)).setText(text);
	}

	/**
	 * Requests a captcha and waits for the sent toast. Clearing the recorded toasts afterwards
	 * keeps a later check of the latest toast from matching this one.
	 */
	private void getCaptcha(String phone) throws Exception {
		type(R.id.register_phone_et, phone);
		register.findViewById(R.id.register_get_cerification_code_bt).performClick();
		Host.runUntil("the captcha", () -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	/** 输入账号时检查是否已注册 */
	@Test
	public void typingAnAccountChecksWhetherItIsTaken() throws Exception {
		final TextView notice = (TextView) register.findViewById(R.id.register_account_notice_tx);
		type(R.id.register_account_et, "zhangsan");
		// The notice is filled asynchronously, so the test polls it instead of reading it right
		// after typing. The second account must flip the same notice to the available text.
		Host.runUntil("the check", () -> "该账号已被注册".equals(notice.getText().toString()));
		type(R.id.register_account_et, "zhaoliu88");
		Host.runUntil("the check", () -> "该账号可以使用".equals(notice.getText().toString()));
	}

	/** 验证码、注册, 然后新账号可以登录 */
	@Test
	public void registeredAccountCanLogIn() throws Exception {
		getCaptcha("13900000011");
		type(R.id.register_account_et, "sunqi01");
		type(R.id.register_password_et, "qwerty1");
		type(R.id.register_confirm_password_et, "qwerty1");
		// Store.captcha returns the code issued by the getCaptcha call above, so the phone passed
		// here must match that call.
		type(R.id.register_cerification_code_et, Store.captcha("13900000011"));
		register.findViewById(R.id.register_register_bt).performClick();
		Host.runUntil("the registration", () -> register.isFinishing());
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());

		assertNotNull(Host.login("sunqi01", "qwerty1"));
	}

	/** 验证码错误、手机号已注册 */
	@Test
	public void wrongCaptchaAndRegisteredPhoneAreRefused() throws Exception {
		getCaptcha("13900000012");
		type(R.id.register_account_et, "zhouba01");
		type(R.id.register_password_et, "qwerty1");
		type(R.id.register_confirm_password_et, "qwerty1");
		// Always types a code different from the issued one: 111111 if the issued code is 000000,
		// otherwise 000000.
		type(R.id.register_cerification_code_et, "000000".equals(Store.captcha("13900000012")) ? "111111" : "000000");
		register.findViewById(R.id.register_register_bt).performClick();
		Host.runUntil("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

		// Only the phone changes, and the other fields keep what was typed above. This refusal
		// must therefore be the one for a registered phone.
		type(R.id.register_phone_et, "13800000001");
		register.findViewById(R.id.register_register_bt).performClick();
		Host.runUntil("the refusal", () -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		// Neither refusal closes the screen.
		assertFalse(register.isFinishing());
	}
}
