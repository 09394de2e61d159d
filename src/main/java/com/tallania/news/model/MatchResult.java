/*
 * Two-sided score record. setValue and setValueWC fill the same six fields, but setValueWC reads
 * the country and goal keys where setValue reads the player and score keys.
 */
package com.tallania.news.model;

import org.json.JSONObject;

public class MatchResult {
	/**
	 * Neither reader sets id, so it stays "" unless it is assigned directly.
	 */
	public String id = "";
	public String player1;
	public String image1;
	public String score1;
	public String player2;
	public String image2;
	public String score2;

	public void setValue(JSONObject obj) {
		player1 = obj.optString("player1");
		image1 = obj.optString("img1");
		score1 = obj.optString("score1");
		player2 = obj.optString("player2");
		image2 = obj.optString("img2");
		score2 = obj.optString("score2");
	}

	public void setValueWC(JSONObject obj) {
		player1 = obj.optString("country1");
		image1 = obj.optString("img1");
		score1 = obj.optString("goal1");
		player2 = obj.optString("country2");
		image2 = obj.optString("img2");
		score2 = obj.optString("goal2");
	}
}
