/*
 * Holds eight strings as given to the constructor, with no parsing or checks; getters expose six
 * of them.
 */
package com.braritra.bin.jifen.shangpinxiangqing.gouwuche;

public class GouWuCheInfo {
	/**
	 * All values stay strings, so any arithmetic on them needs parsing by the caller.
	 */
	String gwcid, spid, spname, sptp, spjf, spsl, spdj, spzj;

	public GouWuCheInfo(String gwcid, String spid, String spname, String sptp, String spjf, String spsl, String spdj, String spzj) {
		this.gwcid = gwcid;
		this.spid = spid;
		this.spname = spname;
		this.sptp = sptp;
		this.spjf = spjf;
		this.spsl = spsl;
		this.spdj = spdj;
		this.spzj = spzj;
	}

	public String getGwcid() {
		return gwcid;
	}

	public String getSpname() {
		return spname;
	}

	public String getSptp() {
		return sptp;
	}

	public String getSpsl() {
		return spsl;
	}

	public String getSpdj() {
		return spdj;
	}

	public String getSpzj() {
		return spzj;
	}
}
