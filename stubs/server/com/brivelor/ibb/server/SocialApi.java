package com.brivelor.ibb.server;

import static com.brivelor.ibb.server.CloudServer.z;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 好友: 好友列表 (互为好友)、删除好友、好友请求 (发出、待验证、同意/拒绝)、推荐好友 (好友的好友)、
 * 按账号或手机通讯录查找、按手机号添加。
 * z 码按 app 调用处的判断: 1 成功; 0 失败 (用户不存在、不是好友、没有这条请求等)。
 * 新的好友请求以 socket 3200 {"ty":"9"} 通知对方, 请求被同意以 3200 {"ty":"5"} 通知发出方。
 */
class SocialApi {

	/** 用户 id -> 好友 id */
	static final Map<String, List<String>> friends = new HashMap<>();
	/** 收到请求的用户 id -> (发出请求的用户 id -> {mes, state}); state: 1 等待验证, 3 已拒绝 */
	static final Map<String, Map<String, JSONObject>> requests = new HashMap<>();

	static void register() {
		JSONObject f = Store.seed.getJSONObject("friends");
		for (String id : f.keySet()) {
			friends.put(id, new ArrayList<>(f.getJSONArray(id).toJavaList(String.class)));
		}
		for (Object o : Store.seed.getJSONArray("friendRequests")) {
			JSONObject r = (JSONObject) o;
			request(r.getString("from"), r.getString("to"), r.getString("mes"));
		}
		Map<String, CloudServer.Endpoint> m = CloudServer.ENDPOINTS;
		m.put("GetFriends", SocialApi::getFriends);
		m.put("DelFriend", SocialApi::delFriend);
		m.put("GetNotCheckAddFriends", SocialApi::getNotCheckAddFriends);
		m.put("CheckAddFriend", SocialApi::checkAddFriend);
		m.put("GetRecommendFriends", SocialApi::getRecommendFriends);
		m.put("AddFriends2", SocialApi::addFriends2);
		m.put("AddFriends", SocialApi::addFriends);
		m.put("FindFriendByAt", SocialApi::findFriendByAt);
		m.put("FindContactFriends", SocialApi::findContactFriends);
	}

	/** 好友 (Friend): uid, at, nm, ic, remark */
	static JSONObject friend(String id) {
		JSONObject a = Store.accounts.get(id);
		JSONObject f = new JSONObject(true);
		f.put("uid", id);
		f.put("at", a.getString("at"));
		f.put("nm", a.getString("na"));
		f.put("ic", a.getString("ic"));
		f.put("remark", "");
		return f;
	}

	static boolean areFriends(String a, String b) {
		List<String> ids = friends.get(a);
		return ids != null && ids.contains(b);
	}

	/** from 向 to 发出 (或重新发出) 请求, 通知 to */
	private static void request(String from, String to, String mes) {
		JSONObject r = new JSONObject(true);
		r.put("mes", mes == null ? "" : mes);
		r.put("state", "1");
		requests.computeIfAbsent(to, k -> new LinkedHashMap<>()).put(from, r);
		JSONObject notice = new JSONObject(true);
		notice.put("ty", "9");
		MessageSocket.push(to, (short) 3200, notice);
	}

	/** 待验证的好友请求 / 推荐的人 (CheckFriend): id, na, ic, mes, state */
	private static JSONObject checkFriend(String id, String mes, String state) {
		JSONObject a = Store.accounts.get(id);
		JSONObject c = new JSONObject(true);
		c.put("id", id);
		c.put("na", a.getString("na"));
		c.put("ic", a.getString("ic"));
		c.put("mes", mes);
		c.put("state", state);
		return c;
	}

	/** id: 该用户的好友列表 li */
	private static JSONObject getFriends(Map<String, String> p) {
		if (!Store.accounts.containsKey(p.get("id"))) {
			return z(0);
		}
		JSONArray li = new JSONArray();
		List<String> ids = friends.get(p.get("id"));
		if (ids != null) {
			for (String id : ids) {
				li.add(friend(id));
			}
		}
		JSONObject r = z(1);
		r.put("li", li);
		return r;
	}

	/** id, oid: 双方互相删除; 不是好友则 0 */
	private static JSONObject delFriend(Map<String, String> p) {
		String id = p.get("id");
		String oid = p.get("oid");
		if (!areFriends(id, oid)) {
			return z(0);
		}
		friends.get(id).remove(oid);
		friends.get(oid).remove(id);
		return z(1);
	}

	/** uid: 发给该用户、还在等待验证的请求 li */
	private static JSONObject getNotCheckAddFriends(Map<String, String> p) {
		String uid = p.get("uid");
		if (!Store.accounts.containsKey(uid)) {
			return z(0);
		}
		JSONArray li = new JSONArray();
		Map<String, JSONObject> rs = requests.get(uid);
		if (rs != null) {
			for (Map.Entry<String, JSONObject> e : rs.entrySet()) {
				if ("1".equals(e.getValue().getString("state"))) {
					li.add(checkFriend(e.getKey(), e.getValue().getString("mes"), "0"));
				}
			}
		}
		JSONObject r = z(1);
		r.put("li", li);
		return r;
	}

