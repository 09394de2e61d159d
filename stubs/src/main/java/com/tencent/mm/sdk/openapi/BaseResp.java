// Stand-in for the WeChat SDK's BaseResp (com.tencent.mm.sdk.openapi): WeChat's answer to a
// request of the app (e.g. a share), given to IWXAPIEventHandler.onResp; errCode 0 is success.
package com.tencent.mm.sdk.openapi;

public class BaseResp {
	public int errCode;
	public String errStr;

	public BaseResp(int errCode, String errStr) {
		this.errCode = errCode;
		this.errStr = errStr;
	}
}
