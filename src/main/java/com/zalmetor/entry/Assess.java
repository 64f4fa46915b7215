/*
 * Serializable holder for five values: a name, a url, a double score, content text and a time
 * string. Each value is read and written through plain getters and setters that store whatever
 * they are given, null included.
 */
package com.zalmetor.entry;

import java.io.Serializable;

public class Assess implements Serializable {
	private String name;
	private String url;
	/**
	 * Kept under the spelling scroe, which getScroe and setScroe follow. As a primitive double it
	 * defaults to 0.0, never null.
	 */
	private double scroe;
	private String content;
	private String time;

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

	public double getScroe() {
		return scroe;
	}

	public void setScroe(double scroe) {
		this.scroe = scroe;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