	/** id (收到请求的用户), oid (发出请求的用户), state: 2 同意 (互为好友), 3 拒绝; 没有等待验证的请求则 0 */
	private static JSONObject checkAddFriend(Map<String, String> p) {
		String id = p.get("id");
		String oid = p.get("oid");
		Map<String, JSONObject> rs = requests.get(id);
		JSONObject req = rs == null ? null : rs.get(oid);
		if (req == null || !"1".equals(req.getString("state"))) {
			return z(0);
		}
		if ("2".equals(p.get("state"))) {
			rs.remove(oid);
			if (!areFriends(id, oid)) {
				friends.computeIfAbsent(id, k -> new ArrayList<>()).add(oid);
				friends.computeIfAbsent(oid, k -> new ArrayList<>()).add(id);
			}
			JSONObject notice = new JSONObject(true);
			notice.put("ty", "5");
			MessageSocket.push(oid, (short) 3200, notice);
		} else if ("3".equals(p.get("state"))) {
			req.put("state", "3");
		} else {
			return z(0);
		}
		return z(1);
	}

	/**
	 * uid: 推荐好友的好友中还不是好友的人 li; state 为该用户发给对方的请求的状态
	 * (0 未发出, 1 等待验证, 3 已拒绝)
	 */
	private static JSONObject getRecommendFriends(Map<String, String> p) {
		String uid = p.get("uid");
		if (!Store.accounts.containsKey(uid)) {
			return z(0);
		}
		Set<String> ids = new LinkedHashSet<>();
		List<String> mine = friends.get(uid);
		if (mine != null) {
			for (String f : mine) {
				for (String ff : friends.getOrDefault(f, new ArrayList<>())) {
					if (!ff.equals(uid) && !mine.contains(ff)) {
						ids.add(ff);
					}
				}
			}
		}
		JSONArray li = new JSONArray();
		for (String id : ids) {
			Map<String, JSONObject> rs = requests.get(id);
			JSONObject req = rs == null ? null : rs.get(uid);
			li.add(checkFriend(id, "", req == null ? "0" : req.getString("state")));
		}
		JSONObject r = z(1);
		r.put("li", li);
		return r;
	}

	/** id, oid, mes: 向 oid 发出好友请求; 对方不存在、是自己或已是好友则 0 */
	private static JSONObject addFriends2(Map<String, String> p) {
		String id = p.get("id");
		String oid = p.get("oid");
		if (!Store.accounts.containsKey(id) || !Store.accounts.containsKey(oid) || id.equals(oid)
				|| areFriends(id, oid)) {
			return z(0);
		}
		request(id, oid, p.get("mes"));
		return z(1);
	}

	/**
	 * id, li (逗号分隔的手机号): 已注册的号码向其用户发出好友请求 (自己、已是好友的跳过);
	 * 未注册的号码由 app 用短信或微信邀请, 这里不记
	 */
	private static JSONObject addFriends(Map<String, String> p) {
		String id = p.get("id");
		String li = p.get("li");
		if (!Store.accounts.containsKey(id) || li == null || li.isEmpty()) {
			return z(0);
		}
		for (String ph : li.split(",")) {
			JSONObject a = ph.isEmpty() ? null : Store.accountByPhone(ph);
			if (a != null && !a.getString("id").equals(id) && !areFriends(id, a.getString("id"))) {
				request(id, a.getString("id"), "");
			}
		}
		return z(1);
	}

	/** 对方与该用户的关系: 2 已是好友, 1 可加为好友 */
	private static String relation(String id, String oid) {
		return areFriends(id, oid) ? "2" : "1";
	}

	/** id, at: 该账号的用户 oid, at, nm, ic, ph 及关系 st; 没有则 0 */
	private static JSONObject findFriendByAt(Map<String, String> p) {
		JSONObject a = Store.accountByAt(p.get("at"));
		if (a == null || !Store.accounts.containsKey(p.get("id"))) {
			return z(0);
		}
		JSONObject r = z(1);
		r.put("oid", a.getString("id"));
		r.put("at", a.getString("at"));
		r.put("nm", a.getString("na"));
		r.put("ic", a.getString("ic"));
		r.put("ph", a.getString("ph"));
		r.put("st", relation(p.get("id"), a.getString("id")));
		return r;
	}

	/**
	 * id, phones (逗号分隔), names: 每个号码一项 li {phone, s, oid, at, nm, ic};
	 * s: 0 未注册 (邀请), 1 可加为好友, 2 已是好友; 自己的号码不列出
	 */
	private static JSONObject findContactFriends(Map<String, String> p) {
		String id = p.get("id");
		String phones = p.get("phones");
		if (!Store.accounts.containsKey(id) || phones == null || phones.isEmpty()) {
			return z(0);
		}
		JSONArray li = new JSONArray();
		for (String ph : phones.split(",")) {
			JSONObject a = ph.isEmpty() ? null : Store.accountByPhone(ph);
			if (a != null && a.getString("id").equals(id)) {
				continue;
			}
			JSONObject c = new JSONObject(true);
			c.put("phone", ph);
			c.put("s", a == null ? 0 : Integer.parseInt(relation(id, a.getString("id"))));
			c.put("oid", a == null ? "" : a.getString("id"));
			c.put("at", a == null ? "" : a.getString("at"));
			c.put("nm", a == null ? "" : a.getString("na"));
			c.put("ic", a == null ? "" : a.getString("ic"));
			li.add(c);
		}
		JSONObject r = z(1);
		r.put("li", li);
		return r;
	}
}
