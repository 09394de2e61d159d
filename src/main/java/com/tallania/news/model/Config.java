/*
 * Tracks "last updated" times for a few content keys and a per-device id. loadPrefs reads the last
 * seen local times from preferences and keeps the Context. setValue parses server times from JSON.
 * hasNew compares the two times, and updateLocal copies a newer server time into memory and
 * preferences. loadPrefs must run before updateLocal, which writes through the stored Context.
 */
package com.tallania.news.model;

import android.content.Context;
import android.text.TextUtils;

import com.tallania.news.helper.AppUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class Config {
	public final static String KEY_MAIN = "date_main";
	public final static String KEY_NEWS = "date_news";
	public final static String KEY_REPORTER = "date_reporter";
	public final static String KEY_AUTHOR = "date_author";

	/**
	 * Only these two keys are loaded and parsed. KEY_MAIN and KEY_NEWS never get entries here, so
	 * hasNew returns false for them.
	 */
	private final static String[] KEYS = { KEY_AUTHOR, KEY_REPORTER };

	private String mDID;

	private HashMap<String, Long> mDateServer = new HashMap<String, Long>();
	private HashMap<String, Long> mDateLocal = new HashMap<String, Long>();
	private Context mContext;

	/**
	 * A key the server never sent counts as time 0.
	 */
	private long getDateServer(String key) {
		Long v = mDateServer.get(key);
		return v == null ? 0 : v.longValue();
	}

	/**
	 * An empty or unparsable date string becomes 0L instead of an exception.
	 */
	private Long optDate(String dateString) {
		if (!TextUtils.isEmpty(dateString)) {
			try {
				return (AppUtils.dateTimeSecondFormat.parse(dateString)
						.getTime());
			} catch (Exception e) {
			}
		}
		return 0L;
	}

	public String getDID() {
		return mDID;
	}

	/**
	 * True when the server time is later than the last seen local time; a key never seen locally
	 * (0) reports new as soon as the server gives a date.
	 */
	public boolean hasNew(String key) {
		Long local = mDateLocal.get(key);
		Long server = mDateServer.get(key);
		return (local != null && server != null) ? server
				.longValue() > local.longValue() : false;
	}

	public void loadPrefs(Context context) {
		mContext = context;
		for (int i = 0; i < KEYS.length; i++) {
			String key = KEYS[i];
			long v = AppUtils.getLongPreference(context, key);
			mDateLocal.put(key, v);
		}

		// The id is generated only when no stored value exists, then saved, so later runs reuse
		// the same id.
		mDID = AppUtils.getPrefString(context, "key_did");
		if (TextUtils.isEmpty(mDID)) {
			mDID = AppUtils.getDeviceUuid(context);
			AppUtils.putStringPreference(context, "key_did", mDID);
		}
	}

	public void setValue(JSONObject json) {
		for (int i = 0; i < KEYS.length; i++) {
			String key = KEYS[i];
			mDateServer.put(key, optDate(json.optString(key)));
		}
	}

	/**
	 * Does nothing unless hasNew is true, so the stored local time only ever moves up to a later
	 * server time.
	 */
	public void updateLocal(String key) {
		if (hasNew(key)) {
			long value = getDateServer(key);
			mDateLocal.put(key, value);
			AppUtils.putLongPreference(mContext, key, value);
		}
	}

}
