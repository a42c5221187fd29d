package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/** A stand-in for the Baidu map SDK's route node: a named point where a step starts or ends. */
public class RouteNode {
	private final String title;
	private final LatLng location;

	public RouteNode(String title, LatLng location) {
		this.title = title;
		this.location = location;
	}

	public String getTitle() {
		return title;
	}

	public LatLng getLocation() {
		return location;
	}
}
