/*
 * Holds one row of the "upgrade" table describing an app release: its version key, display name,
 * base version, change notes and download url. Plain getters and setters only; no field is derived
 * from another.
 */
package com.tallania.news.model;

import org.fenvedor.library.db.Annotation.Column;
import org.fenvedor.library.db.Annotation.Primary;
import org.fenvedor.library.db.Annotation.Table;

@Table(name = "upgrade")
public class Upgrade {
	/**
	 * Primary key of the table, kept as a string, so no numeric ordering is implied.
	 */
	@Column
	@Primary
	private String version;

	@Column
	private String versionName;

	@Column
	private String versionBase;

	@Column
	private String changes;

	@Column
	private String url;

	public String getChanges() {
		return changes;
	}

	public String getUrl() {
		return url;
	}

	public String getVersion() {
		return version;
	}

	public String getVersionBase() {
		return versionBase;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setChanges(String changes) {
		this.changes = changes;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setVersionBase(String versionBase) {
		this.versionBase = versionBase;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

}
