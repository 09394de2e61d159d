// Stand-in for the QQ SDK's Tencent (com.tencent.tauth): the app's handle on QQ. There is no QQ
// app here, so a returning QQ activity result reaches no listener, and a share only keeps its
// params (in qqShares / qzoneShares); its listener is never called.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Tencent {
	private final String appId;
	private final Context context;
	public final List<Bundle> qqShares = new ArrayList<Bundle>();
	public final List<Bundle> qzoneShares = new ArrayList<Bundle>();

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

	/** Shares params (QQShare keys) to a QQ chat. */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		qqShares.add(params);
	}

	/** Shares params (QzoneShare keys) to Qzone. */
	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		qzoneShares.add(params);
	}
}
