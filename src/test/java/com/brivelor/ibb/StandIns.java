package com.brivelor.ibb;

import com.brivelor.ibb.server.CloudServer;

/**
 * 启动云端替身并把 app 指向本机, 同 DialogFactory.createDialogForConfigServerIpPort 的设置方式。
 */
public class StandIns {

	public static void use() {
		CloudServer.start();
		Config.socket_host = CloudServer.HOST;
		Config.PORT = CloudServer.SOCKET_PORT;
		Config.host = "http://" + CloudServer.HOST + ":" + CloudServer.HTTP_PORT + "/app/";
		Config.check_url = "http://" + CloudServer.HOST + ":" + CloudServer.CHECK_PORT
				+ "/lxmintegration/lxmintegration?tag=lxmMz&type=and&ver=1&command=justifyisreview&sign=SIGN_PLACEHOLDER";
		Config.reload();
	}
}
