/*
 * Receives the outcome of an async POST: the body text on success, or an error code, HTTP status
 * and message on failure.
 */
package com.brivelor.ibb.net;

public interface HttpRequestResultCallback {
	
	public void requestSuccess(String urlStr,String resultMsg);
	
	public void requestFail(String urlStr,int errorCode,int resCode,String errorMsg);	
}
