/*
 * Returns a new default LocationClientOption on each call, for each caller to tune.
 */
package com.zalmetor.tool;

import com.baidu.location.LocationClientOption;

public class LocationClientOptionGreate {

	/** 各页面共用的定位参数, 调用方再设置 setScanSpan(0) */
	public static LocationClientOption greate() {
		return new LocationClientOption();
	}
}
