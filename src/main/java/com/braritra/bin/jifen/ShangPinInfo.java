package com.braritra.bin.jifen;

/**
 * Holds one item's five string values with plain getters and setters.
 */
public class ShangPinInfo {
	String spid,spname,sptp,spxx,spjg;

	/**
	 * Arguments go in the order spid, spjg, spname, sptp, spxx, which differs from the field
	 * declaration order, so callers must follow this signature.
	 */
	public ShangPinInfo(String spid, String spjg, String spname, String sptp,String spxx) {
		super();
		this.spid = spid;
		this.spjg = spjg;
		this.spname = spname;
		this.sptp = sptp;
		this.spxx=spxx;
	}


	public String getSpid() {
		return spid;
	}

	public void setSpid(String spid) {
		this.spid = spid;
	}


	public String getSpname() {
		return spname;
	}

	public void setSpname(String spname) {
		this.spname = spname;
	}

	public String getSptp() {
		return sptp;
	}

	public void setSptp(String sptp) {
		this.sptp = sptp;
	}

	public String getSpxx() {
		return spxx;
	}

	public void setSpxx(String spxx) {
		this.spxx = spxx;
	}

	public String getSpjg() {
		return spjg;
	}

	public void setSpjg(String spjg) {
		this.spjg = spjg;
	}
	
}
