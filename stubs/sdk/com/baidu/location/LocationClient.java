// Stand-in for the Baidu location SDK's LocationClient. The device's fix is the system property
// jbh.location = "latitude,longitude,city"; without it every fix fails (TypeCriteriaException).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	/**
	 * The options are ignored in this stub, unlike the SDK, which uses them for the scan interval
	 * and coordinate type.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		started = true;
		String fix = System.getProperty("jbh.location");
		final BDLocation location;
		if (fix == null) {
			location = new BDLocation(BDLocation.TypeCriteriaException, 0, 0, null);
		} else {
			String[] parts = fix.split(",", 3);
			location = new BDLocation(BDLocation.TypeNetWorkLocation, Double.parseDouble(parts[0].trim()),
					Double.parseDouble(parts[1].trim()), parts[2].trim());
		}
		// Each start() here posts one fix to the main looper, read from the property, instead of
		// locating the device.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}
