/*
 * Stand-in for the WeChat SDK's WXImageObject, which no registry serves: an image shared by its
 * file path.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {

	public String imagePath;

	public void setImagePath(String path) {
		imagePath = path;
	}
}
