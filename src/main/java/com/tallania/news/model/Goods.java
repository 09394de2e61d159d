/*
 * Model of an item in a points shop, filled from JSON by setValue, changed through setters and
 * passed as a Parcelable. Integer fields store flags: applied, disscount and type are tested as 1,
 * 1 and 0 to give hasApplied, isDisscount and isVirtual. The start and end strings are shortened
 * when parsed, and a non-empty "date" replaces the start.
 */
package com.tallania.news.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

public class Goods implements Parcelable {
	private String id = "";

	private String name;
	private String desc;
	private String image;
	private String imageBig;
	private String startDate;
	private String endDate;
	private int num;

	private int price;
	private int applied;
	private String applyid;
	private int type;

	private int rank;
	private int disscount;

	public String getApplyId() {
		return applyid;
	}

	public String getDesc() {
		return desc;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getImageBig() {
		return imageBig;
	}

	public String getName() {
		return name;
	}

	public int getNum() {
		return num;
	}

	public int getPrice() {
		return price;
	}

	/**
	 * For example, a price of 120 gives "120积分".
	 */
	public CharSequence getPriceString() {
		return price + "积分";
	}

	public int getRank() {
		return rank;
	}

	public String getStartDate() {
		return startDate;
	}

	public boolean hasApplied() {
		return applied == 1;
	}

	public boolean isDisscount() {
		return disscount == 1;

	}

	public boolean isVirtual() {
		return type == 0;
	}

	public void setApplied(boolean applied) {
		this.applied = applied ? 1 : 0;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setDisscount(boolean value) {
		this.disscount = value ? 1 : 0;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setId(String id) {
		if (id != null) {
			this.id = id;
		} else {
			this.id = "";
		}
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setStartDate(String start) {
		this.startDate = start;
	}

	public void setValue(JSONObject json) {
		id = json.optString("id");
		name = json.optString("name");
		image = json.optString("img");
		imageBig = json.optString("img_big");
		price = json.optInt("price");
		// applyid comes from the "goodsid" key, not from "id".
		applyid = json.optString("goodsid");
		applied = json.optInt("applied");
		type = json.optInt("type");
		desc = json.optString("desc");
		rank = json.optInt("rank");
		disscount = json.optInt("disscount");
		// num is set before the substrings, so it keeps its value even if they fail. Each date
		// keeps the text from index 5 on, so "abcdefg" becomes "fg". A start shorter than 5
		// characters throws, and the catch then leaves both startDate and endDate unchanged.
		try {
			num = json.optInt("amount");
			String date = json.optString("start");
			startDate = date.substring(5, date.length());
			date = json.optString("end");
			endDate = date.substring(5, date.length());
		} catch (Exception e) {
		}

		// A non-empty "date" overrides the startDate parsed above, and is kept at full length.
		String date = json.optString("date");
		if (!TextUtils.isEmpty(date)) {
			startDate = date;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the Parcel constructor field by field, or values land in the
		// wrong fields.
		dest.writeString(id);
		dest.writeString(name);
		dest.writeInt(price);
		dest.writeString(image);
		dest.writeString(imageBig);
		dest.writeString(startDate);
		dest.writeString(endDate);
		dest.writeInt(num);

		dest.writeString(desc);
		dest.writeInt(rank);
		dest.writeInt(disscount);
		dest.writeInt(applied);
		dest.writeString(applyid);
		dest.writeInt(type);
	}

	public Goods() {

	}

	public Goods(Parcel in) {
		id = in.readString();
		name = in.readString();
		price = in.readInt();
		image = in.readString();
		imageBig = in.readString();
		startDate = in.readString();
		endDate = in.readString();
		num = in.readInt();

		desc = in.readString();
		rank = in.readInt();
		disscount = in.readInt();
		applied = in.readInt();
		applyid = in.readString();
		type = in.readInt();
	}

	public static final Parcelable.Creator<Goods> CREATOR = new Parcelable.Creator<Goods>() {

		@Override
		public Goods createFromParcel(Parcel source) {
			return new Goods(source);
		}

		@Override
		public Goods[] newArray(int size) {
			return new Goods[size];
		}

	};

}
