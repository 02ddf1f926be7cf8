/*
 * A second client used by tests. The constructor opens the message socket and sends command 3000
 * with the given id. It then blocks until a command-3000 frame comes back, so a new instance is
 * already answered before use. send and readBody write and read frames, and readBody throws away
 * frames carrying any other command. post calls an HTTP endpoint under Config.host, so it follows
 * whatever Host last set.
 */
package com.brivelor.ibb;

import com.brivelor.ibb.server.CloudServer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.Scanner;

/**
 * 另一部手机 (另一个账号): 以 IbbSocketClient 的帧格式连上消息 socket 并发心跳, 或直接调用云端接口
 */
public class OtherPhone {
	private final Socket socket;
	private final DataOutputStream out;
	private final DataInputStream in;

	public OtherPhone(String id) throws Exception {
		socket = new Socket(CloudServer.HOST, CloudServer.SOCKET_PORT);
		// A missing frame ends the read after 10 s with SocketTimeoutException instead of hanging
		// the test.
		socket.setSoTimeout(10000);
		in = new DataInputStream(socket.getInputStream());
		out = new DataOutputStream(socket.getOutputStream());
		send(3000, "{\"id\":\"" + id + "\",\"fh\":\"1\"}");
		readBody(3000);
	}

	// 帧: 01 00 00 00 00 00, short 长度 (6 + 数据), short 命令, 4 个 0, UTF-8 数据
	public void send(int cmd, String body) throws Exception {
		byte[] data = body.getBytes("UTF-8");
		out.write(new byte[] { 1, 0, 0, 0, 0, 0 });
		// The length counts the 6 header bytes that follow it plus the body, so a 20-byte body is
		// sent with length 26.
		out.writeShort(6 + data.length);
		out.writeShort(cmd);
		out.writeInt(0);
		out.write(data);
		out.flush();
	}

	/** 读到该命令的一帧为止, 返回其数据 */
	public String readBody(int cmd) throws Exception {
		while (true) {
			in.readFully(new byte[6]);
			// Subtracting 6 leaves the body size; a length below 6 would give a negative array
			// size and throw.
			byte[] data = new byte[in.readUnsignedShort() - 6];
			short c = in.readShort();
			in.readInt();
			in.readFully(data);
			if (c == cmd) {
				return new String(data, "UTF-8");
			}
		}
	}

	public void close() throws Exception {
		socket.close();
	}

	/** 以表单 POST 调用云端接口, 返回 JSON */
	public static String post(String endpoint, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Config.host + endpoint).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream o = c.getOutputStream();
		o.write(form.getBytes("UTF-8"));
		o.close();
		// The \A delimiter makes the Scanner return the whole response as one token, and an empty
		// body returns the empty string.
		Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}
}
