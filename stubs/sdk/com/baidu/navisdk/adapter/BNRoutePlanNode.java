// Stand-in for the Baidu navigation SDK's BNRoutePlanNode: one end of a route.
package com.baidu.navisdk.adapter;

import java.io.Serializable;

public class BNRoutePlanNode implements Serializable {
	private double longitude;
	private double latitude;
	private String name;
	private String description;
	private CoordinateType coordinateType;

	public BNRoutePlanNode(double longitude, double latitude, String name, String description,
			CoordinateType coordinateType) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.name = name;
		this.description = description;
		this.coordinateType = coordinateType;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public CoordinateType getCoordinateType() {
		return coordinateType;
	}

	/**
	 * Only GCJ02 is defined here; the SDK's enum also offers WGS84 and BD09LL, among others.
	 */
	public enum CoordinateType {
		GCJ02
	}
}
