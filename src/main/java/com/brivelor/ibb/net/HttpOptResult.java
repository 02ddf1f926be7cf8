package com.brivelor.ibb.net;

/**
 * errType starts at ERR_TYPE_HTTP, so a result reads as having no error only once errType is set
 * to 0.
 */
public class HttpOptResult {
	/**
	 * HTTP request reuturn error type
	 */
	public static final short ERR_TYPE_HTTP = 1;

	/**
	 * IO error type
	 */
	public static final short ERR_TYPE_IO = 2;

	/**
	 * Has success initiative done?
	 */
	public boolean isSuccess = false;

	/**
	 * Request result
	 */
	public Object resultData = null;

	/**
	 * Has error. The value is one of error type(ERR_TYPE_*) if > 0 <br>
	 * or,value is 0
	 */
	public short errType = 1;

	/**
	 * Error message
	 */
	public String errMsg = null;
	
	/**
	 * When http type error,this is Http Server return Reuest Code
	 */
	public int httpResponseCode = -1;
}
