/*
 * Groups a named list of news items with two layout markers, an int viewType and a GROUP_TYPE
 * value. Neither marker is derived from the other or from the items, and the list reference is
 * kept exactly as given.
 */
package com.tallania.news.model;

import java.util.ArrayList;

public class NewsGroup {
	private String name;
	private ArrayList<News> newsList;
	private int viewType;
	private GROUP_TYPE groupType;
	public static enum GROUP_TYPE {
		CONTENT, ALBUM, FOCUS
	}

	public GROUP_TYPE getGroupType() {
		return groupType;
	}

	public String getName() {
		return name;
	}

	public ArrayList<News> getNewsList() {
		return newsList;
	}

	public int getViewType() {
		return viewType;
	}

	public void setGroupType(GROUP_TYPE groupType) {
		this.groupType = groupType;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNewsList(ArrayList<News> newsList) {
		this.newsList = newsList;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}
}
