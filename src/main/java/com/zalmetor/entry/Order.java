/*
 * Serializable order record that carries its own Business and its list of Commodity, so one intent
 * extra gives OrderContentActivity everything it shows. The state is an int that
 * OrderContentActivity turns into a label by index. isAssess is a separate boolean read through
 * isAssess().
 */
package com.zalmetor.entry;

import java.io.Serializable;
import java.util.ArrayList;

public class Order implements Serializable {
	private int id;
	private String orderNumber;
	private double payMoney;
	private String time;
	/**
	 * OrderContentActivity uses this as an index into five labels and falls back to index 0 for
	 * values below 0 or above 4.
	 */
	private int state;
	private boolean isAssess;
	/**
	 * OrderContentActivity calls getName and getAddress on this without a null check, so an order
	 * shown there must carry a Business.
	 */
	private Business business;
	private ArrayList<Commodity> commodities;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public double getPayMoney() {
		return payMoney;
	}

	public void setPayMoney(double payMoney) {
		this.payMoney = payMoney;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean isAssess() {
		return isAssess;
	}

	public void setIsAssess(boolean isAssess) {
		this.isAssess = isAssess;
	}

	public Business getBusiness() {
		return business;
	}

	public void setBusiness(Business business) {
		this.business = business;
	}

	public ArrayList<Commodity> getCommodities() {
		return commodities;
	}

	/**
	 * Stored by reference and passed as is to OrderCommodityAdapter for the detail list.
	 */
	public void setCommodities(ArrayList<Commodity> commodities) {
		this.commodities = commodities;
	}
}
