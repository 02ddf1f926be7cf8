package com.brivelor.ibb.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 云端的内存状态, 启动时从 seed.json 读入种子 (账号、最新版本)。
 * 所有读写都在 Store.class 锁内 (CloudServer 与 MessageSocket 调用处理时持锁)。
 */
public class Store {

	/** 账号: id -> {id, at, na, pwd (MD5), ic, ph} */
	static final Map<String, JSONObject> accounts = new LinkedHashMap<>();
	/** 设备: did -> {did, type (call/slp/cam/voi), nm, pic, devbat, st, tm ...} */
	static final Map<String, JSONObject> devices = new LinkedHashMap<>();
	/** 用户 id -> 关注的设备 did */
	static final Map<String, List<String>> follows = new HashMap<>();
	/** 睡眠设备 did -> 未处理的报警类型 */
	static final Map<String, List<String>> alarms = new HashMap<>();
	/** 发现页广告 */
	static JSONArray ads;
	/** 最新版本记录 {ver, des, apk, size} */
	static JSONObject app;
	/** 内存文件: 名称 -> 内容, 由 /files/<名称> 提供下载 */
	static final Map<String, byte[]> files = new HashMap<>();
	/** 手机号 -> 最近发出的验证码 */
	static final Map<String, String> captchas = new HashMap<>();
	/** 用户 id -> 百度推送通道 {uid, cid} */
	static final Map<String, JSONObject> channels = new HashMap<>();
	/** 聊天消息, 按 mid 递增 */
	static final List<JSONObject> messages = new ArrayList<>();
	static int lastMid;

	private static final Random random = new Random();

	/** 种子数据 (seed.json), 各领域的接口从自己的键读入 */
	static JSONObject seed;

	static void load() throws IOException {
		seed = JSON.parseObject(new String(read(Store.class.getResourceAsStream("seed.json")),
				StandardCharsets.UTF_8));
		for (Object o : seed.getJSONArray("accounts")) {
			JSONObject a = (JSONObject) o;
			accounts.put(a.getString("id"), a);
		}
		for (Object o : seed.getJSONArray("devices")) {
			JSONObject d = (JSONObject) o;
			devices.put(d.getString("did"), d);
		}
		JSONObject f = seed.getJSONObject("follows");
		for (String id : f.keySet()) {
			follows.put(id, new ArrayList<>(f.getJSONArray(id).toJavaList(String.class)));
		}
		JSONObject a = seed.getJSONObject("alarms");
		for (String did : a.keySet()) {
			alarms.put(did, new ArrayList<>(a.getJSONArray(did).toJavaList(String.class)));
		}
		ads = seed.getJSONArray("ads");
		app = seed.getJSONObject("app");
		// 安装包内容: 只需一段指定大小的字节
		byte[] apk = new byte[app.getIntValue("size")];
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) i;
		}
		files.put(app.getString("apk"), apk);
	}

	/** 该用户是否关注了该设备 */
	static boolean following(String id, String did) {
		List<String> dids = follows.get(id);
		return dids != null && dids.contains(did);
	}

	/** 该用户关注的设备 */
	static List<JSONObject> followed(String id) {
		List<JSONObject> li = new ArrayList<>();
		List<String> dids = follows.get(id);
		if (dids != null) {
			for (String did : dids) {
				li.add(devices.get(did));
			}
		}
		return li;
	}

	/** 按账号名查找, 没有则 null */
	public static synchronized JSONObject accountByAt(String at) {
		for (JSONObject a : accounts.values()) {
			if (a.getString("at").equals(at)) {
				return a;
			}
		}
		return null;
	}

	static JSONObject accountByPhone(String ph) {
		for (JSONObject a : accounts.values()) {
			if (a.getString("ph").equals(ph)) {
				return a;
			}
		}
		return null;
	}

	static String newAccountId() {
		int max = 10000;
		for (String id : accounts.keySet()) {
			max = Math.max(max, Integer.parseInt(id));
		}
		return String.valueOf(max + 1);
	}

	/** 该用户登记的百度推送通道 {uid, cid}, 没有则 null */
	public static synchronized JSONObject channel(String id) {
		return channels.get(id);
	}

	/** 最近发给该手机号的验证码 (短信由宿主发送, 这里只打印), 没有则 null */
	public static synchronized String captcha(String phone) {
		return captchas.get(phone);
	}

	static void newCaptcha(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		captchas.put(phone, code);
		System.out.println("[云端] 短信验证码 -> " + phone + ": " + code);
	}

	/** 验证码正确则用掉它 */
	static boolean takeCaptcha(String phone, String code) {
		if (code != null && code.equals(captchas.get(phone))) {
			captchas.remove(phone);
			return true;
		}
		return false;
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
