/*
 * Model of a diary entry. setValue fills it from JSON, it is passed between components as a
 * Parcelable, and toNews converts it into a News item. The date is kept both as milliseconds and
 * as a relative-time string computed when the date is set. The showDay variants and clearShowDay
 * set the month and day display strings. Those two strings are not written to the Parcel, so a
 * copy rebuilt from a Parcel has them as "".
 */
package com.tallania.news.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tallania.news.helper.AppUtils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Diary implements Parcelable {
	private String id = "";

	private String title;
	private String desc;
	private String dateString = "";
	private int loveNum;
	private int viewedNum;

	private String location;

	private String day = "";
	private String month = "";

	private long date;
	private String content;
	private String[] images;
	private String name;
	private int type;

	public void clearShowDay() {
		day = "";
		month = "";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getContent() {
		return content;
	}

	public long getDate() {
		return date;
	}

	public String getDateString() {
		return dateString;
	}

	public String getDay() {
		return day;
	}

	public String getDesc() {
		return desc;
	}

	public String getId() {
		return id;
	}

	/**
	 * An index past the end returns null, but a negative index throws.
	 */
	public String getImage(int index) {
		if (images != null) {
			if (index < images.length)
				return images[index];
		}
		return null;
	}

	public String getLocation() {
		return location;
	}

	public String getLongDateString() {
		return AppUtils.dateTimeFormat.format(new Date(date));
	}

	public int getLoveNum() {
		return loveNum;
	}

	public String getLoveString() {
		return AppUtils.formatCount(loveNum);
	}

	public String getMonth() {
		return month;
	}

	public String getName() {
		return name;
	}

	public String getNormalDateString() {
		return AppUtils.dateFormat.format(new Date(date));
	}

	/**
	 * An unset date (0) or a negative one gives "" instead of a formatted time.
	 */
	public String getShortestDateString() {
		return date > 0 ? AppUtils.formatRelativeTime(date) : "";
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public int getViewedNum() {
		return viewedNum;
	}

	public String getViewedString() {
		return AppUtils.formatCount(viewedNum);
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Any failure while formatting is ignored. The date field is assigned first, so it keeps the
	 * new value even if dateString does not.
	 */
	public void setDate(long date) {
		try {
			this.date = date;
			this.dateString = AppUtils.formatRelativeTime(date);
		} catch (Exception e) {

		}
	}

	/**
	 * A parse failure leaves date and dateString unchanged.
	 */
	public void setDate(String date) {
		try {
			this.date = AppUtils.dateTimeFormat.parse(date).getTime();
			this.dateString = AppUtils.formatRelativeTime(this.date);
		} catch (Exception e) {

		}
	}

	public void setId(String id) {
		if (id != null) {
			this.id = id;
		} else {
			this.id = "";
		}
	}

	public void setImages(String[] image) {
		this.images = image;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setLoveNum(int loveNum) {
		this.loveNum = loveNum;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setValue(JSONObject json) {
		setId(json.optString("id"));
		setDate(json.optString("date"));
		setTitle(json.optString("title"));
		// Each array element is read as an object with an "img" field. The array is kept only when
		// the first URL is non-empty, so ["", "b.jpg"] leaves images as it was before.
		JSONArray imgs = json.optJSONArray("imgs");
		if (imgs != null && imgs.length() > 0) {
			int len = imgs.length();
			String[] image = new String[len];
			for (int j = 0; j < len; j++) {
				JSONObject imageObject = imgs.optJSONObject(j);
				image[j] = imageObject.optString("img");
			}
			if (!image[0].equals("")) {
				setImages(image);
			}
		}
		setLoveNum(json.optInt("love"));
		setViewedNum(json.optInt("view"));
		setLocation(json.optString("location"));
		// desc is assigned directly rather than through a setter.
		desc = json.optString("desc");
		// type defaults to TYPE_CONTENT_DIARY when absent, the same value toNews maps type 1 to.
		type = json.optInt("type", News.TYPE_CONTENT_DIARY);
	}

	public void setViewedNum(int viewedNum) {
		this.viewedNum = viewedNum;
	}

	/**
	 * 显示日记的月和日
	 * 
	 * @param month
	 * @param day
	 */
	public void showDay(int month, int day) {
		// Puts the whole date into month and clears day. For example, (3, 5) gives month "3月5日"
		// and day "".
		this.month = month + "月" + day + "日";
		this.day = "";
	}

	/**
	 * For example, (y, 3, 5) gives day "3月5日", and month becomes y followed by "年".
	 */
	public void showDay(int year, int month, int day) {
		this.day = month + "月" + day + "日";
		this.month = year + "年";
	}

	/**
	 * The day counter is the day of the month minus 7. For example, (2, 10) gives "Day 3" and
	 * month "索契2月10日", while a day of 7 or less gives "Day 0" or a negative number.
	 */
	public void showSochiDay(int month, int day) {
		this.day = "Day " + (day - 7);
		this.month = "索契" + month + "月" + day + "日";
	}

	/**
	 * 转换成新闻对象
	 */
	public News toNews() {
		News news = new News();
		news.setId(getId());
		news.setTitle(getTitle());
		news.setDesc(getDesc());
		news.setPicurl(getImage(0));
		// Formatted with the seconds format. An entry whose date was never set formats time 0.
		news.setDate(AppUtils.dateTimeSecondFormat.format(new Date(getDate())));
		// Only TYPE_CONTENT is remapped, to TYPE_CONTENT_DIARY. Every other type is copied
		// unchanged.
		switch (getType()) {
		case News.TYPE_CONTENT:
			news.setType(News.TYPE_CONTENT_DIARY);
			break;

		default:
			news.setType(type);
			break;
		}
		return news;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the Parcel constructor field by field, or values land in the
		// wrong fields.
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(desc);
		dest.writeStringArray(images);
		dest.writeInt(type);
		dest.writeLong(date);
		dest.writeString(dateString);
		dest.writeString(location);
		dest.writeInt(loveNum);
		dest.writeInt(viewedNum);
		dest.writeString(name);
		dest.writeString(content);
	}

	public Diary() {
	}

	public Diary(Parcel in) {
		id = in.readString();
		title = in.readString();
		desc = in.readString();
		// createStringArray restores null when a null images array was written.
		images = in.createStringArray();
		type = in.readInt();
		date = in.readLong();
		dateString = in.readString();
		location = in.readString();
		loveNum = in.readInt();
		viewedNum = in.readInt();
		name = in.readString();
		content = in.readString();
	}

	public static final Parcelable.Creator<Diary> CREATOR = new Parcelable.Creator<Diary>() {

		@Override
		public Diary createFromParcel(Parcel source) {
			return new Diary(source);
		}

		@Override
		public Diary[] newArray(int size) {
			return new Diary[size];
		}

	};
}
