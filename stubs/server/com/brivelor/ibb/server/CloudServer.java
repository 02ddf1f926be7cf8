/*
 * Stand-in for the vendor's cloud server, which commands the care devices and is not rebuilt here.
 * It keeps its state in memory (Store) and answers each request from what earlier requests stored
 * and from the seed (seed.json beside this file); no fixed replies.
 * - HTTP API on 127.0.0.1:8080 under /app/<Endpoint>: form-encoded POST in (ParamsUtils.toPostStr),
 *   UTF-8 JSON out with the "z" codes the app's callers check; each area registers its endpoints
 *   by name in ENDPOINTS (AccountApi.register()); files kept in memory are served under /files/.
 * - The message socket on 127.0.0.1:21280 (MessageSocket).
 * - SplashActivity's start-up check on 127.0.0.1:8888: a licence-style gate that stays in force.
 * Started once per JVM; a port that is already bound (another JVM runs it) is used as it is.
 */
package com.brivelor.ibb.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class CloudServer {

	public static final String HOST = "127.0.0.1";
	public static final int HTTP_PORT = 8080;
	public static final int SOCKET_PORT = 21280;
	public static final int CHECK_PORT = 8888;

	/** 一个接口: 表单参数 -> JSON 回复 (在 Store 锁内调用) */
	public interface Endpoint {
		JSONObject answer(Map<String, String> p);
	}

	/** 接口名 -> 处理; 各领域的类在 start 时登记 */
	public static final Map<String, Endpoint> ENDPOINTS = new HashMap<>();

	private static boolean started;

	public static synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		try {
			Store.load();
			AccountApi.register();
			DeviceApi.register();
			CallApi.register();
			RuleApi.register();
			SleepApi.register();
			ReportApi.register();
			SocialApi.register();
			AddDeviceApi.register();
			VoiceApi.register();
			PlanApi.register();
			MemoryApi.register();
			HttpServer api = bind(HTTP_PORT);
			if (api != null) {
				api.createContext("/app/", CloudServer::api);
				api.createContext("/files/", CloudServer::file);
				api.start();
			}
			HttpServer check = bind(CHECK_PORT);
			if (check != null) {
				// 启动检查: 始终未通过
				check.createContext("/lxmintegration/lxmintegration", ex -> reply(ex, 200,
						"{\"ret\":\"success\",\"info\":\"0\"}".getBytes(StandardCharsets.UTF_8)));
				check.start();
			}
			MessageSocket.start(SOCKET_PORT);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static HttpServer bind(int port) throws IOException {
		try {
			return HttpServer.create(new InetSocketAddress(HOST, port), 0);
		} catch (BindException e) {
			System.out.println("[云端] 端口 " + port + " 已在运行, 沿用");
			return null;
		}
	}

	/** {"z":code} */
	public static JSONObject z(int code) {
		JSONObject o = new JSONObject(true);
		o.put("z", code);
		return o;
	}

	/** 内存文件的下载地址 */
	public static String fileUrl(String name) {
		return "http://" + HOST + ":" + HTTP_PORT + "/files/" + name;
	}

	private static void api(HttpExchange ex) throws IOException {
		Endpoint ep = ENDPOINTS.get(ex.getRequestURI().getPath().substring("/app/".length()));
		if (ep == null) {
			reply(ex, 404, new byte[0]);
			return;
		}
		Map<String, String> p = new HashMap<>();
		byte[] body = Store.read(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		JSONObject answer;
		try {
			synchronized (Store.class) {
				if (type != null && type.startsWith("multipart/form-data")) {
					multipart(body, type.substring(type.indexOf("boundary=") + 9), p);
				} else {
					for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
						int eq = pair.indexOf('=');
						if (eq > 0) {
							p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
						}
					}
				}
				answer = ep.answer(p);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(ex, 500, new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
		reply(ex, 200, answer.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * multipart/form-data (HttpPostFiles): 普通字段放入 p; 文件保存为内存文件, p 中该字段为它的下载地址
	 */
	private static void multipart(byte[] body, String boundary, Map<String, String> p) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0) {
				continue;
			}
			String head = part.substring(0, headEnd);
			String content = part.substring(headEnd + 4, part.length() - 2);
			String name = head.replaceAll("(?s).*?name=\"([^\"]*)\".*", "$1");
			if (head.contains("filename=\"")) {
				String file = System.currentTimeMillis() + "_" + head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
				Store.files.put(file, content.getBytes(StandardCharsets.ISO_8859_1));
				p.put(name, fileUrl(file));
			} else {
				p.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	private static void file(HttpExchange ex) throws IOException {
		byte[] data;
		synchronized (Store.class) {
			data = Store.files.get(ex.getRequestURI().getPath().substring("/files/".length()));
		}
		if (data == null) {
			reply(ex, 404, new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		reply(ex, 200, data);
	}

	private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
