package com.zalmetor.myadapter;

import android.content.Context;

import com.zalmetor.entry.City;

import java.util.ArrayList;

/**
 * Car make rows under their first letter (the pinyi), drawn like the city rows.
 */
public class CarTypeListViewAdapter extends CityListViewAdapter {

	public CarTypeListViewAdapter(Context context, ArrayList<City> list) {
		super(context, list);
	}
}
