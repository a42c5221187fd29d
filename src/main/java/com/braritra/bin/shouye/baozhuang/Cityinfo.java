/*
 * Plain holder for four string fields that the constructor sets together; the fields are public,
 * so they can change without going through the setters.
 */
package com.braritra.bin.shouye.baozhuang;

public class Cityinfo {
	public String weaidsheng;
	public String weaidshi;
	public String weaidxian;
	public String citynm;
	/**
	 * Assigns the arguments in order without null or format checks, so any field may be null.
	 */
	public Cityinfo(String weaidsheng, String weaidshi, String weaidxian,
			String citynm) {
		super();
		this.weaidsheng = weaidsheng;
		this.weaidshi = weaidshi;
		this.weaidxian = weaidxian;
		this.citynm = citynm;
	}
	public String getWeaidsheng() {
		return weaidsheng;
	}
	public void setWeaidsheng(String weaidsheng) {
		this.weaidsheng = weaidsheng;
	}
	public String getWeaidshi() {
		return weaidshi;
	}
	public void setWeaidshi(String weaidshi) {
		this.weaidshi = weaidshi;
	}
	public String getWeaidxian() {
		return weaidxian;
	}
	public void setWeaidxian(String weaidxian) {
		this.weaidxian = weaidxian;
	}
	public String getCitynm() {
		return citynm;
	}
	public void setCitynm(String citynm) {
		this.citynm = citynm;
	}
	
	

}
