// Stand-in for the Alibaba feedback SDK's entry class: init(Application, appKey) sets it up,
// openFeedbackActivity() opens feedback, getFeedbackUnreadCount(callback) asks for the unread
// reply count. With no feedback service here, opening feedback starts the system's "send to"
// (mail) activity with a feedback subject, and the unread count is always 0.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;

public class FeedbackAPI {
	private static Application application;

	public static void init(Application app, String appKey) {
		application = app;
	}

	public static void openFeedbackActivity() {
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

	public static void getFeedbackUnreadCount(IUnreadCountCallback callback) {
		callback.onSuccess(0);
	}
}
