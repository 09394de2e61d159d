/*
 * Holds one goal-ranking entry read from JSON: country, image, name and goal count. setValue does
 * not set rank, so the caller must assign it with setRank.
 */
package com.tallania.news.model;

import org.json.JSONObject;

public class WCGoalRank {

	private int goal;

	private int rank;

	public String country;

	public String image;

	public String name;

	public int getGoal() {
		return goal;
	}

	public int getRank() {
		return rank;
	}

	public void setGoal(int goal) {
		this.goal = goal;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setValue(JSONObject json) {
		this.country = json.optString("country");
		this.image = json.optString("img");
		this.name = json.optString("name");
		this.goal = json.optInt("goal");
	}

}
