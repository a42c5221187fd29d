/*
 * Holds the pay-type response as public fields nested the way its JSON is: data wraps signdata,
 * whose six strings the getters return unchanged.
 */
package com.braritra.bin.entity;

/** api/index/paytype 的回答：{"success":..,"data":{"signdata":{...}}}，由 fastjson 填充。 */
public class WxPayEntity {
	public String success;
	public Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		public Signdata signdata;

		public Signdata getSigndata() {
			return signdata;
		}
	}

	public static class Signdata {
		/**
		 * Each of these is null until it is filled.
		 */
		public String appid, partnerid, prepayid, noncestr, timestamp, sign;

		public String getAppid() {
			return appid;
		}

		public String getPartnerid() {
			return partnerid;
		}

		public String getPrepayid() {
			return prepayid;
		}

		public String getNoncestr() {
			return noncestr;
		}

		public String getTimestamp() {
			return timestamp;
		}

		public String getSign() {
			return sign;
		}
	}
}
