/*
 * Model of a match between two players, with up to MAX_OPTION options, their ids and per-option
 * win values. It is filled from JSON by setValue or through setters, and passed as a Parcelable.
 * getExpired compares the current time with date. isValid requires a non-empty id and between 1
 * and 4 options. endtime is neither set by setValue nor written to the Parcel.
 */
package com.tallania.news.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tallania.news.helper.AppUtils;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Game implements Parcelable {
	private String id = "";
	public String player1;
	public String player2;
	public String img1;
	public String img2;
	public String date;
	public String endtime;
	public static final int MAX_OPTION = 4;

	private String[] options;
	private String[] optionids;
	private int[] multi;

	/**
	 * Returns 1 once the current time has reached date, and -1 when it is still earlier or the
	 * date cannot be parsed.
	 */
	public int getExpired() {
		long time = System.currentTimeMillis();
		try {
			Date date = AppUtils.dateTimeFormat.parse(this.date);
			if (time >= date.getTime())
				return 1;
		} catch (ParseException e) {

		}
		return -1;
	}

	public String getId() {
		return id;
	}

	public int[] getMulti() {
		return multi;
	}

	public String[] getOptionIds() {
		return optionids;
	}

	public String[] getOptions() {
		return options;
	}

	/**
	 * From JSON alone, setValue fills options only when there are at least 2, so a parsed game is
	 * valid with 2 to 4 options. With 5 options it parses but is invalid.
	 */
	public boolean isValid() {
		return !TextUtils.isEmpty(id) && options != null
				&& options.length != 0 && options.length <= MAX_OPTION;
	}

	public void setId(String id) {
		if (id != null) {
			this.id = id;
		} else {
			this.id = "";
		}
	}

	/**
	 * multi is left unchanged, so its length can differ from the new options.
	 */
	public void setOptions(String[] options, String[] optionIds) {
		this.options = options;
		this.optionids = optionIds;
	}

	public void setValue(JSONObject json) {
		id = json.optString("id");
		date = json.optString("date");
		player1 = json.optString("name1");
		player2 = json.optString("name2");
		img1 = json.optString("img1");
		img2 = json.optString("img2");

		JSONArray array = json.optJSONArray("options");
		// With fewer than 2 entries, all three arrays keep their previous values. A non-object
		// entry leaves that slot as null or 0.
		if (array != null && array.length() > 1) {
			int len = array.length();
			options = new String[len];
			optionids = new String[len];
			multi = new int[len];
			JSONObject option;
			for (int i = 0; i < len; ++i) {
				option = array.optJSONObject(i);
				if (option != null) {
					options[i] = option.optString("opt");
					optionids[i] = option.optString("id");
					multi[i] = option.optInt("win");
				}
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(player1);
		dest.writeString(player2);
		dest.writeString(img1);
		dest.writeString(img2);
		dest.writeString(date);
		// optionids is written before options, and the Parcel constructor reads them back in the
		// same order.
		dest.writeStringArray(optionids);
		dest.writeStringArray(options);
		dest.writeIntArray(multi);
	}

	public Game() {
	}

	public Game(Parcel in) {
		id = in.readString();
		player1 = in.readString();
		player2 = in.readString();
		img1 = in.readString();
		img2 = in.readString();
		date = in.readString();
		optionids = in.createStringArray();
		options = in.createStringArray();
		multi = in.createIntArray();
	}

	public static final Parcelable.Creator<Game> CREATOR = new Parcelable.Creator<Game>() {

		@Override
		public Game createFromParcel(Parcel source) {
			return new Game(source);
		}

		@Override
		public Game[] newArray(int size) {
			return new Game[size];
		}

	};

}
