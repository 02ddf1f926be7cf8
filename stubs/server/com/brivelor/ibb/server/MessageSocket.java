package com.brivelor.ibb.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息 socket, 帧格式同 IbbSocketClient: 头 01 00 00 00 00 00, short 长度 (= 6 + 数据字节数),
 * short 命令, 4 个 0 字节, UTF-8 JSON 数据。每个连接一个线程; 心跳把连接登记为该用户的连接,
 * 连接关闭即移除。命令按号登记在 COMMANDS 中, 处理时持 Store 锁。
 */
public class MessageSocket {

	static final byte[] HEAD = { 0x01, 0x00, 0x00, 0x00, 0x00, 0x00 };

	/** 一个命令的处理 */
	public interface Command {
		void handle(Connection c, JSONObject body);
	}

	public static final Map<Short, Command> COMMANDS = new HashMap<>();

	/** 用户 id -> 该用户的连接 */
	static final Map<String, List<Connection>> users = new HashMap<>();

	static void start(int port) throws IOException {
		COMMANDS.put((short) 3000, MessageSocket::heartbeat);
		COMMANDS.put((short) 3001, MessageSocket::chat);
		COMMANDS.put((short) 3002, MessageSocket::history);
		final ServerSocket server;
		try {
			server = new ServerSocket(port, 50, InetAddress.getByName(CloudServer.HOST));
		} catch (BindException e) {
			System.out.println("[云端] 端口 " + port + " 已在运行, 沿用");
			return;
		}
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					new Connection(server.accept()).start();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}, "cloud-socket");
		accept.setDaemon(true);
		accept.start();
	}

	/** 该用户是否有已登记 (发过心跳) 的连接 */
	public static boolean online(String userId) {
		synchronized (Store.class) {
			return users.containsKey(userId);
		}
	}

	/** 推送给该用户的所有连接 */
	public static void push(String userId, short cmd, JSONObject body) {
		synchronized (Store.class) {
			List<Connection> cs = users.get(userId);
			if (cs != null) {
				for (Connection c : new ArrayList<>(cs)) {
					c.send(cmd, body);
				}
			}
		}
	}

	/** 3000 心跳 {"id":..,"fh":"1"} 或 {"id":..}: 登记连接, 回 {"z":1} */
	private static void heartbeat(Connection c, JSONObject b) {
		String id = b.getString("id");
		if (!Store.accounts.containsKey(id)) {
			c.send((short) 3000, CloudServer.z(0));
			return;
		}
		if (!id.equals(c.user)) {
			drop(c);
			c.user = id;
			users.computeIfAbsent(id, k -> new ArrayList<>()).add(c);
		}
		c.send((short) 3000, CloudServer.z(1));
	}

	/**
	 * 3001 私聊 (MessageBean 的 JSON: sid, uid, rid, msg, tm, tag ...): 存储, 以 3006 转给接收方,
	 * 回发送方 {"z":1,"tag":..,"mid":..} (FriendChatActivity 按 tag 隐藏发送进度)
	 */
	private static void chat(Connection c, JSONObject b) {
		JSONObject sender = Store.accounts.get(b.getString("sid"));
		JSONObject m = new JSONObject(true);
		m.put("mid", String.valueOf(++Store.lastMid));
		m.put("sid", b.getString("sid"));
		m.put("uid", b.getString("sid"));
		m.put("snm", sender.getString("na"));
		m.put("pic", sender.getString("ic"));
		m.put("rid", b.getString("rid"));
		m.put("msg", b.getString("msg"));
		m.put("tm", b.getString("tm"));
		m.put("tag", b.getString("tag"));
		Store.messages.add(m);
		push(m.getString("rid"), (short) 3006, m);
		JSONObject r = CloudServer.z(1);
		r.put("tag", m.getString("tag"));
		r.put("mid", m.getString("mid"));
		c.send((short) 3001, r);
	}

	/** 3002 历史 {sid, rid, mid, cnt}: 两人之间 mid 之前的最近 cnt 条, 回 {"z":1,"li":[...]} */
	private static void history(Connection c, JSONObject b) {
		String a = b.getString("sid");
		String o = b.getString("rid");
		String mid = b.getString("mid");
		int before = mid == null || mid.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(mid);
		int cnt = b.getIntValue("cnt");
		List<JSONObject> li = new ArrayList<>();
		for (int i = Store.messages.size() - 1; i >= 0 && li.size() < cnt; i--) {
			JSONObject m = Store.messages.get(i);
			boolean between = a.equals(m.getString("uid")) && o.equals(m.getString("rid"))
					|| o.equals(m.getString("uid")) && a.equals(m.getString("rid"));
			if (between && m.getIntValue("mid") < before) {
				li.add(0, m);
			}
		}
		JSONObject r = CloudServer.z(1);
		r.put("li", li);
		c.send((short) 3002, r);
	}

	private static void drop(Connection c) {
		List<Connection> cs = users.get(c.user);
		if (cs != null) {
			cs.remove(c);
			if (cs.isEmpty()) {
				users.remove(c.user);
			}
		}
	}

	/** 一个客户端连接: 在自己的线程里读帧并分发 */
	public static class Connection extends Thread {
		private final Socket socket;
		private final DataOutputStream out;
		/** 心跳登记的用户 id */
		String user;

		Connection(Socket socket) throws IOException {
			super("cloud-socket-" + socket.getPort());
			setDaemon(true);
			this.socket = socket;
			this.out = new DataOutputStream(socket.getOutputStream());
		}

		@Override
		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					// 找帧头 (同客户端的 findHead)
					for (int matched = 0; matched < HEAD.length; ) {
						int b = in.read();
						if (b < 0) {
							throw new EOFException();
						}
						matched = b == HEAD[matched] ? matched + 1 : (b == HEAD[0] ? 1 : 0);
					}
					int length = in.readUnsignedShort();
					short cmd = in.readShort();
					in.readInt();
					byte[] body = new byte[length - 6];
					in.readFully(body);
					String text = new String(body, StandardCharsets.UTF_8);
					Command command = COMMANDS.get(cmd);
					if (command == null) {
						System.out.println("[云端] 未知命令 " + cmd + ": " + text);
						continue;
					}
					try {
						synchronized (Store.class) {
							command.handle(this, text.isEmpty() ? new JSONObject() : JSON.parseObject(text));
						}
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			} catch (IOException e) {
				// 连接已关闭
			} finally {
				synchronized (Store.class) {
					drop(this);
				}
				close();
			}
		}

		/** 发一帧; 写失败则关闭连接 (读线程随之结束并移除它) */
		public synchronized void send(short cmd, JSONObject body) {
			byte[] data = body.toJSONString().getBytes(StandardCharsets.UTF_8);
			try {
				out.write(HEAD);
				out.writeShort(6 + data.length);
				out.writeShort(cmd);
				out.writeInt(0);
				out.write(data);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		private void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// 已关闭
			}
		}
	}
}
