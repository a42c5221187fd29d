package com.baidu.mapapi.search.core;

/** A stand-in for the Baidu map SDK's vehicle info of a ride: the line's name and stops passed. */
public class VehicleInfo {
	private final String title;
	private final int passStationNum;

	public VehicleInfo(String title, int passStationNum) {
		this.title = title;
		this.passStationNum = passStationNum;
	}

	public String getTitle() {
		return title;
	}

	public int getPassStationNum() {
		return passStationNum;
	}
}
