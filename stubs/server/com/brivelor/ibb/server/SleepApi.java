package com.brivelor.ibb.server;

import static com.brivelor.ibb.server.CloudServer.z;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 睡眠设备: 实时数据 (socket 3008)、设备事件 (3007)、某天的睡眠数据、报警响应。
 * 数据来自种子键 sleepReadings: 每台睡眠设备记录的一夜读数 (每 step 秒一条)。
 * 实时: 订阅 (3008 {id, did}) 后每 2 秒按记录顺序推送一条 3008 {z, did, hit, bre, alt, bat, tm};
 * app 在页面显示时每 2 秒重发订阅, 10 秒未重发或连接断开则停止。推送的读数带报警 (alt 2/3/4)
 * 且该报警未登记时, 登记到 Store.alarms 并向关注该设备的用户推送 3007 {z, dev}。
 */
class SleepApi {

	/** 推送间隔、订阅未续的失效时间 (毫秒) */
	static final long PUSH_MS = 2000, LAPSE_MS = 10000;

	/** 一台设备记录的读数 */
	static class Readings {
		long start;
		int step;
		int[] hit, bre;
		String alt;

		int size() {
			return hit.length;
		}

		long tm(int i) {
			return start + (long) i * step;
		}

		/** 历史数据的一条: {devst, hit, br, tm} */
		JSONObject info(int i) {
			JSONObject o = new JSONObject(true);
			o.put("devst", String.valueOf(alt.charAt(i)));
			o.put("hit", String.valueOf(hit[i]));
			o.put("br", String.valueOf(bre[i]));
			o.put("tm", String.valueOf(tm(i)));
			return o;
		}
	}

	/** did -> 记录的读数 */
	static final Map<String, Readings> readings = new HashMap<>();

	/** 一个订阅: 连接 + 设备, 自己的推送位置 */
	static class Subscription {
		MessageSocket.Connection c;
		String did;
		int next;
		long renewed;
		ScheduledFuture<?> timer;
	}

	static final List<Subscription> subscriptions = new ArrayList<>();

	private static final ScheduledExecutorService timers = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "cloud-sleep");
		t.setDaemon(true);
		return t;
	});

	static void register() {
		JSONObject seed = Store.seed.getJSONObject("sleepReadings");
		for (String did : seed.keySet()) {
			JSONObject o = seed.getJSONObject(did);
			Readings r = new Readings();
			r.start = o.getLongValue("start");
			r.step = o.getIntValue("step");
			r.hit = Arrays.stream(o.getString("hit").split(",")).mapToInt(Integer::parseInt).toArray();
			r.bre = Arrays.stream(o.getString("bre").split(",")).mapToInt(Integer::parseInt).toArray();
			r.alt = o.getString("alt");
			readings.put(did, r);
		}
		Map<String, CloudServer.Endpoint> m = CloudServer.ENDPOINTS;
		m.put("GetSleepInfo", p -> range(p.get("uid"), p.get("did"), p.get("st"), p.get("et")));
		m.put("GetSleepDevData2", p -> range(p.get("id"), p.get("did"), p.get("st"), p.get("et")));
		m.put("GetLastSleepData", SleepApi::getLastSleepData);
		m.put("ResponseSleepDeviceAlarm", SleepApi::responseSleepDeviceAlarm);
		MessageSocket.COMMANDS.put((short) 3008, SleepApi::subscribe);
	}

	/** 用户、设备、起止时间 (秒): 该段内的读数 {z, Li: [{devst, hit, br, tm}]} */
	private static JSONObject range(String id, String did, String st, String et) {
		if (!Store.following(id, did) || st == null || et == null) {
			return z(0);
		}
		long from = Long.parseLong(st), to = Long.parseLong(et);
		JSONArray li = new JSONArray();
		Readings r = readings.get(did);
		for (int i = 0; r != null && i < r.size(); i++) {
			if (r.tm(i) >= from && r.tm(i) <= to) {
				li.add(r.info(i));
			}
		}
		JSONObject o = z(1);
		o.put("Li", li);
		return o;
	}

	/** uid, seq: 最近一条读数 {z, bre, hit, devst, tm}; 没有读数则 z 0 */
	private static JSONObject getLastSleepData(Map<String, String> p) {
		Readings r = readings.get(p.get("seq"));
		if (!Store.following(p.get("uid"), p.get("seq")) || r == null) {
			return z(0);
		}
		JSONObject last = r.info(r.size() - 1);
		JSONObject o = z(1);
		o.put("bre", last.get("br"));
		o.put("hit", last.get("hit"));
		o.put("devst", last.get("devst"));
		o.put("tm", last.get("tm"));
		return o;
	}

	/** uid, seq (did), alarmtype ("2" 或 "2,3"): 响应报警, 清除这些报警 */
	private static JSONObject responseSleepDeviceAlarm(Map<String, String> p) {
		String did = p.get("seq");
		if (!Store.following(p.get("uid"), did)) {
			return z(0);
		}
		List<String> alarms = Store.alarms.get(did);
		if (alarms != null) {
			alarms.removeAll(Arrays.asList(String.valueOf(p.get("alarmtype")).split(",")));
		}
		return z(1);
	}

	/** 3008 {id, did}: 订阅 (或续订) 该设备的实时读数; 未关注回 {z:0, did} */
	private static void subscribe(MessageSocket.Connection c, JSONObject b) {
		String did = b.getString("did");
		if (!Store.following(b.getString("id"), did)) {
			JSONObject o = z(0);
			o.put("did", did);
			c.send((short) 3008, o);
			return;
		}
		Subscription s = null;
		for (Subscription o : subscriptions) {
			if (o.c == c && o.did.equals(did)) {
				s = o;
			}
		}
		if (s == null && readings.containsKey(did)) {
			final Subscription n = new Subscription();
			n.c = c;
			n.did = did;
			n.timer = timers.scheduleAtFixedRate(() -> {
				synchronized (Store.class) {
					tick(n);
				}
			}, 0, PUSH_MS, TimeUnit.MILLISECONDS);
			subscriptions.add(n);
			s = n;
		}
		if (s != null) {
			s.renewed = System.currentTimeMillis();
		}
	}

	/** 推送订阅的下一条读数; 连接已断或订阅未续则停止 */
	private static void tick(Subscription s) {
		if (!s.c.isAlive() || System.currentTimeMillis() - s.renewed > LAPSE_MS) {
			s.timer.cancel(false);
			subscriptions.remove(s);
			return;
		}
		Readings r = readings.get(s.did);
		int i = s.next++ % r.size();
		JSONObject o = z(1);
		o.put("did", s.did);
		o.put("hit", String.valueOf(r.hit[i]));
		o.put("bre", String.valueOf(r.bre[i]));
		o.put("alt", String.valueOf(r.alt.charAt(i)));
		o.put("bat", Store.devices.get(s.did).getString("devbat"));
		o.put("tm", String.valueOf(System.currentTimeMillis() / 1000));
		s.c.send((short) 3008, o);
		String alt = o.getString("alt");
		if ("234".contains(alt)) {
			alarm(s.did, alt);
		}
	}

	/** 设备报警: 未登记则登记, 并以 3007 通知关注该设备的用户 */
	private static void alarm(String did, String type) {
		List<String> alarms = Store.alarms.computeIfAbsent(did, k -> new ArrayList<>());
		if (alarms.contains(type)) {
			return;
		}
		alarms.add(type);
		DeviceApi.event(did);
	}
}
