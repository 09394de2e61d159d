// Stand-in for the WeChat SDK's BaseReq (com.tencent.mm.sdk.openapi): a request from WeChat,
// given to IWXAPIEventHandler.onReq.
package com.tencent.mm.sdk.openapi;

public class BaseReq {
	private final int type;

	public BaseReq(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
