/*
 * Serializable record of one store with identity, contact details, opening and closing times,
 * order counts, a score and a position, all stored without checks. BusinessAdapter reads the url,
 * name, score, finish count, address and distance to fill one list row. OrderContentActivity reads
 * the name and address from the Business held by an Order. Times and distance are kept as strings,
 * so whoever sets them must format them.
 */
package com.zalmetor.entry;

import java.io.Serializable;

public class Business implements Serializable {
	/**
	 * BusinessAdapter.getItemId returns this value, so a row's id is the store's id.
	 */
	private int id;
	private String name;
	private String address;
	private String phone;
	private String url;
	private String openTime;
	private String endTime;
	/**
	 * BusinessAdapter shows this count followed by 单, so 12 is drawn as 12单.
	 */
	private int finish;
	private int dayOrder;
	private int maxOrder;
	/**
	 * BusinessAdapter uses this twice. It casts it to float for the RatingBar and prints it with
	 * String.valueOf, so 4.5 gives setRating(4.5f) and the label 4.5.
	 */
	private double score;
	private double latitude;
	private double longitude;
	/**
	 * A string, not a number: BusinessAdapter puts it straight into a TextView, so it must already
	 * be display text. A null value leaves that TextView empty.
	 */
	private String distance;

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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getOpenTime() {
		return openTime;
	}

	public void setOpenTime(String openTime) {
		this.openTime = openTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getFinish() {
		return finish;
	}

	public void setFinish(int finish) {
		this.finish = finish;
	}

	public int getDayOrder() {
		return dayOrder;
	}

	public void setDayOrder(int dayOrder) {
		this.dayOrder = dayOrder;
	}

	public int getMaxOrder() {
		return maxOrder;
	}

	public void setMaxOrder(int maxOrder) {
		this.maxOrder = maxOrder;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
}
