/*
 * Holds the signed-in user, stored in the "user" table, with profile fields that are columns and
 * score, rank and gold figures that live only in memory. setValue fills most fields from a server
 * JSON object, and isLogined treats a non-empty userid as a signed-in state. isValidMobile is a
 * static length check for phone numbers.
 */
package com.tallania.news.model;

import java.util.Calendar;

import org.fenvedor.library.db.Annotation.Column;
import org.fenvedor.library.db.Annotation.Primary;
import org.fenvedor.library.db.Annotation.Table;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "user")
public class User {

	public static final int MOBILE_LEN = 11;

	/**
	 * Checks only the length, so any 11-character string passes and null or "" fails.
	 */
	public static boolean isValidMobile(String text) {
		if (text != null && text.length() == MOBILE_LEN) {
			return true;
		}
		return false;
	}

	@Column
	@Primary
	private String userid = "";

	@Column
	private String name = "";

	@Column
	private String image;

	/**
	 * Not a column, so it is lost when the user is reloaded from the table.
	 */
	private int unread;

	// 注册所用手机号码
	@Column
	private String username = "";

	// 金币总数
	private int gold;
	// 排名
	private String rank = "";
	private int rankid;
	// 预测得分
	private String value;
	// 连续登陆
	private int goldlogin;
	// 排行榜
	private String goldrank;

	private int winrate;

	// 更新日期
	@Column
	private long date;

	public long getDate() {
		return date;
	}

	public int getGold() {
		return gold;
	}

	public int getGoldActive() {
		return this.goldlogin;
	}

	public String getGoldrank() {
		return this.goldrank;
	}

	public String getId() {
		return this.userid;
	}

	public String getImage() {
		return image;
	}

	public String getName() {
		return name;
	}

	public String getRank() {
		return rank;
	}

	public int getRankId() {
		return rankid;
	}

	public String getRankValue() {
		return value;
	}

	public int getUnreadNum() {
		return unread;
	}

	public String getUserName() {
		return username;
	}
	
	/**
	 * Converts the integer to its decimal text, for example 75 becomes "75".
	 */
	public String getWinRate(){
		return winrate + "";
	}

	/**
	 * A user counts as logged in only when userid is neither null nor "", which is why the field
	 * starts as "".
	 */
	public boolean isLogined() {
		if (userid != null && !userid.equals("")) {
			return true;
		}
		return false;
	}

	/**
	 * Stamps the current wall-clock time in milliseconds rather than taking a parameter.
	 */
	public void setDate() {
		date = Calendar.getInstance().getTimeInMillis();
	}

	public void setGold(int gold) {
		this.gold = gold;
	}

	/** 设置连续登陆获得金币，不累计 */
	public void setGoldActive(int goldlogin) {
		this.goldlogin = goldlogin;
	}

	/** 排行榜 */
	public void setGoldrank(String rank) {
		goldrank = rank;
	}

	public void setId(String id) {
		this.userid = id;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public void setRankId(int rankid) {
		this.rankid = rankid;
	}

	public void setRankValue(String score) {
		this.value = score;
	}

	/**
	 * Negative counts are clamped, so -3 is stored as 0.
	 */
	public void setUnreadNum(int unread) {
		this.unread = unread;
		if (this.unread < 0) {
			this.unread = 0;
		}
	}

	public void setUserName(String username) {
		this.username = username;
	}

	/**
	 * userid is read with getString and set first, so a missing key throws JSONException before
	 * any field changes; the other keys fall back to "" or 0. unreadnum goes into the field
	 * directly rather than through setUnreadNum, and goldrank, value and date are not read here.
	 */
	public void setValue(JSONObject json) throws JSONException {
		this.setId(json.getString("userid"));
		this.setName(json.optString("nickname"));
		this.setImage(json.optString("img"));
		this.unread = json.optInt("unreadnum");
		this.setUserName(json.optString("username"));
		this.setGold(json.optInt("gold"));
		this.setWinRate(json.optInt("winrate"));
		this.setRank(json.optString("rank"));
		this.setRankId(json.optInt("rankid"));
		this.setGoldActive(json.optInt("goldlogin"));
	}

	public void setWinRate(int winRate) {
		this.winrate = winRate;
	}

}
