/*
 * Serializable holder for an id, a name, a url, content text and a show flag, all stored as given.
 */
package com.zalmetor.entry;

import java.io.Serializable;

public class BusinessType implements Serializable {
	private int id;
	private String name;
	private String url;
	private String content;
	private boolean isShow;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * The flag's accessors are isShow() and setIsShow, so a caller looking for getIsShow or
	 * setShow will not find them.
	 */
	public boolean isShow() {
		return isShow;
	}

	public void setIsShow(boolean isShow) {
		this.isShow = isShow;
	}
}
