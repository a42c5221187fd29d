/*
 * Holds seven strings for one entry; the constructor sets them once, and the getters return them
 * unchanged.
 */
package com.braritra.bin.geren.dingdan;

public class DHDDInfo {
	String id, uid, spm, spdj, spsl, dhsj, sptp;

	/**
	 * Arguments follow the field order, and since all are strings, swapped arguments still
	 * compile.
	 */
	public DHDDInfo(String id, String uid, String spm, String spdj, String spsl, String dhsj, String sptp) {
		this.id = id;
		this.uid = uid;
		this.spm = spm;
		this.spdj = spdj;
		this.spsl = spsl;
		this.dhsj = dhsj;
		this.sptp = sptp;
	}

	public String getId() {
		return id;
	}

	public String getUid() {
		return uid;
	}

	public String getSpm() {
		return spm;
	}

	public String getSpdj() {
		return spdj;
	}

	public String getSpsl() {
		return spsl;
	}

	public String getDhsj() {
		return dhsj;
	}

	public String getSptp() {
		return sptp;
	}
}
