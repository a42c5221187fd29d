/*
 * Holds one order record as four strings, ddid, uid, wx_type and createtime, which the constructor
 * takes in that order. Each field is read and replaced through its own getter and setter, and
 * nothing checks or converts the values.
 */
package com.braritra.bin.geren.dingdan;

public class WXDDInfo {
	String ddid, uid, wx_type, createtime;

	public WXDDInfo(String ddid, String uid, String wx_type, String createtime) {
		this.ddid = ddid;
		this.uid = uid;
		this.wx_type = wx_type;
		this.createtime = createtime;
	}

	public String getDdid() {
		return ddid;
	}

	public void setDdid(String ddid) {
		this.ddid = ddid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getWx_type() {
		return wx_type;
	}

	public void setWx_type(String wx_type) {
		this.wx_type = wx_type;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

}
