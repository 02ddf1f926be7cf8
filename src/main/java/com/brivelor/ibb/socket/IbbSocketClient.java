/*
 * Keeps one TCP connection to Config.socket_host and Config.PORT, frames outgoing commands,
 * reassembles incoming frames and hands them to registered listeners. getInstance builds the
 * single instance, whose constructor connects and registers an internal heartbeat listener.
 * ConnectToServer tears down the old socket, then opens a new one on a fresh thread, starts a
 * polling reader thread and schedules a heartbeat every 30 seconds. The reader appends buffered
 * bytes to byteFromServer, and pool tasks parse them in dealAllReadedByte and notify each listener
 * whose supportCommand accepts the command. Network changes, failed writes, a failed status probe,
 * or a heartbeat reply whose z is not 1 lead back to ConnectToServer.
 */
package com.brivelor.ibb.socket;

import android.text.TextUtils;
import android.util.Log;

import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.service.NetChangeReceiver;
import com.brivelor.ibb.tools.MyLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.json.JSONTokener;

public class IbbSocketClient {

	public static final short CMD_GET_UNREAD = 3003;
	public static final short CMD_GET_HISTORY = 3002;

	public static final short CMD_DESPOSE = 3007;
	public static final short CMD_SLEEPDESPOSE = 3008;
	public static final short CMD_SET_READ = 3004;
	public static final short CMD_EXIT = 3005;

	public static final short CMD_RECEIVE = 3006;

	public static final short CMD_HEART = 3000;

	public static final short CMD_ADDFRIEND_SUCESS = 3009;
	
	public static final short CMD_SEND_MESSAGE = 3001;// 消息发送与接收标识

	// 添加朋友通知
	public static final short CMD_NOTIFIYUPDATE = 3200;

	public static final long DELAY_TIME = 30;
	private static IbbSocketClient ibbSocketClient = null;
	private Socket socketClient = null;
	private DataOutputStream socketOutputStrem = null;
	private DataInputStream socketInputStrem = null;

	private ExecutorService mTaskPool = null;
	// 消息监听器
	CopyOnWriteArraySet<IbbSocketMessageListener> msgListener = new CopyOnWriteArraySet<IbbSocketMessageListener>();
	HashSet<IbbSocketStateListener> stateListener = new HashSet<IbbSocketStateListener>();

	/**
	 * Regaining the network reconnects; losing it closes the socket.
	 */
	NetChangeReceiver.Observer observer = new NetChangeReceiver.Observer() {

		@Override
		public void notifyNetworkAvailable(boolean available) {
			if (available) {
				ConnectToServer();
			} else {
				closeSocketClent();
			}
		}
	};

	@Override
	protected void finalize() throws Throwable {
		NetChangeReceiver.removeObserver(observer);
	}

	private Thread getMessageThread;
	private TimerTask myRunnable;
	Timer timer;

	/**
	 * Lazily creates the one instance on first call, which also starts the first connection.
	 */
	public static synchronized IbbSocketClient getInstance() {
		if (ibbSocketClient == null) {
			ibbSocketClient = new IbbSocketClient();
		}
		return ibbSocketClient;
	}

	private IbbSocketClient() {
		if (mTaskPool == null || mTaskPool.isShutdown()) {
			mTaskPool = Executors.newFixedThreadPool(5);
		}
		isFrist = true;
		NetChangeReceiver.addObserver(observer);
		// ConnectToServer shuts down the pool made above and replaces it.
		ConnectToServer();
		addSocketMessageListener(heart_listener);
	}

	/**
	 * Synchronized on the instance. Each call builds a new Timer and TimerTask, because a
	 * cancelled Timer cannot schedule again.
	 */
	private synchronized void ConnectToServer() {
		closeSocketClent();
		if (mTaskPool != null) {
			mTaskPool.shutdown();
			mTaskPool = null;
		}
		mTaskPool = Executors.newFixedThreadPool(5);
		timer = new Timer();
		myRunnable = new TimerTask() {
			public void run() {
				if (socketClient != null) {
					writeHeart();
					connectionCallback();
				}
			}
		};
		Thread thread = new Thread(new Runnable() {
			public synchronized void run() {
				try {
					// The socket opens on its own thread because connecting blocks. A failure is
					// only logged, and nothing retries until another trigger calls
					// ConnectToServer.
					socketClient = new Socket(Config.socket_host, Config.PORT);
					System.out.println("正在建立  Socket 连接....");
					socketClient.setKeepAlive(true);
					socketOutputStrem = new DataOutputStream(
							socketClient.getOutputStream());
					socketInputStrem = new DataInputStream(
							socketClient.getInputStream());
					// 开始接收来自服务器数据的
					getMessageFromServer();
					connectionCallback();
					// The first heartbeat and status check run 500 ms after the streams exist,
					// then every 30000 ms.
					timer.schedule(myRunnable, 500, 30000);
				} catch (Exception e) {
					Log.e("tag", "连接异常 exception:" + e.getMessage());
				}

			}

		});
		thread.start();
	}

