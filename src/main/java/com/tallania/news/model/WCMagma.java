/*
 * Holds a highlight entry's image and title from JSON; setValue leaves id unset and getDesc always
 * returns "".
 */
package com.tallania.news.model;

import org.json.JSONObject;

/** 世界杯集锦 */
public class WCMagma {
	public String img;

	public String title;
	public String id;

	public CharSequence getDesc() {
		return "";
	}

	public String getTitle() {
		return title;
	}

	public void setValue(JSONObject json) {
		this.img = json.optString("img");
		this.title = json.optString("title");
	}

}
