/*
 * Stand-in for the WeChat SDK's BaseReq, which no registry serves: a request the app hands to
 * the WeChat host app through IWXAPI.sendReq.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	/** 请求的唯一标识，由应用生成 */
	public String transaction;
}
