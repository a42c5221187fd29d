/*
 * Keeps four strings set by the constructor; getters return id, name and zhuangtai, while mmqx is
 * readable only within this package.
 */
package com.braritra.bin.shouye.quanxian;

public class QuanXianInfo {
	String id, name, zhuangtai, mmqx;

	public QuanXianInfo(String id, String name, String zhuangtai, String mmqx) {
		this.id = id;
		this.name = name;
		this.zhuangtai = zhuangtai;
		this.mmqx = mmqx;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getZhuangtai() {
		return zhuangtai;
	}
}
