/*
 * Plain holder for one share target: the activity to launch, its icon and title, and the name and
 * path of the file being shared, each read and written through its own accessors, apart from the
 * two package names, which have setters only.
 */
package com.lenovo.cloudPrint;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;

/** An app that a file can be shared to, in ApplicationShareActivity's list. */
public class ShareItemBean {
	/**
	 * Public, unlike the other fields, so callers read and set it directly.
	 */
	public ActivityInfo ai;
	private String appPackageName;
	private String packageName;
	private String shareFileName;
	private String shareFilePath;
	private Drawable icon;
	private String title;

	public void setAppPackageName(String appPackageName) {
		this.appPackageName = appPackageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getShareFileName() {
		return shareFileName;
	}

	public void setShareFileName(String shareFileName) {
		this.shareFileName = shareFileName;
	}

	public String getShareFilePath() {
		return shareFilePath;
	}

	public void setShareFilePath(String shareFilePath) {
		this.shareFilePath = shareFilePath;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
