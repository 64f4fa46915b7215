/*
 * Pairs an id and a name with a Drawable logo, which BuyTypeAdapter draws next to the name in each
 * row.
 */
package com.zalmetor.entry;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class BuyType implements Serializable {
	private int id;
	private String name;
	private Drawable drawable;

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

	public Drawable getDrawable() {
		return drawable;
	}

	/**
	 * BuyTypeAdapter hands this to setImageDrawable, so null leaves that row's image blank.
	 */
	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}
}
