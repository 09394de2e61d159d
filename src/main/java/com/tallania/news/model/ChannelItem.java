package com.tallania.news.model;

import org.fenvedor.library.db.Annotation.Column;
import org.fenvedor.library.db.Annotation.Table;

/** A channel of the home page; selected "1" is one of the user's channels, "0" another one. */
@Table(name = "ChannelItem")
public class ChannelItem {
	@Column
	private String id;
	@Column
	private String name;
	@Column
	private String orderId;
	@Column
	private String selected;

	public ChannelItem() {
	}

	public ChannelItem(String id, String name, String orderId, String selected) {
		this.id = id;
		this.name = name;
		this.orderId = orderId;
		this.selected = selected;
	}

	public String getName() {
		return name;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setSelected(String selected) {
		this.selected = selected;
	}
}
