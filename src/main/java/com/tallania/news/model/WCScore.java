/*
 * Holds one team's group-table line, and the nested WCGroup builds an ordered list of these from a
 * JSON group. WCGroup.setValue creates one WCScore per element of the "team" array and sets its
 * rank from its position, so rank depends on the order the server sends.
 */
package com.tallania.news.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WCScore {
	public String img;
	/** name: "巴西" */
	public String country;
	/** win: "0" */
	public String win;
	/** draws: "0" */
	public String draw;
	/** lost: "0" */
	public String lost;
	/** gsga: "0:0" */
	public String gsga;
	/** score: "0" */
	public String score;
	
	/**
	 * One-based position within its group, set only by WCGroup.setValue.
	 */
	public int rank;

	public void setValue(JSONObject json) {
		// JSON key "name" fills country and "draws" fills draw; missing keys become "".
		this.country = json.optString("name");
		this.img = json.optString("img");
		this.win = json.optString("win");
		this.draw = json.optString("draws");
		this.lost = json.optString("lost");
		this.gsga = json.optString("gsga");
		this.score = json.optString("score");
	}

	public static class WCGroup {
		private String name;
		private ArrayList<WCScore> scores;

		public WCGroup() {
			super();
			this.scores = new ArrayList<WCScore>();
		}

		public String getName() {
			return name;
		}

		public ArrayList<WCScore> getScores() {
			return scores;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setScores(ArrayList<WCScore> scores) {
			this.scores = scores;
		}

		/**
		 * Appends to the existing list without clearing it, so a second call adds the teams again.
		 * A missing "team" array returns with only the name set. The element at index 0 gets rank
		 * 1, and getJSONObject throws JSONException if an element is not an object.
		 */
		public void setValue(JSONObject json) throws JSONException {
			this.name = json.optString("group");

			JSONArray array = json.optJSONArray("team");
			if (array == null) {
				return;
			}

			for (int index = 0; index < array.length(); index++) {
				JSONObject object = array.getJSONObject(index);
				WCScore score = new WCScore();
				score.setValue(object);
				score.rank = index + 1;
				this.scores.add(score);
			}
		}
	}
}
