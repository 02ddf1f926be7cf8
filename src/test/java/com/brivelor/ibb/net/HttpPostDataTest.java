/*
 * Posts a login form through HttpPostData's asynchronous upload and checks the JSON reply: the
 * right password returns the user record with z equal to 1, and a wrong one returns z equal to 10.
 * The login helper turns the callback into a blocking wait through a one-slot queue, so each test
 * reads the answer on its own thread.
 */
package com.brivelor.ibb.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brivelor.ibb.Config;
import com.brivelor.ibb.Host;
import com.brivelor.ibb.tools.ParamsUtils;
import com.brivelor.ibb.tools.encrypt.MD5;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpPostDataTest {

	@Before
	public void setUp() {
		Host.useStandIns();
	}

	/** 同 LoginActivity: at、pwd (MD5)、aty、dty 以表单提交到 Login */
	private JSONObject login(String at, String password) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("at", at);
		// Only the MD5 encoding of the password goes into the form.
		params.put("pwd", new MD5().encode(password));
		params.put("aty", "1");
		params.put("dty", "2");
		// Holds the callback's answer; either callback puts its text here, and poll below takes
		// it.
		final BlockingQueue<String> result = new ArrayBlockingQueue<String>(1);
		HttpPostData.getInstance().asyncUploadStr(Config.host_login, ParamsUtils.toPostStr(params),
				new HttpRequestResultCallback() {
					public void requestSuccess(String urlStr, String resultMsg) {
						result.add(resultMsg);
					}

					public void requestFail(String urlStr, int errorCode, int resCode, String errorMsg) {
						// A failure becomes text that does not start with '{', so the assertion
						// below fails and shows the error codes as its message.
						result.add("fail " + errorCode + " " + resCode + " " + errorMsg);
					}
				});
		// Blocks the test thread for at most 10 seconds while waiting for either callback.
		String answer = result.poll(10, TimeUnit.SECONDS);
		assertTrue(answer, answer.startsWith("{"));
		return new JSONObject(answer);
	}

	@Test
	public void loginWithRightPasswordGivesTheUser() throws Exception {
		JSONObject user = login("zhangsan", "123456");
		// A z of 1 marks a successful login, and the reply carries the account's id and na fields.
		assertEquals(1, user.getInt("z"));
		assertEquals("10001", user.getString("id"));
		assertEquals("张三", user.getString("na"));
	}

	@Test
	public void loginWithWrongPasswordGivesZ10() throws Exception {
		assertEquals(10, login("zhangsan", "654321").getInt("z"));
	}
}
