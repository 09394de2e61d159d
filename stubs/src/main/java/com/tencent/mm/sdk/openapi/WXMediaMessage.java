// Stand-in for the WeChat SDK's WXMediaMessage (com.tencent.mm.sdk.openapi): the message a share
// hands to WeChat: title, description, thumbnail bytes and the linked object.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public WXWebpageObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
