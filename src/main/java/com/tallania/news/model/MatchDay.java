/*
 * Describes one calendar day in a match schedule. setValue reads the date text, which setDate
 * parses to get the day of the month, reads the per-sport flags and marks the day as having
 * programme data. The two-argument setDate skips parsing and takes the day number from the caller.
 */
package com.tallania.news.model;

import com.tallania.news.helper.AppUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class MatchDay {
	private String date;

	public String getDate() {
		return date;
	}

	public int getDay() {
		return day;
	}

	/**
	 * Only the exact value 1 counts, so 0, an absent key or 2 all give false.
	 */
	public boolean hasBasketball() {
		return basketball == 1;
	}

	public boolean hasEPG() {
		return hasepg;
	}

	public boolean hasFootball() {
		return football == 1;
	}

	public boolean hasTennis() {
		return tennis == 1;
	}

	public boolean isToday() {
		return today;
	}

	private int day = 0;
	private int football;
	private int basketball;
	private int tennis;
	private boolean today = false;
	private boolean hasepg = false;

	public void setDate(String date) {
		this.date = date;
		try {
			// If parsing fails, day keeps its previous value, which is 0 for a new object.
			Date parsed = AppUtils.dateFormat.parse(date);
			Calendar cal = Calendar.getInstance();
			cal.setTime(parsed);
			day = cal.get(Calendar.DAY_OF_MONTH);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public void setDate(String date, int day) {
		this.date = date;
		this.day = day;
	}

	public void setToday(boolean today) {
		this.today = today;
	}
	
	public void setValue(JSONObject obj) {
		setDate(obj.optString("date"));
		football = obj.optInt("football");
		basketball = obj.optInt("basketball");
		tennis = obj.optInt("tennis");
		hasepg = true;
	}
}
