/*
 * Represents one news feed item whose kind is given by the type constants. setValue fills it from
 * a JSON object: it parses "time" to epoch millis, reads two extra pictures for album items and
 * copies url into videourl. parseAlbumThumbs separately fills the parallel album image and title
 * arrays. Every field except the day and month labels crosses a Parcel in one fixed order.
 * showDay, showSochiDay and clearShowDay set or reset those two display labels.
 */
package com.tallania.news.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tallania.news.helper.AppUtils;

import java.text.ParseException;
import java.util.Date;

import org.fenvedor.library.db.Annotation;
import org.json.JSONArray;
import org.json.JSONObject;

@Annotation.Table(name = "news")
public class News implements Parcelable {
	public final static int TYPE_VIDEO = 0;
	public final static int TYPE_CONTENT = 1;
	public final static int TYPE_ALBUM = 2;
	public final static int TYPE_AUDIO = 3;
	public final static int TYPE_AD = 4;
	public final static int TYPE_AD_VIDEO = 21;
	public final static int TYPE_MAGMA = 15;
	public final static int TYPE_SHORT_TEXT = 12;
	public final static int TYPE_CONTENT_DIARY = 1111111;
	public final static int TYPE_VIDEO_LIST = 999;
	public final static int TYPE_GUESS = 20;
	public final static int TYPE_EPG = 30;
	public final static int TYPE_SUBJECT = 31;
	public final static int TYPE_GOODS_STORE = 32;
	public final static int TYPE_LIVE = 33;
	public final static int TYPE_WEB = 34;
	@Annotation.Column
	@Annotation.Primary
	private String id;
	@Annotation.Column
	private String title;
	@Annotation.Column
	private String videourl;
	@Annotation.Column
	private String picurl;
	@Annotation.Column
	private String desc;
	@Annotation.Column
	private int type;
	@Annotation.Column
	private String cateid;
	// 一组图片的链接数组
	private String[] albumImgs;
	// 一组图片的标题数组
	private String[] albumTitles;
	@Annotation.Column
	private String content;
	@Annotation.Column
	private String vid;
	@Annotation.Column
	private int comments;
	@Annotation.Column
	private int comment;
	@Annotation.Column
	private long pub_date;
	@Annotation.Column
	private int readed;
	@Annotation.Column
	private String url;
	private String from = "";
	private String author = "";
	private String pub_dateString = "";
	private String img2;
	private String img3;
	private String love;

	public String getLove() {
		return love;
	}

	private String day = "";
	private String month = "";

	public final static Parcelable.Creator<News> CREATOR = new Parcelable.Creator<News>() {
		public News createFromParcel(Parcel in) {
			return new News(in);
		}

		public News[] newArray(int size) {
			return new News[size];
		}
	};

	public News() {

	}
	private String visit;

	/**
	 * Must read in exactly the order that writeToParcel writes, since one swapped pair would shift
	 * every later value. The day and month labels are not parcelled and come back as "".
	 */
	public News(Parcel in) {
		this.id = in.readString();
		this.title = in.readString();
		this.videourl = in.readString();
		this.picurl = in.readString();
		this.desc = in.readString();
		this.type = in.readInt();
		this.cateid = in.readString();
		this.content = in.readString();
		this.vid = in.readString();
		this.comments = in.readInt();
		this.comment = in.readInt();
		this.pub_date = in.readLong();
		this.readed = in.readInt();
		this.url = in.readString();
		this.from = in.readString();
		this.author = in.readString();
		this.pub_dateString = in.readString();
		this.albumImgs = in.createStringArray();
		this.albumTitles = in.createStringArray();
		this.img2 = in.readString();
		this.img3 = in.readString();
		this.love = in.readString();
		this.visit = in.readString();
	}