	/**
	 * 异步发送消息
	 * 
	 * @param cmd
	 * @param msg
	 */
	public void asyncSendMessage(short cmd, String msg) {
		SendMessageTask mTask = new SendMessageTask(cmd, msg);
		// The write runs on a pool thread; the pool is replaced on every reconnect.
		mTaskPool.execute(mTask);
	}

	/**
	 * 发送消息
	 * 
	 * @param cmd
	 * @param msg
	 */
	private synchronized void writeMessageToServer(short cmd, String msg) {
		if (socketOutputStrem != null) {
			int personlen = 0;
			byte[] personbyte = new byte[10];
			// For a non-empty message the length covers the payload plus six bytes. For example,
			// {"id":"7"} is 10 bytes, giving a length of 16.
			if (msg != null && msg.length() > 0) {
				personbyte = msg.getBytes();
				personlen = personbyte.length + 6;
			} else {
				personlen = 6;
			}

			try {
				socketOutputStrem.writeByte(0x01);// 协议头标识
				socketOutputStrem.writeByte(0x00);// 动态密钥
				socketOutputStrem.writeByte(0x00);// 动态密钥

				socketOutputStrem.writeByte(0x00);// callbackindex
				socketOutputStrem.writeByte(0x00);// protocolversion
				socketOutputStrem.writeByte(0x00);// encrypt_type

				// The length counts the command, the four reserved bytes and the payload, which is
				// every byte after this field.
				socketOutputStrem.writeShort(personlen);// 包长度
				socketOutputStrem.writeShort(cmd);// commandid

				// 数据块
				socketOutputStrem.writeByte(0x00);
				socketOutputStrem.writeByte(0x00);
				socketOutputStrem.writeByte(0x00);
				socketOutputStrem.writeByte(0x00);
				// An empty message produces a 14-byte frame: header 6, length 2, command 2,
				// reserved 4.
				if (personlen > 6) {
					socketOutputStrem.write(personbyte);
				}

				socketOutputStrem.flush();

				Log.e(Config.socket_host,
						"向服务器发送数据: " + new String(personbyte, "UTF-8"));
			} catch (IOException e) {
				Log.e(Config.socket_host, e.getMessage());
				// 连接已断: 重新连接, 不在断了的流上反复重写
				ConnectToServer();
			}
		} else {
			Log.e(Config.socket_host, "输出流为空");
			// No output stream means no live connection, so it reconnects.
			closeSocketClent();
			ConnectToServer();
		}
	}

	/**
	 * 读取消息
	 */
	private synchronized void getMsgFromServer() {
		short cmd = 0;
		try {
			if (socketInputStrem == null) {
				Log.e(Config.socket_host, "socketInputStrem ：  为空");
				for (IbbSocketMessageListener listener : msgListener) {
					listener.onFail(cmd, "socketInputStrem ：  为空");
				}
				// Clearing isRuning ends the reader loop in getMessageFromServer.
				isRuning = false;
				return;
			}
			// 在这里读
			int available = socketInputStrem.available();
			if (available > 6) {
				byte[] bs = new byte[available];
				socketInputStrem.read(bs);

				for (int i = 0; i < bs.length; i++) {
					byteFromServer.add(bs[i]);
				}
				// 由线程池来实际去做解析
				mTaskPool.execute(runnable);

			}

		} catch (Exception e) {
			Log.e(Config.socket_host, "收数据  Exception ： " + e.getMessage());
			for (IbbSocketMessageListener listener : msgListener) {
				listener.onFail(cmd, e.getMessage());
			}
			isRuning = false;
		}
	}

	/**
	 * The six-byte frame marker, the same bytes writeMessageToServer writes first.
	 */
	byte[] head = { 0x01, 0x00, 0x00, 0x00, 0x00, 0x00 };
	/**
	 * Set after the first heartbeat. It is not reset on reconnect, so only that first heartbeat
	 * carries "fh".
	 */
	boolean checked = false;
	boolean isRuning = true;

	/**
	 * Copies positions start (inclusive) to end (exclusive) out of the boxed list.
	 */
	private byte[] sublist(List<Byte> l, int start, int end) {
		byte[] b = new byte[end - start];
		for (int i = 0; i < end - start; i++) {
			b[i] = l.get(start + i);
		}
		return b;
	}

