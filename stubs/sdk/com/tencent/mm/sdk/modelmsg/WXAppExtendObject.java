/*
 * Stand-in for the WeChat SDK's WXAppExtendObject, which no registry serves: app data shared to
 * WeChat (a file's bytes and extra info such as a link).
 */
package com.tencent.mm.sdk.modelmsg;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

	public String extInfo;
	public byte[] fileData;
}
