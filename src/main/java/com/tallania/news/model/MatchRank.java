/*
 * Plain data row for one ranking entry, used only through its public fields.
 */
package com.tallania.news.model;

public class MatchRank {
	public int rank;
	public String country;
	public String score;
	public String image;
	public String player;
}
