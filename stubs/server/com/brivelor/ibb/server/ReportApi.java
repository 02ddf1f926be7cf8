package com.brivelor.ibb.server;

import static com.brivelor.ibb.server.CloudServer.z;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 睡眠报告: 某台睡眠设备某一天 (当天晚上开始的那一夜) 的报告, 由设备记录的整夜数据算出。
 * 记录在 seed.json 的 "sleepNights": did -> 各夜 {ago: 这一夜从几天前的晚上开始 (相对今天, 记录总是最近几天),
 * bed/up: 上床/起床 (HH:mm), deep/light: 深睡/浅睡分钟, moves: 体动次数, out: 离床次数,
 * hr/br: 睡着时每分钟的心率/呼吸 [[次/分, 分钟数], ...]}。
 * z: 1 有报告; 44 这一天没有记录 (SleepReportActivity、AboutHiYoActivity 按它显示数据不足); 0 未关注该设备。
 */
class ReportApi {

	/** 睡眠设备 did -> 记录的各夜 */
	static final Map<String, List<JSONObject>> nights = new HashMap<>();

	static void register() {
		JSONObject s = Store.seed.getJSONObject("sleepNights");
		for (String did : s.keySet()) {
			nights.put(did, s.getJSONArray(did).toJavaList(JSONObject.class));
		}
		CloudServer.ENDPOINTS.put("GetSleepReportMiveVel", ReportApi::getSleepReportMiveVel);
	}

	/** uid, seq (设备 did), day (那天零点的秒数) */
	private static JSONObject getSleepReportMiveVel(Map<String, String> p) {
		if (!Store.following(p.get("uid"), p.get("seq"))) {
			return z(0);
		}
		LocalDate day = Instant.ofEpochSecond(Long.parseLong(p.get("day"))).atZone(ZoneId.systemDefault()).toLocalDate();
		long ago = ChronoUnit.DAYS.between(day, LocalDate.now());
		List<JSONObject> li = nights.get(p.get("seq"));
		if (li != null) {
			for (JSONObject n : li) {
				if (n.getLongValue("ago") == ago) {
					return report(n);
				}
			}
		}
		// 这一天没有记录: 数据不足, 心率、呼吸两项为空 (SleepReportActivity 收到后也记录整个报告)
		JSONObject r = z(44);
		r.put("itemhits", item(new JSONArray(), "hit", "hits"));
		r.put("itembreaths", item(new JSONArray(), "breath", "breaths"));
		return r;
	}

	/** 由一夜的记录算出报告 (时长以秒计) */
	private static JSONObject report(JSONObject n) {
		int deep = n.getIntValue("deep");
		int asleep = deep + n.getIntValue("light");
		// 在床上醒着的分钟: 上床到起床 (跨零点) 减去睡着的
		int awake = (minutes(n.getString("up")) - minutes(n.getString("bed")) + 24 * 60) % (24 * 60) - asleep;
		int moves = n.getIntValue("moves");
		int out = n.getIntValue("out");
		JSONObject r = z(1);
		r.put("itemhits", item(n.getJSONArray("hr"), "hit", "hits"));
		r.put("itembreaths", item(n.getJSONArray("br"), "breath", "breaths"));
		r.put("bodyact", moves);
		r.put("leavebed", out);
		r.put("allsleep", asleep * 60L);
		// 黄金睡眠即深睡
		r.put("goldsleep", deep * 60L);
		// 评分: 时长 40 (3 小时以下 0 分, 7 小时以上满分), 深睡占比 30 (25% 以上满分), 连续性 30 (每次离床 -5, 每 4 次体动 -1, 醒着每 15 分钟 -1)
		double length = Math.max(0, Math.min(1, (asleep / 60.0 - 3) / 4)) * 40;
		double deepRate = asleep == 0 ? 0 : Math.min(1, deep / (asleep * 0.25)) * 30;
		double steady = Math.max(0, 30 - out * 5 - moves / 4 - awake / 15);
		r.put("grade", (int) Math.round(length + deepRate + steady));
		return r;
	}

	/** HH:mm -> 当天的分钟 */
	private static int minutes(String hhmm) {
		return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
	}

	/** 每分钟读数的分布 -> {xcnt: 0-40 的次数, xavg: 均值, xscope: [{key: 读数, cnt: 次数}]} */
	private static JSONObject item(JSONArray readings, String name, String key) {
		JSONArray scope = new JSONArray();
		long sum = 0;
		int all = 0;
		int low = 0;
		for (Object o : readings) {
			JSONArray one = (JSONArray) o;
			int value = one.getIntValue(0);
			int cnt = one.getIntValue(1);
			JSONObject s = new JSONObject(true);
			s.put(key, value);
			s.put("cnt", cnt);
			scope.add(s);
			sum += (long) value * cnt;
			all += cnt;
			if (value <= 40) {
				low += cnt;
			}
		}
		JSONObject item = new JSONObject(true);
		item.put(name + "cnt", low);
		item.put(name + "avg", all == 0 ? 0 : Math.round((float) sum / all));
		item.put(name + "scope", scope);
		return item;
	}
}
