/*
 * Serializable entry with an id, an image url, an int onclike value and a clikeUrl string, stored
 * unchecked through plain accessors.
 */
package com.zalmetor.entry;

import java.io.Serializable;

public class MainImageUrl implements Serializable {
	private int id;
	private String url;
	/**
	 * An int rather than a boolean, so any value can be stored. No value is given a meaning in
	 * this class.
	 */
	private int onclike;
	private String clikeUrl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getOnclike() {
		return onclike;
	}

	public void setOnclike(int onclike) {
		this.onclike = onclike;
	}

	public String getClikeUrl() {
		return clikeUrl;
	}

	public void setClikeUrl(String clikeUrl) {
		this.clikeUrl = clikeUrl;
	}
}
