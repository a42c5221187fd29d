/*
 * Serializable value holder for one sensor entry: a text label, three sensor ids, a type, a
 * status, a preset id and an index. Being Serializable lets a list of them travel in an Intent
 * extra, which WaiJiaActivity reads as "shuju". There it shows resultPbuf as the row label and
 * sends index as the sensorid of a delete command, while the other fields are only kept and
 * reachable through their accessors.
 */
package com.braritra.bin.geren.shebeishizhi.shexiangji;

import java.io.Serializable;

public class DuiCiInfo implements Serializable {

	String resultPbuf;
	int sensorid1;
	int sensorid2;
	int sensorid3;
	int sensortype;
	int sensorstatus;
	int presetid;
	int index;
	
	/**
	 * Stores all eight values exactly as given, with no checks.
	 */
	public DuiCiInfo(String resultPbuf, int sensorid1, int sensorid2, int sensorid3,
			int sensortype, int sensorstatus, int presetid, int index) {
		super();
		this.resultPbuf = resultPbuf;
		this.sensorid1 = sensorid1;
		this.sensorid2 = sensorid2;
		this.sensorid3 = sensorid3;
		this.sensortype = sensortype;
		this.sensorstatus = sensorstatus;
		this.presetid = presetid;
		this.index = index;
	}
	public String getResultPbuf() {
		return resultPbuf;
	}
	public void setResultPbuf(String resultPbuf) {
		this.resultPbuf = resultPbuf;
	}
	public int getSensorid1() {
		return sensorid1;
	}
	public void setSensorid1(int sensorid1) {
		this.sensorid1 = sensorid1;
	}
	public int getSensorid2() {
		return sensorid2;
	}
	public void setSensorid2(int sensorid2) {
		this.sensorid2 = sensorid2;
	}
	public int getSensorid3() {
		return sensorid3;
	}
	public void setSensorid3(int sensorid3) {
		this.sensorid3 = sensorid3;
	}
	public int getSensortype() {
		return sensortype;
	}
	public void setSensortype(int sensortype) {
		this.sensortype = sensortype;
	}
	public int getSensorstatus() {
		return sensorstatus;
	}
	public void setSensorstatus(int sensorstatus) {
		this.sensorstatus = sensorstatus;
	}
	public int getPresetid() {
		return presetid;
	}
	public void setPresetid(int presetid) {
		this.presetid = presetid;
	}
	
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	
}
