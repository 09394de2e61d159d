/*
 * Describes a stadium that is filled from a JSON object, stored in the "stadium" table and passed
 * between Android components as a Parcelable. setValue fills the id, names, description and image;
 * content and the publication date are set separately. Only the id and description cross a Parcel,
 * so the other fields are null after a round trip.
 */
package com.tallania.news.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tallania.news.helper.AppUtils;

import java.text.ParseException;

import org.fenvedor.library.db.Annotation.Column;
import org.fenvedor.library.db.Annotation.Primary;
import org.fenvedor.library.db.Annotation.Table;
import org.json.JSONObject;

@Table(name = "stadium")
public class Stadium implements Parcelable {
	@Column
	@Primary
	private String id;
	@Column
	private String namecn;
	@Column
	private String nameen;
	/**
	 * Not columns; setDate sets this string and the parsed millisecond value together.
	 */
	private String pub_dateString = "";
	private long pub_date;
	private String content;
	@Column
	private String desc;
	@Column
	private String image;

	public static final Parcelable.Creator<Stadium> CREATOR = new Parcelable.Creator<Stadium>() {
		@Override
		public Stadium createFromParcel(Parcel source) {
			return new Stadium(source);
		}

		@Override
		public Stadium[] newArray(int size) {
			return new Stadium[size];
		}
	};

	public Stadium() {
		super();
	}

	/**
	 * Must read in the same order writeToParcel writes: id, then desc.
	 */
	public Stadium(Parcel parcel) {
		super();
		id = parcel.readString();
		desc = parcel.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/** 获取内容 */
	public String getContent() {
		return content;
	}

	/** 获取时间戳 */
	public long getDate() {
		return pub_date;
	}

	/** 时间字符串 */
	public String getDateString() {
		return pub_dateString;
	}

	/** 一句话描述 */
	public String getDesc() {
		return desc;
	}

	/** 获取ID */
	public String getId() {
		return id;
	}

	/** 图片地址 */
	public String getImage() {
		return image;
	}

	/** 中文名 */
	public String getNamecn() {
		return namecn;
	}

	/** 英文名 */
	public String getNameen() {
		return nameen;
	}

	/** 设置内容 */
	public void setContent(String content) {
		this.content = content;
	}

	/** 设置时间 */
	public void setDate(String date) {
		// The string is stored before parsing, so on a ParseException the raw text is kept while
		// pub_date keeps its previous value.
		try {
			this.pub_dateString = date;
			this.pub_date = AppUtils.dateTimeFormat.parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/** 一句话描述 */
	public void setDesc(String desc) {
		this.desc = desc;
	}

	/** 设置ID */
	public void setId(String id) {
		this.id = id;
	}

	/** 图片地址 */
	public void setImage(String image) {
		this.image = image;
	}

	/** 中文名 */
	public void setNamecn(String namecn) {
		this.namecn = namecn;
	}

	/** 英文名 */
	public void setNameen(String nameen) {
		this.nameen = nameen;
	}

	/** 从json中获取对象 */
	public void setValue(JSONObject json) {
		this.setId(json.optString("id"));
		this.setNamecn(json.optString("namecn"));
		this.setNameen(json.optString("nameen"));
		this.setDesc(json.optString("desc"));
		this.setImage(json.optString("img"));
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes only id and desc; the order must match the Parcel constructor.
		dest.writeString(id);
		dest.writeString(desc);
	}
}
