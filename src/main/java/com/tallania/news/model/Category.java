/*
 * Holds one category's ten fields, filled one by one through setters, with only id, name and
 * picture readable back. Two categories are equal exactly when all ten fields are equal, and
 * hashCode is computed from the same values, so equal categories hash alike.
 */
package com.tallania.news.model;

import java.util.Arrays;

/** A video category ("getcate"). */
public class Category {
	private String id;
	private String name;
	private String desc;
	private String img;
	private int type;
	private int hasfocus;
	private int view;
	private String img2;
	private String adUrl;
	private String adUrl2;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImg() {
		return img;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setHasfocus(int hasfocus) {
		this.hasfocus = hasfocus;
	}

	public void setView(int view) {
		this.view = view;
	}

	public void setImg2(String img2) {
		this.img2 = img2;
	}

	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}

	public void setAdUrl2(String adUrl2) {
		this.adUrl2 = adUrl2;
	}

	/**
	 * Lists the fields in a fixed order that equals and hashCode both use. A field added to the
	 * class must be added here too, or it will count for neither.
	 */
	private Object[] values() {
		return new Object[] { id, name, desc, img, type, hasfocus, view, img2, adUrl, adUrl2 };
	}

	@Override
	public boolean equals(Object o) {
		// Compares the arrays element by element with each element's equals, so null matches only
		// null. The int fields are boxed, so a type of 3 equals a type of 3.
		return o instanceof Category && Arrays.equals(values(), ((Category) o).values());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(values());
	}
}
