/*
 * Holds one app's package, name, description, image location and installed flag as plain fields
 * with getters and setters. Because it is Serializable, a whole object can be written out and read
 * back.
 */
package com.solrivo.moreapps;

import java.io.Serializable;

/**
 * One app of the list: what the JSON gives, and whether it is installed on this device.
 */
public class MobileApp implements Serializable {
	/**
	 * A fixed serial version keeps objects already written readable after compatible changes to
	 * the class.
	 */
	private static final long serialVersionUID = 1L;

	private String packageName;
	private String name;
	private String description;
	private String image;
	private boolean installed;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public boolean isInstalled() {
		return installed;
	}

	public void setInstalled(boolean installed) {
		this.installed = installed;
	}
}
