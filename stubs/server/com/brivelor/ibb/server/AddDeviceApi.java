package com.brivelor.ibb.server;

import static com.brivelor.ibb.server.CloudServer.z;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 添加设备: 查找设备、关注设备。
 * z 码按 app 调用处的判断: 1 成功; 30 设备不存在; 32 已关注该设备; 0 其他失败 (账号不存在)。
 */
class AddDeviceApi {

	static void register() {
		Map<String, CloudServer.Endpoint> m = CloudServer.ENDPOINTS;
		m.put("FindDevice", AddDeviceApi::findDevice);
		m.put("AttentionDevice", AddDeviceApi::attentionDevice);
	}

	/** id, seq (设备串码): SearchDeviceBean {z, seq, nm, ic (图片), vc (提示音)} */
	private static JSONObject findDevice(Map<String, String> p) {
		if (!Store.accounts.containsKey(p.get("id"))) {
			return z(0);
		}
		JSONObject d = Store.devices.get(p.get("seq"));
		if (d == null) {
			return z(30);
		}
		JSONObject r = z(1);
		r.put("seq", d.getString("did"));
		r.put("nm", d.getString("nm"));
		r.put("ic", d.getString("pic"));
		r.put("vc", d.getString("vc"));
		return r;
	}

	/** id, seq (设备串码), dnm (名称), vc (提示音), multipart: 关注设备, 设备出现在该用户的 GetDeviceInfo 中 */
	private static JSONObject attentionDevice(Map<String, String> p) {
		if (!Store.accounts.containsKey(p.get("id"))) {
			return z(0);
		}
		JSONObject d = Store.devices.get(p.get("seq"));
		if (d == null) {
			return z(30);
		}
		List<String> dids = Store.follows.computeIfAbsent(p.get("id"), k -> new ArrayList<>());
		if (dids.contains(d.getString("did"))) {
			return z(32);
		}
		dids.add(d.getString("did"));
		String dnm = p.get("dnm");
		if (dnm != null && !dnm.isEmpty() && !"null".equals(dnm)) {
			d.put("nm", dnm);
		}
		if (p.get("vc") != null && !p.get("vc").isEmpty()) {
			d.put("vc", p.get("vc"));
		}
		return z(1);
	}
}
