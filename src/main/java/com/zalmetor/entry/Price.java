/*
 * Holds one named price option with two amounts, two integer keys and a selection flag; it is
 * serializable and sorts by falsePrice from highest to lowest.
 */
package com.zalmetor.entry;

import java.io.Serializable;

public class Price implements Comparable<Price>, Serializable {
	/**
	 * id and cid are boxed, so they stay null after the no-argument constructor until they are
	 * set; the full constructor boxes its int arguments.
	 */
	private Integer id;
	private String priceName;
	private double falsePrice;
	private double truePrice;
	private Integer cid;
	private boolean isSelect;
	
	public Price() {
	}

	public Price(int id, String priceName, double falsePrice, double truePrice,
			int cid, boolean isSelect) {
		super();
		this.id = id;
		this.priceName = priceName;
		this.falsePrice = falsePrice;
		this.truePrice = truePrice;
		this.cid = cid;
		this.isSelect = isSelect;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getPriceName() {
		return priceName;
	}

	public void setPriceName(String priceName) {
		this.priceName = priceName;
	}
	
	public double getFalsePrice() {
		return falsePrice;
	}

	public void setFalsePrice(double falsePrice) {
		this.falsePrice = falsePrice;
	}

	public double getTruePrice() {
		return truePrice;
	}

	public void setTruePrice(double truePrice) {
		this.truePrice = truePrice;
	}

	public Integer getCid() {
		return cid;
	}

	public void setCid(Integer cid) {
		this.cid = cid;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setIsSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	@Override
	public int compareTo(Price another) {
		// Orders by falsePrice in descending order: 10 against 5 returns -1, so 10 comes first.
		// Equal values, or a NaN on either side, return 0. truePrice, id and the flag play no
		// part.
		return 
				this.falsePrice > another.getFalsePrice()?-1:
				this.falsePrice < another.getFalsePrice()?1:0;
	}
	
}
