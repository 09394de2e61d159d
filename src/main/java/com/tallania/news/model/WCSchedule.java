/*
 * Holds one match from JSON with two countries, their images, date, score, categories, channel and
 * live id, and passes it through Android Parcels. setValue trims long date strings, and the Parcel
 * constructor and writeToParcel handle the same ten fields in the same order. liveId is not
 * parcelled, so it is null after a round trip.
 */
package com.tallania.news.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class WCSchedule implements Parcelable {
	public String img1;
	public String img2;
	private String id;
	public String country1;
	public String country2;
	private String cate;
	private String liveId;
	private String cate2;
	/**
	 * Starts as "" but becomes whatever the Parcel holds, which can be null.
	 */
	private String channel = "";
	public String date;
	private String score;

	public static final Parcelable.Creator<WCSchedule> CREATOR = new Parcelable.Creator<WCSchedule>() {
		@Override
		public WCSchedule createFromParcel(Parcel source) {
			return new WCSchedule(source);
		}

		@Override
		public WCSchedule[] newArray(int size) {
			return new WCSchedule[size];
		}
	};

	public WCSchedule() {
		super();
	}

	/**
	 * Reads ten strings; the order must match writeToParcel exactly, otherwise the values land in
	 * the wrong fields.
	 */
	public WCSchedule(Parcel parcel) {
		super();
		id = parcel.readString();
		country1 = parcel.readString();
		country2 = parcel.readString();
		img1 = parcel.readString();
		img2 = parcel.readString();
		date = parcel.readString();
		score = parcel.readString();
		cate = parcel.readString();
		cate2 = parcel.readString();
		channel = parcel.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getCate() {
		return this.cate;
	}

	public String getCate2() {
		return this.cate2;
	}

	public String getChannel() {
		return channel;
	}

	public String getLiveId() {
		return this.liveId;
	}

	public String getScore() {
		return this.score;
	}

	public void setCate(String cate) {
		this.cate = cate;
	}

	public void setCate2(String cate2) {
		this.cate2 = cate2;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public void setValue(JSONObject json) {
		this.country1 = json.optString("country1");
		this.country2 = json.optString("country2");
		this.img1 = json.optString("img1");
		this.img2 = json.optString("img2");
		this.date = json.optString("date");
		// Dates longer than 12 characters lose their last three characters, so a 15-character
		// value keeps its first 12; shorter values, including "" for a missing key, are left as
		// they are.
		if(this.date.length()>12){
			this.date = this.date.substring(0,this.date.length()-3);
		}
		this.score = json.optString("score");
		this.liveId = json.optString("liveid");
		this.cate = json.optString("cate");
		this.cate2 = json.optString("cate2");
		this.channel = json.optString("channel");
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writing order must mirror the Parcel constructor; liveId is deliberately absent from
		// both.
		dest.writeString(id);
		dest.writeString(country1);
		dest.writeString(country2);
		dest.writeString(img1);
		dest.writeString(img2);
		dest.writeString(date);
		dest.writeString(score);
		dest.writeString(cate);
		dest.writeString(cate2);
		dest.writeString(channel);
	}

}
