package com.baidu.mapapi.model;

import java.io.Serializable;

/** A stand-in for the Baidu map SDK's coordinate pair. */
public class LatLng implements Serializable {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
