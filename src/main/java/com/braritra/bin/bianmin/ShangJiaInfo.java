/*
 * Holds ten string values for one record as a plain mutable bean. The constructor takes them in
 * field order, and each field has a getter and a setter. Nothing is checked, so any value may be
 * null.
 */
package com.braritra.bin.bianmin;

public class ShangJiaInfo {
	String sjid;
	String sjtp;
	String sjname;
	String sjaddr;
	String sjtel;
	/**
	 * Kept as text. The activity fills this field from the JSON key "Y" and the next one from "X",
	 * and parses both with Double.valueOf only when navigation is clicked.
	 */
	String sjlat;
	String sjlon;
	String sjyysj;
	String sjjs;
	String sjzk;

	/**
	 * All ten arguments are positional Strings, so swapping two of them, such as lat and lon,
	 * still compiles.
	 */
	public ShangJiaInfo(String sjid, String sjtp, String sjname,
			String sjaddr, String sjtel, String sjlat, String sjlon,
			String sjyysj, String sjjs, String sjzk) {
		super();
		this.sjid = sjid;
		this.sjtp = sjtp;
		this.sjname = sjname;
		this.sjaddr = sjaddr;
		this.sjtel = sjtel;
		this.sjlat = sjlat;
		this.sjlon = sjlon;
		this.sjyysj = sjyysj;
		this.sjjs = sjjs;
		this.sjzk = sjzk;
	}

	public String getSjid() {
		return sjid;
	}

	public void setSjid(String sjid) {
		this.sjid = sjid;
	}

	public String getSjtp() {
		return sjtp;
	}

	public void setSjtp(String sjtp) {
		this.sjtp = sjtp;
	}

	public String getSjname() {
		return sjname;
	}

	public void setSjname(String sjname) {
		this.sjname = sjname;
	}

	public String getSjaddr() {
		return sjaddr;
	}

	public void setSjaddr(String sjaddr) {
		this.sjaddr = sjaddr;
	}

	public String getSjtel() {
		return sjtel;
	}

	public void setSjtel(String sjtel) {
		this.sjtel = sjtel;
	}

	public String getSjlat() {
		return sjlat;
	}

	public void setSjlat(String sjlat) {
		this.sjlat = sjlat;
	}

	public String getSjlon() {
		return sjlon;
	}

	public void setSjlon(String sjlon) {
		this.sjlon = sjlon;
	}

	public String getSjyysj() {
		return sjyysj;
	}

	public void setSjyysj(String sjyysj) {
		this.sjyysj = sjyysj;
	}

	public String getSjjs() {
		return sjjs;
	}

	public void setSjjs(String sjjs) {
		this.sjjs = sjjs;
	}

	public String getSjzk() {
		return sjzk;
	}

	public void setSjzk(String sjzk) {
		this.sjzk = sjzk;
	}

}
