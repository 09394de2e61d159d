// Stand-in for the app's analytics tracker (com.analytics.stats.StatsTracker). Nothing is sent
// anywhere: each event is written to the Android log.
package com.analytics.stats;

import android.content.Context;
import android.util.Log;

public class StatsTracker {
	private static final String TAG = "StatsTracker";

	public static final StatsTracker instance = new StatsTracker();

	/** A screen comes to the front. */
	public static void onResume(Context context, String page) {
		Log.d(TAG, "page start " + page);
	}

	/** A screen leaves the front. */
	public static void onPause(Context context, String page) {
		Log.d(TAG, "page end " + page);
	}

	/** A page was shown; id is the tracker's event id. */
	public void trackPage(int id, String page) {
		Log.d(TAG, "page " + id + " " + page);
	}

	/** A sign-in by userName with its outcome, e.g. "Try" or "Success". */
	public static void logLoginEvent(String userName, String result) {
		Log.d(TAG, "login " + userName + " " + result);
	}
}
