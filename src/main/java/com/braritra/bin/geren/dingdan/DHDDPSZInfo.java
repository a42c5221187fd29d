/*
 * Holds one line of an exchange order, which DHDDPSActivity fills from the JSON keys name,
 * shop_pic, price and num, in constructor order; all values stay strings, so nothing here checks
 * them as numbers.
 */
package com.braritra.bin.geren.dingdan;

public class DHDDPSZInfo {
	String spm, sptp;
	String spdj, spsl;

	public DHDDPSZInfo(String spm, String sptp, String spdj, String spsl) {
		this.spm = spm;
		this.sptp = sptp;
		this.spdj = spdj;
		this.spsl = spsl;
	}

	public String getSpm() {
		return spm;
	}

	public void setSpm(String spm) {
		this.spm = spm;
	}

	public String getSptp() {
		return sptp;
	}

	public void setSptp(String sptp) {
		this.sptp = sptp;
	}

	public String getSpdj() {
		return spdj;
	}

	public void setSpdj(String spdj) {
		this.spdj = spdj;
	}

	public String getSpsl() {
		return spsl;
	}

	public void setSpsl(String spsl) {
		this.spsl = spsl;
	}

}
