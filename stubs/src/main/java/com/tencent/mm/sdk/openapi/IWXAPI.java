// Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi): the app's handle on WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

	/**
	 * Reads what WeChat sent in intent and calls handler: onResp when the intent carries
	 * {@link WXAPIFactory#EXTRA_RESP_ERR_CODE}, onReq when it carries
	 * {@link WXAPIFactory#EXTRA_REQ_TYPE}. Returns false for any other intent.
	 */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	/** Hands a request (e.g. a SendMessageToWX.Req) to WeChat. */
	void sendReq(BaseReq req);
}
