package com.brivelor.ibb.server;

import static com.brivelor.ibb.server.CloudServer.z;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 七天睡眠改善计划、分享设备。
 * 计划内容 (种子 health_content): pid -> {pid, nm, con}, con 为 {"content":[{time (HH:mm), detail}]},
 * 回复时以 JSON 文本给出 (app 再解析一次)。用户加入的计划存在 plans。
 * z 码: 1 成功; 0 失败 (账号或计划不存在、重复加入、未加入; 分享: 未关注该设备或对方不是好友)。
 */
class PlanApi {

	/** 计划 pid -> 计划内容 */
	static final Map<String, JSONObject> contents = new LinkedHashMap<>();
	/** 用户 id -> 已加入的计划 {pid, tm} */
	static final Map<String, List<JSONObject>> plans = new HashMap<>();

	static void register() {
		for (Object o : Store.seed.getJSONArray("health_content")) {
			JSONObject c = (JSONObject) o;
			contents.put(c.getString("pid"), c);
		}
		Map<String, CloudServer.Endpoint> m = CloudServer.ENDPOINTS;
		m.put("GetHealthContent", PlanApi::getHealthContent);
		m.put("GetHealthPlan", PlanApi::getHealthPlan);
		m.put("AddHealthPlan", PlanApi::addHealthPlan);
		m.put("DelHealthPlan", PlanApi::delHealthPlan);
		m.put("ShareAttentionDevice", PlanApi::shareAttentionDevice);
	}

	/** id, pid, cnt: li [{pid, nm, con (JSON 文本)}] */
	private static JSONObject getHealthContent(Map<String, String> p) {
		JSONObject c = contents.get(p.get("pid"));
		if (!Store.accounts.containsKey(p.get("id")) || c == null) {
			return z(0);
		}
		JSONObject item = new JSONObject(true);
		item.put("pid", c.getIntValue("pid"));
		item.put("nm", c.getString("nm"));
		item.put("con", c.getJSONObject("con").toJSONString());
		JSONArray li = new JSONArray();
		li.add(item);
		JSONObject r = z(1);
		r.put("li", li);
		return r;
	}

	/** id: 已加入的计划 li [{pid, tm}] */
	private static JSONObject getHealthPlan(Map<String, String> p) {
		if (!Store.accounts.containsKey(p.get("id"))) {
			return z(0);
		}
		JSONObject r = z(1);
		List<JSONObject> li = plans.get(p.get("id"));
		r.put("li", li == null ? new JSONArray() : li);
		return r;
	}

	private static JSONObject planOf(String id, String pid) {
		List<JSONObject> li = plans.get(id);
		if (li != null) {
			for (JSONObject plan : li) {
				if (plan.getString("pid").equals(pid)) {
					return plan;
				}
			}
		}
		return null;
	}

	/** id, pid: 加入计划 */
	private static JSONObject addHealthPlan(Map<String, String> p) {
		String id = p.get("id");
		if (!Store.accounts.containsKey(id) || !contents.containsKey(p.get("pid")) || planOf(id, p.get("pid")) != null) {
			return z(0);
		}
		JSONObject plan = new JSONObject(true);
		plan.put("pid", contents.get(p.get("pid")).getIntValue("pid"));
		plan.put("tm", String.valueOf(System.currentTimeMillis() / 1000));
		plans.computeIfAbsent(id, k -> new ArrayList<>()).add(plan);
		return z(1);
	}

	/** id, pid: 退出计划 */
	private static JSONObject delHealthPlan(Map<String, String> p) {
		JSONObject plan = planOf(p.get("id"), p.get("pid"));
		return z(plan != null && plans.get(p.get("id")).remove(plan) ? 1 : 0);
	}

	/** userid, seq (设备 did), otherids (好友 id, 逗号分隔): 好友从此也关注该设备 */
	private static JSONObject shareAttentionDevice(Map<String, String> p) {
		List<String> friends = SocialApi.friends.get(p.get("userid"));
		String did = p.get("seq");
		if (!Store.following(p.get("userid"), did) || friends == null || p.get("otherids") == null) {
			return z(0);
		}
		String[] ids = p.get("otherids").split(",");
		for (String other : ids) {
			if (!friends.contains(other)) {
				return z(0);
			}
		}
		for (String other : ids) {
			List<String> dids = Store.follows.computeIfAbsent(other, k -> new ArrayList<>());
			if (!dids.contains(did)) {
				dids.add(did);
			}
		}
		return z(1);
	}
}