	public void clearShowDay() {
		day = "";
		month = "";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (o instanceof News) {
			// An item without an id equals no other item.
			return this.getId() != null && this.getId().equals(((News) o).getId());
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Uses only id, consistent with equals.
		return id == null ? 0 : id.hashCode();
	}

	public String[] getAlbumImgs() {
		return albumImgs;
	}

	public String[] getAlbumTitles() {
		return albumTitles;
	}

	public String getAuthor() {
		return author;
	}
	
	public String getCateid() {
		return cateid;
	}

	public int getComment() {
		return comment;
	}

	public int getComments() {
		return comments;
	}

	public String getContent() {
		return content;
	}

	public long getDate() {
		return pub_date;
	}

	public String getDateString() {
		return pub_dateString;
	}

	public String getDay() {
		return day;
	}

	public String getDesc() {
		return desc;
	}

	public String getFrom() {
		return from;
	}

	public String getId() {
		return id;
	}

	/**
	 * Indexes 0, 1 and 2 map to picurl, img2 and img3, and any other index returns "". setValue
	 * fills img2 and img3 only for album items, so for a new item of another type indexes 1 and 2
	 * give null.
	 */
	public String getImg(int index) {
		String img = "";
		switch (index) {
		case 0: {
			img = picurl;
			break;
		}
		case 1: {
			img = img2;
			break;
		}
		case 2: {
			img = img3;
			break;
		}
		}

		return img;
	}

	public String getMonth() {
		return month;
	}

	public String getPicurl() {
		return picurl;
	}

	public int getReaded() {
		return readed;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public String getVid() {
		return vid;
	}
	
	public String getVideourl() {
		return videourl;
	}

	public String getVisit() {
		return visit;
	}

	public void parseAlbumThumbs(JSONObject obj) {
		JSONArray array = obj.optJSONArray("album");
		String[] thumbs = null;
		String[] titles = null;
		int length;
		// Only a non-empty "album" array replaces the arrays; otherwise the earlier values stay.
		// Titles and images share an index, so albumTitles[i] labels albumImgs[i].
		if (array != null && array.length() > 0) {
			length = array.length();
			thumbs = new String[length];
			titles = new String[length];
			JSONObject objAlbum;
			for (int i = 0; i < length; i++) {
				objAlbum = array.optJSONObject(i);
				titles[i] = objAlbum.optString("title");
				thumbs[i] = objAlbum.optString("img");
			}

			setAlbumImgs(thumbs);
			setAlbumTitles(titles);
		}
	}

	public void setAlbumImgs(String[] albumImgs) {
		this.albumImgs = albumImgs;
	}

	public void setAlbumTitles(String[] albumTitles) {
		this.albumTitles = albumTitles;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setCateid(String cateid) {
		this.cateid = cateid;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDate(String dateString) {

		try {
			// The raw text is stored even when it is empty or does not parse. pub_date changes
			// only on a successful parse and otherwise keeps its earlier value, which is 0 for a
			// new item.
			pub_dateString = dateString;
			if (!TextUtils.isEmpty(dateString)) {
				Date date = AppUtils.dateTimeSecondFormat.parse(dateString);
				pub_date = date.getTime();
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setFrom(String from) {
		this.from = from;
	}


	public void setId(String id) {
		this.id = id;
	}
	
	public void setLove(String love) {
		this.love = love;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}
	
	public void setReaded(int readed) {
		this.readed = readed;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}


	public void setValue(JSONObject obj) {
		this.setId(obj.optString("id"));
		this.setTitle(obj.optString("title"));
		this.setDesc(obj.optString("desc"));
		this.setPicurl(obj.optString("img"));
		this.setType(obj.optInt("type"));
		this.setDate(obj.optString("time"));
		this.setFrom(obj.optString("from"));
		this.setUrl(obj.optString("url"));
		this.setAuthor(obj.optString("author"));
		// Extra images are read only for album items; other types leave img2 and img3 as they
		// were.
		if (type == TYPE_ALBUM) {
			this.img2 = obj.optString("img2");
			this.img3 = obj.optString("img3");
		}
		// Runs after setUrl so that videourl receives the url just parsed.
		this.setVideourl(getUrl());
	}

	public void setVid(String vid) {
		this.vid = vid;
	}
	
	public void setVideourl(String videourl) {
		this.videourl = videourl;
	}
	
	public void setVisit(String visit) {
		this.visit = visit;
	}
	
	/**
	 * The day field holds the month-and-day text and the month field holds the year text. For
	 * example, showDay(year, 3, 5) gives day "3月5日" and month year + "年".
	 */
	public void showDay(int year, int month, int day) {
		this.day = month + "月" + day + "日";
		this.month = year + "年";
	}

	/**
	 * The day label is the day of the month minus seven. For example, showSochiDay(3, 12) gives
	 * day "Day 5" and month "索契3月12日", and a day of the month below 8 gives zero or a negative
	 * number.
	 */
	public void showSochiDay(int month, int day) {
		this.day ="Day " + (day - 7);
		this.month = "索契" + month + "月" + day + "日";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match the Parcel constructor field for field.
		dest.writeString(this.id);
		dest.writeString(this.title);
		dest.writeString(this.videourl);
		dest.writeString(this.picurl);
		dest.writeString(this.desc);
		dest.writeInt(this.type);
		dest.writeString(this.cateid);
		dest.writeString(this.content);
		dest.writeString(this.vid);
		dest.writeInt(this.comments);
		dest.writeInt(this.comment);
		dest.writeLong(this.pub_date);
		dest.writeInt(this.readed);
		dest.writeString(this.url);
		dest.writeString(this.from);
		dest.writeString(this.author);
		dest.writeString(this.pub_dateString);
		dest.writeStringArray(this.albumImgs);
		dest.writeStringArray(this.albumTitles);
		dest.writeString(this.img2);
		dest.writeString(this.img3);
		dest.writeString(this.love);
		dest.writeString(this.visit);
	}
}
