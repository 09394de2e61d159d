// Stand-in for the QQ SDK's Tencent (com.tencent.tauth): the app's handle on QQ. There is no QQ
// app here, so a returning QQ activity result reaches no listener.
package com.tencent.tauth;

import android.content.Context;
import android.content.Intent;

public class Tencent {
	private final String appId;
	private final Context context;

	private Tencent(String appId, Context context) {
		this.appId = appId;
		this.context = context;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context.getApplicationContext());
	}

	/** Hands a QQ activity result to listener; returns whether it was a QQ result (never here). */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
			IUiListener listener) {
		return false;
	}
}
