/*
 * Holds a type, a value and a time as strings; the constructor sets them, and the getters return
 * them unchanged.
 */
package com.braritra.bin.geren.jifenjilu;

public class JiFenInfo {
	String type, value, time;

	public JiFenInfo(String type, String value, String time) {
		this.type = type;
		this.value = value;
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public String getTime() {
		return time;
	}
}
