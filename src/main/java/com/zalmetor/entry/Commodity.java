/*
 * Serializable record of one commodity. It holds identity and text, a numeric type, counts,
 * several money amounts, start and end time strings, and a list of Price variants. Instances
 * travel between screens as intent extras, so every non-transient field, each Price in prices
 * included, must itself be serializable for the extra to be written. BusinessCommodityAdapter
 * reads url, synopsis, falsePrice and finish to draw a row. BuyZeroCommodityActivity writes
 * buyNumber and folds constructionMoney into falsePrice before passing the commodity on.
 */
package com.zalmetor.entry;

import java.io.Serializable;
import java.util.List;

public class Commodity implements Serializable {
	/**
	 * BusinessCommodityAdapter.getItemId returns this id for the row.
	 */
	private int id;
	private String name;
	private String synopsis;
	private String url;
	private String state;
	private int type;
	/**
	 * BusinessCommodityAdapter prints this count with 人购买 after it, so 30 shows as 30人购买.
	 */
	private int finish;
	private int assessCount;
	private double truePrice;
	/**
	 * The price drawn in rows after a ￥ sign. BuyZeroCommodityActivity adds constructionMoney to
	 * it in place, so 0 with a constructionMoney of 80 becomes 80 once that screen has run.
	 */
	private double falsePrice;
	private double backMoney;
	/**
	 * BuyZeroCommodityActivity adds this into falsePrice and leaves this field at its old value.
	 */
	private double constructionMoney;
	/**
	 * Spelled stratTime, as its accessors are. Start and end are plain strings, so nothing here
	 * checks that one comes before the other.
	 */
	private String stratTime;
	private String endTime;
	private int number;
	/**
	 * BuyZeroCommodityActivity sets this from the buyNumber string extra through Integer.parseInt.
	 * That call throws NumberFormatException when the extra is missing or not a whole number.
	 */
	private int buyNumber;
	private int isAssess;
	private boolean isShare;
	/**
	 * Held by reference, so changes made through getPrices, such as the isSelect flags that
	 * CommodityPriceAdapter reads, are seen by every holder of this Commodity.
	 */
	private List<Price> prices;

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

	public String getSynopsis() {
		return synopsis;
	}

	public void setSynopsis(String synopsis) {
		this.synopsis = synopsis;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getFinish() {
		return finish;
	}

	public void setFinish(int finish) {
		this.finish = finish;
	}

	public int getAssessCount() {
		return assessCount;
	}

	public void setAssessCount(int assessCount) {
		this.assessCount = assessCount;
	}

	public double getTruePrice() {
		return truePrice;
	}

	public void setTruePrice(double truePrice) {
		this.truePrice = truePrice;
	}

	public double getFalsePrice() {
		return falsePrice;
	}

	public void setFalsePrice(double falsePrice) {
		this.falsePrice = falsePrice;
	}

	public double getBackMoney() {
		return backMoney;
	}

	public void setBackMoney(double backMoney) {
		this.backMoney = backMoney;
	}

	public double getConstructionMoney() {
		return constructionMoney;
	}

	public void setConstructionMoney(double constructionMoney) {
		this.constructionMoney = constructionMoney;
	}

	public String getStratTime() {
		return stratTime;
	}

	public void setStratTime(String stratTime) {
		this.stratTime = stratTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getBuyNumber() {
		return buyNumber;
	}

	public void setBuyNumber(int buyNumber) {
		this.buyNumber = buyNumber;
	}

	public int getIsAssess() {
		return isAssess;
	}

	public void setIsAssess(int isAssess) {
		this.isAssess = isAssess;
	}

	public boolean isShare() {
		return isShare;
	}

	public void setIsShare(boolean isShare) {
		this.isShare = isShare;
	}

	public List<Price> getPrices() {
		return prices;
	}

	public void setPrices(List<Price> prices) {
		this.prices = prices;
	}
}
