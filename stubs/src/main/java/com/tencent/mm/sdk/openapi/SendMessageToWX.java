// Stand-in for the WeChat SDK's SendMessageToWX (com.tencent.mm.sdk.openapi): the request that
// sends a message to a WeChat chat (WXSceneSession) or to the timeline (WXSceneTimeline).
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req extends BaseReq {
		public static final int TYPE_SEND_MESSAGE = 2;
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;

		public Req() {
			super(TYPE_SEND_MESSAGE);
		}
	}
}
