/*
 * Plain holder that pairs an upgrade's name and version code with the notification shown for it
 * and the file it refers to. It only stores values and does no checking.
 */
package org.fenvedor.upgrade;

import android.app.Notification;

import java.io.File;

/**
 * 
 * 版本升级 notification 保存类
 *
 */
public class UpgradeInfo {
	private String name;
	private int versionCode;
	private Notification notification;
	/**
	 * Stays null until setFile is called.
	 */
	private File file;

	public Notification getNotification() {
		return notification;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setNotification(Notification notification) {
		this.notification = notification;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public File getFile() {
		return file;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
	
	
}
