/*
 * Holds three strings given to the constructor and returns them unchanged; XinXiActivity puts a
 * message title in name and its creation time in time.
 */
package com.braritra.bin.geren.baojingjilu;

public class JiLuInfo {
	String name, content, time;

	public JiLuInfo(String name, String content, String time) {
		this.name = name;
		this.content = content;
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}
}
