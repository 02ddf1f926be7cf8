package com.brivelor.ibb.server;

import static com.brivelor.ibb.server.CloudServer.z;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 呼叫器: 呼叫记录、响应呼叫
 */
class CallApi {

	/** 呼叫器 did -> 呼叫记录 {dlid, uid, nm, ic, st (2 呼叫中 3 已响应 4 已完成), tm (秒)} */
	static final Map<String, List<JSONObject>> calls = new HashMap<>();

	static void register() {
		JSONObject c = Store.seed.getJSONObject("calls");
		for (String did : c.keySet()) {
			List<JSONObject> li = new ArrayList<>();
			for (Object o : c.getJSONArray(did)) {
				li.add((JSONObject) o);
			}
			calls.put(did, li);
		}
		Map<String, CloudServer.Endpoint> m = CloudServer.ENDPOINTS;
		m.put("GetCallDevData", CallApi::getCallDevData);
		m.put("RespondCall", CallApi::respondCall);
	}

	/** id, did, st/et (可选, 秒): 该呼叫器在时间段内的记录, 新的在前 */
	private static JSONObject getCallDevData(Map<String, String> p) {
		if (!Store.following(p.get("id"), p.get("did"))) {
			return z(0);
		}
		long st = p.get("st") == null ? 0 : Long.parseLong(p.get("st"));
		long et = p.get("et") == null ? Long.MAX_VALUE : Long.parseLong(p.get("et"));
		List<JSONObject> li = new ArrayList<>();
		List<JSONObject> all = calls.get(p.get("did"));
		if (all != null) {
			for (JSONObject r : all) {
				long tm = r.getLongValue("tm");
				if (tm >= st && tm <= et) {
					li.add(r);
				}
			}
		}
		li.sort((a, b) -> Long.compare(b.getLongValue("tm"), a.getLongValue("tm")));
		JSONObject r = z(1);
		r.put("li", new JSONArray(new ArrayList<Object>(li)));
		return r;
	}

	/**
	 * id, did, dlid, st: 3 响应一条呼叫中的记录, 4 完成自己响应的记录;
	 * 记录改为新状态, 操作人 (uid, nm, ic) 与时间随之更新
	 */
	private static JSONObject respondCall(Map<String, String> p) {
		String id = p.get("id");
		String st = p.get("st");
		if (!Store.following(id, p.get("did")) || calls.get(p.get("did")) == null) {
			return z(0);
		}
		for (JSONObject r : calls.get(p.get("did"))) {
			if (!r.getString("dlid").equals(p.get("dlid"))) {
				continue;
			}
			boolean ok = "3".equals(st) ? "2".equals(r.getString("st"))
					: "4".equals(st) && "3".equals(r.getString("st")) && id.equals(r.getString("uid"));
			if (!ok) {
				return z(0);
			}
			JSONObject a = Store.accounts.get(id);
			r.put("st", st);
			r.put("uid", id);
			r.put("nm", a.getString("na"));
			r.put("ic", a.getString("ic"));
			r.put("tm", String.valueOf(System.currentTimeMillis() / 1000));
			// 设备的当前状态即最新的处理, 通知关注者
			JSONObject d = Store.devices.get(p.get("did"));
			d.put("st", Integer.parseInt(st));
			d.put("tm", r.getString("tm"));
			d.put("uid", id);
			d.put("unm", a.getString("na"));
			d.put("uat", a.getString("at"));
			DeviceApi.event(p.get("did"));
			return z(1);
		}
		return z(0);
	}
}
