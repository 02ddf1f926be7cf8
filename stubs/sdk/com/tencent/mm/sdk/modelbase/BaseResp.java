/*
 * Stand-in for the WeChat SDK's BaseResp, which no registry serves: WeChat's answer to a request,
 * handed to IWXAPIEventHandler.onResp.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
	}

	public int errCode;
}
