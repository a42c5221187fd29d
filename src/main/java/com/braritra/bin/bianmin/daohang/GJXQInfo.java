package com.braritra.bin.bianmin.daohang;

import java.io.Serializable;

/**
 * One step of a transit plan, as GongJiaoXQActivity shows it: a walk (bxjl, metres) or a ride
 * (qd boarding stop, gjlx line, zd stops passed, zdsl the stop to get off at).
 */
public class GJXQInfo implements Serializable {
	String bxjl;
	String qd;
	String gjlx;
	String zd;
	String zdsl;

	public GJXQInfo(String bxjl, String qd, String gjlx, String zd, String zdsl) {
		super();
		this.bxjl = bxjl;
		this.qd = qd;
		this.gjlx = gjlx;
		this.zd = zd;
		this.zdsl = zdsl;
	}

	public String getQd() {
		return qd;
	}

	public String getGjlx() {
		return gjlx;
	}

	public String getZd() {
		return zd;
	}

	public String getZdsl() {
		return zdsl;
	}

}
