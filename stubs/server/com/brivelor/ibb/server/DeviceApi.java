package com.brivelor.ibb.server;

import static com.brivelor.ibb.server.CloudServer.z;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * 设备相关接口: 关注的设备列表、广告、睡眠设备未处理的报警。
 */
class DeviceApi {

	/** GetDeviceInfo 按类型分组的键 (GetDiscoverData 逐个读取) */
	static final String[] TYPES = { "voi", "call", "slp", "cam" };

	static void register() {
		Map<String, CloudServer.Endpoint> m = CloudServer.ENDPOINTS;
		m.put("GetDeviceInfo", DeviceApi::getDeviceInfo);
		m.put("GetHiYoAd", p -> {
			JSONObject r = z(1);
			r.put("li", Store.ads);
			return r;
		});
		m.put("GetSleepDeviceAlarm", DeviceApi::getSleepDeviceAlarm);
		m.put("SetDeviceInfo2", DeviceApi::setDeviceInfo2);
		m.put("DelDevice", DeviceApi::delDevice);
	}

	/** id, did, dnm (名称), vc (提示音), pic (上传的图片, 没有则不改) */
	private static JSONObject setDeviceInfo2(Map<String, String> p) {
		if (!Store.following(p.get("id"), p.get("did"))) {
			return z(0);
		}
		// 设备名称不能为空
		if (p.get("dnm") != null && p.get("dnm").trim().isEmpty()) {
			return z(0);
		}
		JSONObject d = Store.devices.get(p.get("did"));
		if (p.get("dnm") != null) {
			d.put("nm", p.get("dnm"));
		}
		if (p.get("vc") != null) {
			d.put("vc", p.get("vc"));
		}
		if (p.get("pic") != null && p.get("pic").startsWith("http")) {
			d.put("pic", p.get("pic"));
		}
		JSONObject r = z(1);
		r.put("pic", d.getString("pic"));
		return r;
	}

	/** id, seq (设备 did): 取消关注 */
	private static JSONObject delDevice(Map<String, String> p) {
		List<String> dids = Store.follows.get(p.get("id"));
		return z(dids != null && dids.remove(p.get("seq")) ? 1 : 0);
	}

	/** id, seq (可选, 只要这台设备): 该用户关注的设备, 每类一个 JSON 数组 (lc 定位设备: 没有) */
	private static JSONObject getDeviceInfo(Map<String, String> p) {
		if (!Store.accounts.containsKey(p.get("id"))) {
			return z(0);
		}
		JSONObject r = z(1);
		r.put("lc", new JSONArray());
		for (String type : TYPES) {
			JSONArray li = new JSONArray();
			for (JSONObject d : Store.followed(p.get("id"))) {
				if (type.equals(d.getString("type")) && (p.get("seq") == null || p.get("seq").equals(d.getString("did")))) {
					li.add(d);
				}
			}
			r.put(type, li);
		}
		return r;
	}

	/** 设备事件: 以 3007 {z, dev} 通知关注该设备的用户 */
	static void event(String did) {
		JSONObject e = z(1);
		e.put("dev", did);
		for (Map.Entry<String, List<String>> f : Store.follows.entrySet()) {
			if (f.getValue().contains(did)) {
				MessageSocket.push(f.getKey(), (short) 3007, e);
			}
		}
	}

	/** uid, type=android: 每台关注的睡眠设备一项 did -> 未处理的报警类型数组 */
	private static JSONObject getSleepDeviceAlarm(Map<String, String> p) {
		JSONObject r = z(1);
		for (JSONObject d : Store.followed(p.get("uid"))) {
			if ("slp".equals(d.getString("type"))) {
				List<String> alarms = Store.alarms.get(d.getString("did"));
				r.put(d.getString("did"), alarms == null ? new JSONArray() : alarms);
			}
		}
		return r;
	}
}
