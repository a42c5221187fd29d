/*
 * Keeps four strings set by the constructor; getters expose name and shuliang, while id and danjia
 * stay package-visible.
 */
package com.braritra.bin.shouye.baozhuang;

public class SheBeiInfo {
	String id, name, shuliang, danjia;

	public SheBeiInfo(String id, String name, String shuliang, String danjia) {
		this.id = id;
		this.name = name;
		this.shuliang = shuliang;
		this.danjia = danjia;
	}

	public String getName() {
		return name;
	}

	public String getShuliang() {
		return shuliang;
	}
}
