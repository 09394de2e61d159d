// Stand-in for the Alibaba feedback SDK's entry class (only its scrambled name
// com.alibaba.sdk.android.feedback.impl.a is in the recovered code): a(Application, appKey)
// sets it up, b() opens feedback, a(callback) asks for the unread reply count. With no feedback
// service here, opening feedback starts the system's "send to" (mail) activity with a feedback
// subject, and the unread count is always 0.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.sdk.android.feedback.a.a_2;

public class a {
	private static Application application;

	public static void a(Application app, String appKey) {
		application = app;
	}

	public static void b() {
		if (application == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			application.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// no mail app on the device: nothing to open
		}
	}

	public static void a(a_2 callback) {
		callback.a(0);
	}
}
