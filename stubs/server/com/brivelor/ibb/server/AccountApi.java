package com.brivelor.ibb.server;

import static com.brivelor.ibb.server.CloudServer.z;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * 账号相关接口: 登录、注册、验证码、找回/修改密码、绑定手机、修改资料、百度推送通道、最新版本。
 * z 码按 app 调用处的判断: 1 成功; 0 账号不存在 (或其他失败); 10 密码错误; 13 验证码错误; 15 手机号已注册。
 */
class AccountApi {

	static void register() {
		Map<String, CloudServer.Endpoint> m = CloudServer.ENDPOINTS;
		m.put("Login", AccountApi::login);
		m.put("IsRegister", p -> z(Store.accountByAt(p.get("at")) != null ? 1 : 0));
		m.put("Register", AccountApi::register);
		m.put("GetCaptcha", AccountApi::getCaptcha);
		m.put("ResetPwd", AccountApi::resetPwd);
		m.put("AlterPwd", AccountApi::alterPwd);
		m.put("BindPhone", AccountApi::bindPhone);
		m.put("SetUserInfo", AccountApi::setUserInfo);
		m.put("SetBaiduUserChannel", AccountApi::setBaiduUserChannel);
		m.put("DelBaiduUserChannel", p -> {
			Store.channels.remove(p.get("id"));
			return z(1);
		});
		m.put("GetAppLastInfo", AccountApi::getAppLastInfo);
	}

	/** at, pwd (MD5: LoginActivity 发送密码的 MD5, 配套 APP 启动时传入的 userpass 也是 MD5) */
	private static JSONObject login(Map<String, String> p) {
		JSONObject a = Store.accountByAt(p.get("at"));
		if (a == null) {
			return z(0);
		}
		if (!a.getString("pwd").equals(p.get("pwd"))) {
			return z(10);
		}
		JSONObject user = z(1);
		user.putAll(a);
		return user;
	}

	/** at, pwd (MD5), 可选 ph + ca (验证码) */
	private static JSONObject register(Map<String, String> p) {
		if (Store.accountByAt(p.get("at")) != null) {
			return z(0);
		}
		String ph = p.get("ph");
		if (ph != null) {
			if (Store.accountByPhone(ph) != null) {
				return z(15);
			}
			if (!Store.takeCaptcha(ph, p.get("ca"))) {
				return z(13);
			}
		}
		JSONObject a = new JSONObject(true);
		a.put("id", Store.newAccountId());
		a.put("at", p.get("at"));
		a.put("na", p.get("at"));
		a.put("pwd", p.get("pwd"));
		a.put("ic", "");
		a.put("ph", ph != null ? ph : "");
		Store.accounts.put(a.getString("id"), a);
		return z(1);
	}

	/** ph (绑定手机时还有 id): 生成验证码并"发送" */
	private static JSONObject getCaptcha(Map<String, String> p) {
		String ph = p.get("ph");
		if (ph == null || ph.isEmpty()) {
			return z(0);
		}
		Store.newCaptcha(ph);
		return z(1);
	}

	/** ph, cp (验证码), pwd (MD5) */
	private static JSONObject resetPwd(Map<String, String> p) {
		if (!Store.takeCaptcha(p.get("ph"), p.get("cp"))) {
			return z(13);
		}
		JSONObject a = Store.accountByPhone(p.get("ph"));
		if (a == null) {
			return z(0);
		}
		a.put("pwd", p.get("pwd"));
		return z(1);
	}

	/** id, opwd, npwd (均为 MD5) */
	private static JSONObject alterPwd(Map<String, String> p) {
		JSONObject a = Store.accounts.get(p.get("id"));
		if (a == null) {
			return z(0);
		}
		if (!a.getString("pwd").equals(p.get("opwd"))) {
			return z(10);
		}
		a.put("pwd", p.get("npwd"));
		return z(1);
	}

	/** id, ph, cp (验证码) */
	private static JSONObject bindPhone(Map<String, String> p) {
		JSONObject a = Store.accounts.get(p.get("id"));
		if (a == null) {
			return z(0);
		}
		JSONObject other = Store.accountByPhone(p.get("ph"));
		if (other != null && other != a) {
			return z(15);
		}
		if (!Store.takeCaptcha(p.get("ph"), p.get("cp"))) {
			return z(13);
		}
		a.put("ph", p.get("ph"));
		return z(1);
	}

	/** id, at, nm (昵称), ic (个人卡片, 空则不改) */
	private static JSONObject setUserInfo(Map<String, String> p) {
		JSONObject a = Store.accounts.get(p.get("id"));
		if (a == null) {
			return z(0);
		}
		a.put("na", p.get("nm"));
		String ic = p.get("ic");
		if (ic != null && !ic.isEmpty()) {
			a.put("ic", ic);
		}
		return z(1);
	}

	/** id (用户), uid / cid (百度推送的 userId / channelId) */
	private static JSONObject setBaiduUserChannel(Map<String, String> p) {
		if (!Store.accounts.containsKey(p.get("id"))) {
			return z(0);
		}
		JSONObject c = new JSONObject(true);
		c.put("uid", p.get("uid"));
		c.put("cid", p.get("cid"));
		Store.channels.put(p.get("id"), c);
		return z(1);
	}

	/** type=android: 最新版本号 ver、说明 des、安装包地址 url (由本服务的 /files/ 提供) */
	private static JSONObject getAppLastInfo(Map<String, String> p) {
		JSONObject r = z(1);
		r.put("ver", Store.app.getString("ver"));
		r.put("des", Store.app.getString("des"));
		r.put("url", CloudServer.fileUrl(Store.app.getString("apk")));
		return r;
	}
}