	/**
	 * Parses every complete frame at the front of the buffer. A partial frame breaks the loop and
	 * stays buffered for the next call.
	 */
	private synchronized void dealAllReadedByte() {
		try {
			int posion = -1;

			while ((posion = findHead()) > -1) {
				// posion now points at the two-byte length field.
				posion += 6;
				// 还未找到相应的长度的字节
				if (byteFromServer.size() < posion + 2) {
					break;
				}
				// 下面判断长度是否正确

				byte[] length1 = sublist(byteFromServer, posion, posion + 2);

				Log.e("tag", "size=" + byteFromServer.size());
				// Decodes the two bytes as a big-endian signed value, matching writeShort. For
				// example, 0x00 0x10 gives 16.
				BigInteger tmphlen = new BigInteger(length1);
				short lenInt = tmphlen.shortValue();
				Log.e("tag", "lenInt=" + lenInt);
				// 长度不足，需要继续接收服务器发送的数据
				if (byteFromServer.size() - (posion + 2) < lenInt) {
					break;
				}
				// 获取cmd
				byte[] cmdbyte = sublist(byteFromServer, posion + 2,
						posion + 4);
				short cmd = (new BigInteger(cmdbyte)).shortValue();
				// The four reserved bytes after the command are skipped. The payload ends at
				// posion + 2 + length.
				byte[] strbyte = sublist(byteFromServer, posion + 8, posion
						+ lenInt + 2);
				String msg = new String(strbyte, "utf-8");
				MyLog.e("tag", "length = " + lenInt);
				MyLog.e("tag", "msg.length = " + strbyte.length);
				MyLog.e(Config.socket_host,
						"GetMsgFromServer :cmd =" + cmd + "\n" + msg);

				for (IbbSocketMessageListener listener : msgListener) {
					if (listener.supportCommand(cmd)) {
						listener.onRecevice(msg, cmd);
					}
				}
				// 移除已处理的数据
				List<Byte> tmpList = new ArrayList<Byte>();
				// Keeps only bytes after this frame, which also drops anything before the header
				// that findHead skipped.
				for (int i = posion + lenInt + 2; i < byteFromServer
						.size(); i++) {
					tmpList.add(byteFromServer.get(i));
				}
				byteFromServer = tmpList;
			}
		} catch (Exception e) {
			MyLog.e("tag", e.toString());
			// On any parse error the whole buffer is discarded.
			byteFromServer.clear();
		}

	}

	/**
	 * 在没有读取完数据的前提下，查找开头标识 找到位置，没有就返回 -1
	 * 
	 * @return
	 */
	private int findHead() {
		// Only positions with at least one byte after the six-byte marker are tested.
		for (int posion = 0; posion < byteFromServer.size() - 6; posion++) {
			byte[] read = new byte[6];
			for (int i = 0; i < 6; i++) {
				read[i] = byteFromServer.get(posion + i);
			}
			if (checkByteArrayEqual(read, head)) {
				return posion;
			}
		}
		return -1;
	}
	
	//校验数据是否相等
	private boolean checkByteArrayEqual(byte[] a, byte[] b) {
		boolean b_return = false;
		if (a.length == b.length) {
			for (int i = 0; i < a.length; i++) {
				if (a[i] != b[i]) {
					return b_return;
				}
			}
			return true;
		}
		return b_return;
	}

	/**
	 * Sends nothing until a user with a non-empty id exists.
	 */
	private void writeHeart() {
		MyLog.e("tag", "writeheart");
		if (MyApplication.APP_USER != null) {
			String str = null;
			// 表示第一次链接
			if (!checked) {
				if (!TextUtils.isEmpty(MyApplication.APP_USER.getId())) {
					str = "{\"id\":\"" + MyApplication.APP_USER.getId()
							+ "\",\"fh\":\"1\"}";
					writeMessageToServer(CMD_HEART, str);

					Log.i(Config.socket_host, str);
					checked = true;
				}
			} else {
				if (!TextUtils.isEmpty(MyApplication.APP_USER.getId())) {
					str = "{\"id\":\"" + MyApplication.APP_USER.getId() + "\"}";
					writeMessageToServer(CMD_HEART, str);
					Log.i(Config.socket_host, str);
				}
			}
		}
	}

