/*
 * Keeps five strings set by the constructor; only id is readable outside this package, through
 * getId.
 */
package com.braritra.bin.shouye.baozhuang;

public class HuTouInfo {
	String id, name, mobile, address, address_detail;

	public HuTouInfo(String id, String name, String mobile, String address, String address_detail) {
		this.id = id;
		this.name = name;
		this.mobile = mobile;
		this.address = address;
		this.address_detail = address_detail;
	}

	public String getId() {
		return id;
	}
}
