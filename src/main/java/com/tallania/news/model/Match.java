/*
 * Holds one scheduled broadcast match. setValue fills it from a JSON object: it turns the "start"
 * text into epoch millis and display strings, then derives the end time from "duration" or, when
 * present, from "end". parseResult later attaches an optional score, an optional rank list and an
 * updated picture, sub-name and description, and clearResult drops the score and rank list again.
 * getExpired and isLiveGame classify the match by its stored times and type, and the channel tests
 * search the channel text. Only id, desc and picurl cross a Parcel, so every other field comes
 * back at its initial value.
 */
package com.tallania.news.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tallania.news.helper.ResponseParser;
import com.tallania.news.helper.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.fenvedor.library.db.Annotation;
import org.json.JSONArray;
import org.json.JSONObject;

@Annotation.Table(name = "match")
public class Match implements Parcelable {
	/**
	 * The channel tests are substring searches, so a channel of "CCTV5+" also makes hasCCTV5 true.
	 */
	public final static String CCTV1 = "CCTV1";
	public final static String CCTV5 = "CCTV5";
	public final static String CCTV5plus = "CCTV5+";
	/**
	 * These are values that getStage can return from the JSON "stage" field; 0 is kept when the
	 * field is absent.
	 */
	public final static int STAGE_FINAL = 1;//决赛
	public final static int STAGE_GROUP = 2;// 小组赛
	public final static int STAGE_OUT = 3;//淘汰赛
	private int stage = 0;
	@Annotation.Column
	@Annotation.Primary
	private String id;
	@Annotation.Column
	private String cateImage = "";
	@Annotation.Column
	private String cateImage2 = "";
	@Annotation.Column
	private String cateId;
	@Annotation.Column
	private String name = "";
	@Annotation.Column
	private String name_sub = "";
	@Annotation.Column
	private String desc = "";
	@Annotation.Column
	private String channel;
	@Annotation.Column
	private long startdate = 0;
	@Annotation.Column
	private long enddate = 0;
	@Annotation.Column
	private boolean arranged;
	private String startTimeString;
	private String startdatestring;
	private String startDateString;
	private String enddatestring;
	@Annotation.Column
	private String videourl;
	private String seepoint = "";
	@Annotation.Column
	private String duration;
	private String endTime;
	private String adUrl;
	@Annotation.Column
	private String picurl;
	public boolean isArranged() {
		return arranged;
	}

	private boolean showFullRankList;
	private int showlivepage = 0;
	private int sns = 0;
	private int isAd = 0;
	private MatchResult matchResult;
	private ArrayList<MatchRank> matchRankList;
	/**
	 * Set from the JSON "type" field; isLiveGame treats only the value 1 as live.
	 */
	private int epg_type = 0;
	public boolean isLiveGame() {
		return epg_type == 1;
	}
	public final static Parcelable.Creator<Match> CREATOR = new Parcelable.Creator<Match>() {
		public Match createFromParcel(Parcel in) {
			return new Match(in);
		}

		public Match[] newArray(int size) {
			return new Match[size];
		}
	};

	public Match() {

	}

	/**
	 * Reads in the same order that writeToParcel writes: id, desc, picurl. A parcelled copy
	 * therefore has no times, channel or result.
	 */
	public Match(Parcel in) {
		this.id = in.readString();
		this.desc = in.readString();
		this.picurl = in.readString();
	}

	public void clearResult() {
		matchResult = null;
		matchRankList = null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		// A non-Match argument, null included, is never equal. Two matches with empty or null ids
		// are never equal.
		if (!(o instanceof Match)) {
			return false;
		}
		Match item = (Match) o;
		String id_ = this.getId();
		if (id_ != null && item.getId() != null && !id_.equals("")
				&& id_.equals(item.getId())) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Uses only id, consistent with equals; a null id and an empty id both hash to 0.
		return id == null ? 0 : id.hashCode();
	}

	public String getAdURL() {
		return adUrl;
	}

	public String getCateImage() {
		return cateImage;
	}

	public String getCateImage2() {
		return cateImage2;
	}

