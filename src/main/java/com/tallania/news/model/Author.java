/*
 * Holds one author parsed from a JSON object by setValue and carries it between components as a
 * Parcelable. setValue sets every string field, and it replaces the thumbs array and the nested
 * diary only when the JSON has them. The thumbnail and latest-date getters give null or an empty
 * string in place of missing data. writeToParcel and the Parcel constructor must keep the same
 * field order.
 */
package com.tallania.news.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

/** An author of diaries ("getauthorlist"), with the latest diary and its thumbnails. */
public class Author implements Parcelable {
	/**
	 * Starts empty, not null, until setValue or the Parcel constructor sets it.
	 */
	private String id = "";
	private String name;
	private String desc;
	private String image;
	private String imageBg;
	private String[] thumbs;
	private Diary diary;

	public Author() {
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImage() {
		return image;
	}

	public String getImageBg() {
		return imageBg;
	}

	public void setImageBg(String imageBg) {
		this.imageBg = imageBg;
	}

	public Diary getDiary() {
		return diary;
	}

	public void setDiary(Diary diary) {
		this.diary = diary;
	}

	/** Null when there is no thumbnail at that index. */
	public String getDiaryThumb(int index) {
		// With three thumbs, index 3 or more gives null, as does any index when the JSON had no
		// thumbs array.
		return thumbs != null && index < thumbs.length ? thumbs[index] : null;
	}

	public String getLastestDate() {
		// An empty string, not null, when no diary was parsed.
		return diary != null ? diary.getShortestDateString() : "";
	}

	public void setValue(JSONObject json) {
		// optString gives an empty string for a missing key, so an absent key never leaves these
		// fields null.
		id = json.optString("id");
		name = json.optString("name");
		desc = json.optString("desc");
		image = json.optString("image");
		imageBg = json.optString("imageBg");
		JSONArray array = json.optJSONArray("thumbs");
		if (array != null) {
			thumbs = new String[array.length()];
			for (int i = 0; i < thumbs.length; i++) {
				thumbs[i] = array.optString(i);
			}
		}
		JSONObject diaryJson = json.optJSONObject("diary");
		if (diaryJson != null) {
			diary = new Diary();
			diary.setValue(diaryJson);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(desc);
		dest.writeString(image);
		dest.writeString(imageBg);
		// This order must match the Parcel constructor exactly: five strings, then the array, then
		// the diary.
		dest.writeStringArray(thumbs);
		dest.writeParcelable(diary, flags);
	}

	public Author(Parcel in) {
		id = in.readString();
		name = in.readString();
		desc = in.readString();
		image = in.readString();
		imageBg = in.readString();
		thumbs = in.createStringArray();
		// Diary's class loader is passed so the nested Parcelable can be rebuilt.
		diary = in.readParcelable(Diary.class.getClassLoader());
	}

	public static final Parcelable.Creator<Author> CREATOR = new Parcelable.Creator<Author>() {

		@Override
		public Author createFromParcel(Parcel source) {
			return new Author(source);
		}

		@Override
		public Author[] newArray(int size) {
			return new Author[size];
		}

	};
}