	/**
	 * 启动获取消息
	 */
	private synchronized void getMessageFromServer() {
		// The loop polls every 30 ms until isRuning is cleared by an error, an interrupt or
		// closeSocketClent.
		isRuning = true;
		getMessageThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (isRuning) {
					try {
						Thread.sleep(30);
					} catch (InterruptedException e) {
						isRuning = false;
					}
					try {
						if (socketClient == null && socketInputStrem == null) {
							isRuning = false;
							continue;
						}
						getMsgFromServer();
					} catch (Exception e) {
						MyLog.e("tag", e.toString());
						isRuning = false;
					}
				}
			}
		});
		getMessageThread.start();

	}

	/**
	 * 对连接状态的监听
	 */
	private void connectionCallback() {
		Log.i(Config.socket_host, "连接状态的监听");
		boolean tag = getConnectionStatus();
		for (IbbSocketStateListener c : stateListener) {
			c.connectionStatus(tag);
		}
		if (!tag) {
			ConnectToServer();
		}

	}

	private synchronized Boolean getConnectionStatus() {
		Boolean b = false;
		try {
			if (socketClient != null && socketClient.isConnected()) {
				// isConnected stays true after a link drops, so one urgent byte is sent as a
				// probe; it throws if the connection is broken.
				socketClient.sendUrgentData(0);
				Log.i(Config.socket_host, "ConnectionStatus : true");
				b = true;
			} else {
				Log.i(Config.socket_host, "ConnectionStatus : false");
				b = false;
			}
		} catch (Exception e) {
			Log.i(Config.socket_host, "ConnectionStatus : false");
			b = false;
		}
		return b;
	}

	boolean isFrist;

	/**
	 * 添加消息的监听器
	 * 
	 * @param listener
	 */
	public synchronized void addSocketMessageListener(
			IbbSocketMessageListener listener) {

		// Duplicate listeners are ignored; the isFrist branch only logs.
		if (!msgListener.contains(listener)) {
			msgListener.add(listener);
			if (msgListener.size() == 1) {
				if (isFrist) {
					MyLog.e("tag", "synchronized");

					isFrist = false;
				}
			}
		}

		MyLog.e("socket", "addSocketMessageListener\nsize=" + msgListener.size());
	}

	/**
	 * 移除消息的监听器
	 * 
	 * @param listener
	 */
	public synchronized void removeSocketMessageListener(
			IbbSocketMessageListener listener) {
		if (msgListener.contains(listener)) {
			msgListener.remove(listener);

		}
	}

	/**
	 * 添加状态的监听器
	 * 
	 * @param listener
	 */
	public void addSocketStateListener(IbbSocketStateListener listener) {
		if (!stateListener.contains(listener)) {
			stateListener.add(listener);
		}
	}

	/**
	 * 移除状态的监听器
	 * 
	 * @param listener
	 */
	public void removeSocketStateListener(IbbSocketStateListener listener) {
		if (stateListener.contains(listener)) {
			stateListener.remove(listener);
		}
	}

	/**
	 * Stops the reader flag and the heartbeat timer, then closes the streams and socket. Each step
	 * absorbs its own exception, so every field ends null.
	 */
	public void closeSocketClent() {
		isRuning = false;
		if (myRunnable != null) {
			myRunnable.cancel();
			myRunnable = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		try {
			if (socketOutputStrem != null) {
				socketOutputStrem.close();
				socketOutputStrem = null;
			}
		} catch (Exception e) {
			socketOutputStrem = null;
		}
		try {
			if (socketInputStrem != null) {
				socketInputStrem.close();
				socketInputStrem = null;
			}
		} catch (Exception e) {
			socketInputStrem = null;
		}
		try {
			if (socketClient != null) {
				socketClient.shutdownInput();
				socketClient.shutdownOutput();
				if (!socketClient.isClosed()) {
					socketClient.close();
				}
				socketClient = null;
			}
		} catch (IOException e) {
			socketClient = null;
		} catch (NullPointerException e1) {
		}

		finally {
			socketClient = null;
		}
		socketClient = null;
	}

	/**
	 * 发送消息
	 */
	private class SendMessageTask implements Runnable {
		private short cmd;
		private String msg;

		public SendMessageTask(short cmd, String msg) {
			this.cmd = cmd;
			this.msg = msg;
		}

		@Override
		public void run() {
			writeMessageToServer(cmd, msg);
		}
	}

	/**
	 * Unparsed received bytes. Each parsed frame replaces this list with a new one holding the
	 * remainder.
	 */
	List<Byte> byteFromServer = new ArrayList<Byte>();
	Runnable runnable = new Runnable() {
		public synchronized void run() {
			IbbSocketClient.this.dealAllReadedByte();
		}
	};
	/**
	 * Registered by the constructor. A heartbeat reply with z equal to 1 is accepted, any other z
	 * reconnects, and unparsable replies are ignored.
	 */
	IbbSocketMessageListener heart_listener = new IbbSocketMessageListener() {

		@Override
		public boolean supportCommand(short command) {
			return command == CMD_HEART;
		}

		@Override
		public void onRecevice(Object object, short command) {
			if (command == CMD_HEART) {
				try {
					String str = (String) object;
					JSONTokener jsonParser = new JSONTokener(str);
					JSONObject person = (JSONObject) jsonParser.nextValue();
					int status = person.getInt("z");
					if (status == 1) {
					} else {
						ConnectToServer();
					}
				} catch (Exception e) {
				}
			}
		}

		@Override
		public void onFail(short command, String msg) {
			
		}
	};
}
