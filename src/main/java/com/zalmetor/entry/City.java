/*
 * Serializable triple of id, name and pinyi. CityListViewAdapter shows the name and builds section
 * titles from the pinyi.
 */
package com.zalmetor.entry;

import java.io.Serializable;

public class City implements Serializable {
	private int id;
	private String name;
	private String pinyi;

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

	public String getPinyi() {
		return pinyi;
	}

	/**
	 * A null or empty pinyi gives the row no section title in CityListViewAdapter.
	 */
	public void setPinyi(String pinyi) {
		this.pinyi = pinyi;
	}
}
