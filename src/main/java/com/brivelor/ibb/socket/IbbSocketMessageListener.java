/*
 * Listener contract: supportCommand filters commands, onRecevice gets the decoded payload, and
 * onFail reports read errors.
 */
package com.brivelor.ibb.socket;

public interface IbbSocketMessageListener {

	public boolean supportCommand(short command);

	public void onRecevice(Object object, short command);

	/**
	 * 获取接收信息失败
	 * 
	 * @param command
	 */
	public void onFail(short command, String msg);

}
