package com.brivelor.ibb.server;

import static com.brivelor.ibb.server.CloudServer.z;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 好友: 好友列表 (互为好友)。
 */
class SocialApi {

	/** 用户 id -> 好友 id */
	static final Map<String, List<String>> friends = new HashMap<>();

	static void register() {
		JSONObject f = Store.seed.getJSONObject("friends");
		for (String id : f.keySet()) {
			friends.put(id, new ArrayList<>(f.getJSONArray(id).toJavaList(String.class)));
		}
		CloudServer.ENDPOINTS.put("GetFriends", SocialApi::getFriends);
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
}
