package com.tallania.news.model;

import org.fenvedor.library.db.Annotation.Column;
import org.fenvedor.library.db.Annotation.Primary;
import org.fenvedor.library.db.Annotation.Table;

/** A news item the user liked, kept so it shows liked next time. */
@Table(name = "MyLove")
public class MyLove {
	@Column
	@Primary
	private String id;

	public MyLove() {
	}

	public MyLove(String id) {
		this.id = id;
	}
}
