// Stand-in for the WeChat SDK's WXWebpageObject (com.tencent.mm.sdk.openapi): the web page a
// shared message links to.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
	public String webpageUrl;
}
