/*
 * Keeps a notification interval in milliseconds in a static field, with a default of 10 minutes
 * (600000 ms). loadInterval reads "s_arranged_noti" from the default shared preferences and falls
 * back to the default when the key is missing or holds another type, since getLong throws then.
 */
package com.tallania.news.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class NotiInterval {
	static private long interval;
	public static void resetInterval(){
		interval = 10*60*1000L;//默认10分钟
	}
	public static void loadInterval(Context context){
		SharedPreferences prefs = PreferenceManager .getDefaultSharedPreferences(context);        
        try{
			interval = prefs.getLong("s_arranged_noti", 10*60*1000L);
        }catch(Exception e){
        	resetInterval();
        }
	}
}
