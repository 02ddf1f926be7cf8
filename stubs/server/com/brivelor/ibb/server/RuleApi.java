package com.brivelor.ibb.server;

import static com.brivelor.ibb.server.CloudServer.z;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 通知规则: 条件、行为、事件数据 (种子 "rules"), 用户自定义规则 (按用户和设备保存)
 */
class RuleApi {

	/** 条件 (时间范围)、行为 (呼叫/心率/呼吸/离床/处理呼叫)、事件 (APP 推送): {id, typ, da1..da4, val, tm, des} */
	static JSONArray conditions, actions, responds;
	/** 用户自定义规则: id -> {id, uid, seq (设备 did), cid, aid, ruid, rid, cYN, aYN} */
	static final Map<String, JSONObject> defined = new LinkedHashMap<>();
	static int lastId;

	static void register() {
		JSONObject seed = Store.seed.getJSONObject("rules");
		conditions = seed.getJSONArray("condition");
		actions = seed.getJSONArray("action");
		responds = seed.getJSONArray("respond");
		Map<String, CloudServer.Endpoint> m = CloudServer.ENDPOINTS;
		m.put("GetConditionData", p -> since(conditions, p));
		m.put("GetActionData", p -> since(actions, p));
		m.put("GetRespondData", p -> since(responds, p));
		m.put("GetUserDefined", RuleApi::getUserDefined);
		m.put("SetUserDefined", RuleApi::setUserDefined);
		m.put("UpdateUserDefined", RuleApi::updateUserDefined);
		m.put("DeleteUserDefined", RuleApi::deleteUserDefined);
	}

	/** tm: app 已有数据的最后更新时间; 回复之后更新的记录 */
	private static JSONObject since(JSONArray table, Map<String, String> p) {
		long tm = p.get("tm") == null ? 0 : Long.parseLong(p.get("tm"));
		JSONArray li = new JSONArray();
		for (Object o : table) {
			if (((JSONObject) o).getLongValue("tm") > tm) {
				li.add(o);
			}
		}
		JSONObject r = z(1);
		r.put("Li", li);
		return r;
	}

	/** uid, seq: 该用户为该设备设置的规则 */
	private static JSONObject getUserDefined(Map<String, String> p) {
		if (!Store.accounts.containsKey(p.get("uid"))) {
			return z(0);
		}
		JSONArray li = new JSONArray();
		for (JSONObject d : defined.values()) {
			if (d.getString("uid").equals(p.get("uid")) && d.getString("seq").equals(p.get("seq"))) {
				li.add(d);
			}
		}
		JSONObject r = z(1);
		r.put("Li", li);
		return r;
	}

	/** uid, seq, cid, aid, ruid, rid, aYN, cYN: 新增规则, 设备须是该用户关注的 */
	private static JSONObject setUserDefined(Map<String, String> p) {
		if (!Store.following(p.get("uid"), p.get("seq")) || !valid(p)) {
			return z(0);
		}
		JSONObject d = new JSONObject(true);
		d.put("id", String.valueOf(++lastId));
		d.put("uid", p.get("uid"));
		d.put("seq", p.get("seq"));
		put(d, p);
		defined.put(d.getString("id"), d);
		JSONObject r = z(1);
		r.put("id", d.getString("id"));
		return r;
	}

	/** uid, id, cid, aid, ruid, rid, aYN, cYN: 修改该用户的一条规则 */
	private static JSONObject updateUserDefined(Map<String, String> p) {
		JSONObject d = defined.get(p.get("id"));
		if (d == null || !d.getString("uid").equals(p.get("uid")) || !valid(p)) {
			return z(0);
		}
		put(d, p);
		return z(1);
	}

	/** uid, id (逗号分隔): 删除该用户的这些规则 */
	private static JSONObject deleteUserDefined(Map<String, String> p) {
		List<String> ids = Arrays.asList(String.valueOf(p.get("id")).split(","));
		int n = 0;
		for (Iterator<JSONObject> it = defined.values().iterator(); it.hasNext(); ) {
			JSONObject d = it.next();
			if (ids.contains(d.getString("id")) && d.getString("uid").equals(p.get("uid"))) {
				it.remove();
				n++;
			}
		}
		return z(n > 0 ? 1 : 0);
	}

	/** 条件、行为、事件须是已有的记录 */
	private static boolean valid(Map<String, String> p) {
		return has(conditions, p.get("cid")) && has(actions, p.get("aid")) && has(responds, p.get("rid"));
	}

	private static boolean has(JSONArray table, String id) {
		for (Object o : table) {
			if (((JSONObject) o).getString("id").equals(id)) {
				return true;
			}
		}
		return false;
	}

	private static void put(JSONObject d, Map<String, String> p) {
		for (String k : new String[] { "cid", "aid", "ruid", "rid" }) {
			d.put(k, p.get(k));
		}
		d.put("cYN", Integer.parseInt(p.get("cYN")));
		d.put("aYN", Integer.parseInt(p.get("aYN")));
	}
}
