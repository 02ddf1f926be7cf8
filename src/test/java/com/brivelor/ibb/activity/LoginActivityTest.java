/*
 * Robolectric tests of logging in through Host.login, which returns the home intent on success and
 * null on failure. A success sets MyApplication.APP_USER and shows a toast; a wrong password and
 * an unknown account each show their own message; a blank password sends nothing.
 */
package com.brivelor.ibb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.brivelor.ibb.Host;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.bean.User;
import com.brivelor.ibb.db.DaoHelper;
import com.mivevel.ibb.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() {
		Host.useStandIns();
	}

	@Test
	public void rightPasswordOpensTheHome() throws Exception {
		Intent main = Host.login("zhangsan", "123456");
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("10001", MyApplication.APP_USER.getId());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// 密码不存入本地数据库, 再打开登录页时密码框里也没有它
		User saved = new DaoHelper<User>(RuntimeEnvironment.getApplication(), User.class).queryForFristRecord();
		assertNotEquals("123456", saved.getPwd());
		LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
		assertEquals("", ((EditText) again.findViewById(R.id.login_password_et)).getText().toString());
	}

	@Test
	public void wrongPasswordAndUnknownAccountShowTheirMessages() throws Exception {
		assertNull(Host.login("zhangsan", "000000"));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(Host.login("nobody", "123456"));
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyFieldsSendNothing() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_username_et)).setText("zhangsan");
		login.findViewById(R.id.login_login_bt).performClick();
		// The sleep gives any background request time to finish before Host.runUntil passes once.
		// No toast, no finish and no started activity then show that the click was ignored.
		Thread.sleep(500);
		Host.runUntil("idle", () -> true);
		assertNull(ShadowToast.getLatestToast());
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
