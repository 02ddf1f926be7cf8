package com.brivelor.ibb.socket;

/**
 * IbbSocket状态接口
 * 
 */
public interface IbbSocketStateListener {

	/**
	 * 状态回调
	 * 
	 * @param state
	 */
	public void connectionStatus(Boolean state);

}
