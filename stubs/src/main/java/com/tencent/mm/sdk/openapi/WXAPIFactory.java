// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi): makes the IWXAPI.
// WeChat's answers arrive as intent extras: EXTRA_RESP_ERR_CODE (int) with EXTRA_RESP_ERR_STR
// for a response, EXTRA_REQ_TYPE (int) for a request. There is no WeChat here: sendReq only keeps
// the request in Api.sentRequests, and no answer comes back.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	public static final String EXTRA_RESP_ERR_CODE = "_wxapi_baseresp_errcode";
	public static final String EXTRA_RESP_ERR_STR = "_wxapi_baseresp_errstr";
	public static final String EXTRA_REQ_TYPE = "_wxapi_command_type";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api();
	}

	public static class Api implements IWXAPI {
		public final List<BaseReq> sentRequests = new ArrayList<BaseReq>();

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null) {
				return false;
			}
			if (intent.hasExtra(EXTRA_RESP_ERR_CODE)) {
				handler.onResp(new BaseResp(intent.getIntExtra(EXTRA_RESP_ERR_CODE, 0),
						intent.getStringExtra(EXTRA_RESP_ERR_STR)));
				return true;
			}
			if (intent.hasExtra(EXTRA_REQ_TYPE)) {
				handler.onReq(new BaseReq(intent.getIntExtra(EXTRA_REQ_TYPE, 0)));
				return true;
			}
			return false;
		}

		@Override
		public void sendReq(BaseReq req) {
			sentRequests.add(req);
		}
	}
}
