/*
 * Holds five strings for one device; the constructor sets them, and the getters return them
 * unchanged.
 */
package com.braritra.bin.geren.shebeishizhi;

public class SheBeiInfos {
	String id, e_name, e_id, e_pwd, pic;

	/**
	 * Arguments follow the field order, and all of them are strings.
	 */
	public SheBeiInfos(String id, String e_name, String e_id, String e_pwd, String pic) {
		this.id = id;
		this.e_name = e_name;
		this.e_id = e_id;
		this.e_pwd = e_pwd;
		this.pic = pic;
	}

	public String getId() {
		return id;
	}

	public String getE_name() {
		return e_name;
	}

	public String getE_id() {
		return e_id;
	}

	public String getE_pwd() {
		return e_pwd;
	}

	public String getPic() {
		return pic;
	}
}
