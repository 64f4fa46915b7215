package com.zalmetor.myadapter;

import android.content.Context;

import com.zalmetor.entry.City;

import java.util.ArrayList;

/**
 * Car model rows of one make: named rows like the child commodity types.
 */
public class CarTypeNextListViewAdapter extends CommodityTypeChildListViewAdapter {

	public CarTypeNextListViewAdapter(Context context, ArrayList<City> list) {
		super(context, list);
	}
}
