package com.brivelor.ibb.server;

import static com.brivelor.ibb.server.CloudServer.z;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 语音管家: 定时任务 (每台语音管家一组 {id, rem (HH:mm:ss), des, sta: 0 开 1 关})。
 * z 码: 1 成功; 0 未关注该设备或没有该任务。
 */
class VoiceApi {

	/** 语音管家 did -> 定时任务 */
	static final Map<String, JSONArray> timings = new HashMap<>();

	static void register() {
		JSONObject t = Store.seed.getJSONObject("voice_timings");
		for (String did : t.keySet()) {
			timings.put(did, t.getJSONArray(did));
		}
		Map<String, CloudServer.Endpoint> m = CloudServer.ENDPOINTS;
		m.put("GetVoiceStewardTiming", VoiceApi::getTiming);
		m.put("UpdateVoiceStewardTiming", VoiceApi::updateTiming);
	}

	/** 该用户关注的语音管家的定时任务, 否则 null */
	private static JSONArray timingsOf(String uid, String mac) {
		if (!Store.following(uid, mac)) {
			return null;
		}
		JSONArray li = timings.get(mac);
		if (li == null) {
			li = new JSONArray();
			timings.put(mac, li);
		}
		return li;
	}

	/** uid, mac (设备 did): li */
	private static JSONObject getTiming(Map<String, String> p) {
		JSONArray li = timingsOf(p.get("uid"), p.get("mac"));
		if (li == null) {
			return z(0);
		}
		JSONObject r = z(1);
		r.put("li", li);
		return r;
	}

	/** uid, mac, id (任务 id), rem, des, sta: 改写该任务 */
	private static JSONObject updateTiming(Map<String, String> p) {
		JSONArray li = timingsOf(p.get("uid"), p.get("mac"));
		if (li == null) {
			return z(0);
		}
		for (int i = 0; i < li.size(); i++) {
			JSONObject t = li.getJSONObject(i);
			if (t.getString("id").equals(p.get("id"))) {
				for (String k : new String[] { "rem", "des", "sta" }) {
					if (p.get(k) != null) {
						t.put(k, p.get(k));
					}
				}
				return z(1);
			}
		}
		return z(0);
	}
}
