/*
 * Bean for one row of a medal table, set and read only through its accessors.
 */
package com.tallania.news.model;

public class MedalRank {
	public int getBronze() {
		return bronze;
	}

	public String getCountry() {
		return country;
	}

	public int getGold() {
		return gold;
	}

	public String getImage() {
		return image;
	}

	public int getRank() {
		return rank;
	}

	public int getSilver() {
		return silver;
	}

	/**
	 * The total is stored as given and is not computed from gold, silver and bronze, so it can
	 * differ from their sum.
	 */
	public int getTotal() {
		return total;
	}

	public void setBronze(int bronze) {
		this.bronze = bronze;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setSilver(int silver) {
		this.silver = silver;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	private int rank;
	private String country;
	private String image;
	private int gold;
	private int silver;
	private int bronze;
	private int total;
}