	public String getCategoryId() {
		return cateId;
	}

	public String getChannel() {
		return channel;
	}

	public String getDesc() {
		return desc;
	}

	public String getDuration() {
		return duration;
	}

	public String getEndTime() {
		return endTime;
	}

	public long getEnddate() {
		return enddate;
	}

	/**
	 * 是否已经结束， 正在进行，尚未开始
	 * 
	 * @return -1:已经结束，0：正在进行，1：尚未开始。
	 */
	public int getExpired() {
		// The end is tested first, so while enddate is still 0 any current time reports -1. The
		// signs run the opposite way to Question.getExpired, where -1 means not yet started.
		long currentTime = Calendar.getInstance().getTimeInMillis();
		if (currentTime > getEnddate()) {
			return -1;
		} else if (currentTime > getStartdate()) {
			return 0;
		}
		return 1;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNameSub() {
		return name_sub;
	}

	public String getPicurl() {
		return picurl;
	}

	public ArrayList<MatchRank> getRankList() {
		return matchRankList;
	}

	public MatchResult getResult() {
		return matchResult;
	}

	public String getSeepoint() {
		return seepoint;
	}

	public int getStage() {
		return stage;
	}

	public String getStartDate() {
		return startDateString;
	}

	public String getStartTime() {
		return startTimeString;
	}

	public long getStartdate() {
		return startdate;
	}

	public String getVideourl() {
		return videourl;
	}

	public boolean hasCCTV1() {
		// Needs channel to be set first; setValue always sets it, to "" when the JSON key is
		// absent.
		return channel.contains(CCTV1);
	}

	public boolean hasCCTV5() {
		return channel.contains(CCTV5);
	}

	public boolean hasCCTV5plus() {
		return channel.contains(CCTV5plus);
	}

	public boolean hasResult() {
		// True when either part of a result was parsed; parseResult stores an empty rank list as
		// null, so an empty list does not count.
		return matchRankList != null || matchResult != null;
	}

	public boolean hasSNS() {
		return sns > 0;
	}

	public boolean isAd() {
		return isAd > 0;
	}

	public boolean isShowFullRankList() {
		return showFullRankList;
	}

	public boolean isShowlivepage() {
		return showlivepage > 0;
	}

	public void parseResult(JSONObject obj) {

		JSONObject scoreObj;
		JSONArray array;

		// Each section is optional and handled on its own; a missing "score" leaves any earlier
		// matchResult in place.
		scoreObj = obj.optJSONObject("score");
		if (scoreObj != null) {
			matchResult = new MatchResult();
			matchResult.setValue(scoreObj);
		}
		array = obj.optJSONArray("ranklist");
		if (array != null) {
			matchRankList = new ArrayList<MatchRank>();
			ResponseParser.parseMatchRanks(array, matchRankList);
			// An empty "ranklist" array is kept as null, so hasResult and getRankList treat it
			// like no list at all.
			if (matchRankList.size() == 0) {
				matchRankList = null;
			}
		}
		// A present "match" object overwrites the picture, sub-name and description, with "" for
		// any key it lacks.
		scoreObj = obj.optJSONObject("match");
		if (scoreObj != null) {
			setPicurl(scoreObj.optString("img"));
			setNameSub(scoreObj.optString("match"));
			setDesc(scoreObj.optString("desc"));
		}
	}

	public void setArranged(boolean arranged) {
		this.arranged = arranged;
	}

	public void setCateImage(String cateImage) {
		this.cateImage = cateImage;
	}

	public void setCateImage2(String cateImage2) {
		this.cateImage2 = cateImage2;
	}

	public void setCategoryId(String categoryId) {
		this.cateId = categoryId;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setDuration(String duration) {
		// Accepts "mm:ss" or "hh:mm:ss" and counts from startdate, so the start must already be
		// set. For example, "01:30:00" gives 3600 + 1800 = 5400 seconds, so enddate becomes
		// startdate + 5,400,000 ms, and "45:30" gives 2730 seconds. A single part or a non-number
		// throws before anything is assigned, and the exception is swallowed.
		try {
			String[] parts = duration.split(":");
			long seconds;
			if (parts.length == 2) {
				seconds = 60 * Integer.parseInt(parts[0]) + Integer.parseInt(parts[1]);
				this.enddate = this.startdate + seconds * 1000;
			} else {
				seconds = 3600 * Integer.parseInt(parts[0]) + 60
						* Integer.parseInt(parts[1]) + Integer.parseInt(parts[2]);
				this.enddate = this.startdate + seconds * 1000;
			}
			enddatestring = AppUtils.dateTimeSecondFormat.format(new Date(
					enddate));
			// Keeps the first five characters, so "01:30:00" becomes "01:30". A shorter input such
			// as "5:30" throws here after enddate is already set, which leaves duration unchanged.
			this.duration = duration.substring(0, 5);
		} catch (Exception e) {

		}
	}
	public void setEndDate(long date) {
		enddate = date;
	}

	public void setEndDate(String date) {
		try {
			// Uses the same seconds-precision format as setStartDate(String); when parsing fails,
			// enddate keeps its previous value.
			Date parsed = AppUtils.dateTimeSecondFormat.parse(date);
			enddate = parsed.getTime();
			enddatestring = AppUtils.dateTimeSecondFormat.format(new Date(enddate));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNameSub(String nameSub) {
		this.name_sub = nameSub;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public void setResult(MatchResult result) {
		this.matchResult = result;
	}

	public void setSeepoint(String seepoint) {
		this.seepoint = seepoint;
	}

	public void setShowlivepage(int showlivepage) {
		this.showlivepage = showlivepage;
	}

	/**
	 * Sets the epoch value together with the two display strings that getStartTime and
	 * getStartDate return.
	 */
	public void setStartDate(long startTime) {

		try {
			Date date = new Date(startTime);
			startTimeString = AppUtils.hourMinuteFormat.format(date);
			startdate = startTime;
			startDateString = AppUtils.dateTimeFormat.format(date);
		} catch (Exception e) {

		}
	}
	public void setStartDate(String date) {
		try {
			// When parsing fails, for example on an empty "start", all three start fields keep
			// their previous values, and setDuration then counts from the old startdate.
			Date parsed = AppUtils.dateTimeSecondFormat.parse(date);
			startdate = parsed.getTime();
			startTimeString = AppUtils.hourMinuteFormat.format(parsed);
			startDateString = AppUtils.dateTimeFormat.format(parsed);
		} catch (Exception e) {

		}
	}

	public void setValue(JSONObject obj) {
		this.setCategoryId(cateId);
		this.setId(obj.optString("id"));
		
		this.setNameSub(obj.optString("match"));
		this.setDesc(obj.optString("desc"));
		this.setPicurl(obj.optString("img"));
		this.setChannel(obj.optString("channel"));
		// Order matters here. The start is set before setDuration, which computes enddate from it,
		// and a non-empty "end" then overrides that computed end.
		this.setStartDate(obj.optString("start"));
		this.setDuration(obj.optString("duration"));
		String endtime = obj.optString("end");
		if(!endtime.equals("")){
			this.setEndDate(endtime);
		}
		this.setSeepoint(obj.optString("seepoint"));
		// Missing numeric keys read as 0, which hasSNS, isAd and isShowlivepage all treat as
		// false.
		this.setShowlivepage(obj.optInt("showLivePage"));
		sns = obj.optInt("sns");
		epg_type = obj.optInt("type");
		stage = obj.optInt("stage");
		adUrl = obj.optString("adurl");
		isAd = obj.optInt("ad");
	}

	public void setVideourl(String videourl) {
		this.videourl = videourl;
	}

	/**
	 * This is view state only: it is changed here or by toggleFullRankList and is never read from
	 * JSON.
	 */
	public void showFullRankList(boolean show) {
		this.showFullRankList = show;
	}

	public void toggleFullRankList() {
		this.showFullRankList = !this.showFullRankList;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match the Parcel constructor.
		dest.writeString(this.id);
		dest.writeString(this.desc);
		dest.writeString(this.picurl);
	}
}
