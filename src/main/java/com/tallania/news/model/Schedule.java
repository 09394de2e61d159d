/*
 * Holds one tournament schedule row for the "schedule" table, with its names, start and end times
 * in epoch milliseconds, an organization code and the type label derived from that code. Equality
 * and hashing use only the id, which setId keeps non-null, so instances can be compared and hashed
 * even when no id was ever set. The date-string getters format the stored milliseconds through one
 * shared pattern.
 */
package com.tallania.news.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.fenvedor.library.db.Annotation.Column;
import org.fenvedor.library.db.Annotation.Primary;
import org.fenvedor.library.db.Annotation.Table;

@Table(name = "schedule")
public class Schedule {

	public static final String ATP = "ATP";
	public static final String WTA = "WTA";
	public static final String ATPWTA = "ATP/WTA";

	/**
	 * Shared by every instance and by both date-string getters; the pattern renders year, month
	 * and day separated by dots.
	 */
	public static final SimpleDateFormat SDF = new SimpleDateFormat(
			"yyyy.MM.dd", Locale.CHINA);

	@Column
	@Primary
	private String id = "";

	@Column
	private String cnname;

	@Column
	private String enname;

	@Column
	private String cnsname;

	@Column
	private String ensname;

	@Column
	private int hasfocus;

	@Column
	private long startdate;

	@Column
	private long enddate;

	@Column
	private String img;

	@Column
	private int organization;

	@Column
	private int organizationid;

	@Column
	private String ChamCNName;

	@Column
	private String ChamCNAlias;

	@Column
	private String desc;
	
	//球场
	@Column
	private String surface;
	
	@Column
	private int view = 0;

	@Column
	private String type;

	/**
	 * Two schedules are equal exactly when their ids match; all other fields are ignored, which
	 * agrees with hashCode.
	 */
	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof Schedule)
			return this.id.equals(((Schedule) o).id);

		return false;
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	public String getChampion() {
		return ChamCNName;
	}

	public String getDesc() {
		return desc;
	}

	public long getEndDate() {
		return enddate;
	}

	/**
	 * Interprets enddate as epoch milliseconds in the default time zone, so the shown day can
	 * shift with the device zone.
	 */
	public String getEndDateString() {
		return SDF.format(new Date(enddate));
	}

	public String getId() {
		return id;
	}

	public String getImg() {
		return img;
	}

	public String getName() {
		return cnname;
	}

	public int getOrganization() {
		return organization;
	}

	public long getStartDate() {
		return startdate;
	}

	public String getStartDateString() {
		return SDF.format(new Date(startdate));
	}

	public String getType() {
		return type;
	}

	public int getView() {
		return view;
	}

	/**
	 * Any non-zero stored value counts as focused, not only 1.
	 */
	public boolean hasfocus() {
		return hasfocus != 0;
	}

	public void setChampion(String champion) {
		ChamCNName = champion;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setEndDate(long enddate) {
		this.enddate = enddate;
	}

	public void setHasfocus(int hasfocus) {
		this.hasfocus = hasfocus;
	}

	/**
	 * Null is turned into the empty string so equals and hashCode never dereference a null id.
	 */
	public void setId(String id) {
		if (id != null) {
			this.id = id;
		} else {
			this.id = "";
		}
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setName(String cnname) {
		this.cnname = cnname;
	}

	public void setStartDate(long startdate) {
		this.startdate = startdate;
	}

	/**
	 * Sets both the organization code and the type label: 1 gives "ATP", 2 gives "WTA", and every
	 * other value, including 0 or negatives, gives "ATP/WTA".
	 */
	public void setType(int organization) {
		this.organization = organization;
		if (organization == 1) {
			this.type = ATP;
		} else if (organization == 2) {
			this.type = WTA;
		}else{
			this.type = ATPWTA;
		}
	}

	public void setView(int view) {
		this.view = view;
	}

}
