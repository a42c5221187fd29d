/*
 * Small static checks: blank strings, tag and alias characters against a fixed pattern, and
 * whether an active network is connected.
 */
package com.braritra.bin.jiaju;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Pattern;

/** 推送别名、网络的小工具 */
public class ExampleUtil {
	/**
	 * Anchored and with +, so the whole string must match and an empty string fails; for example
	 * "a_b@1" passes and "a b" fails on the space.
	 */
	private static final Pattern ALIAS = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_@!#$&*+=.|]+$");

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** 别名、标签只能是字母、数字、下划线、汉字和 @!#$&*+=.| */
	public static boolean isValidTagAndAlias(String s) {
		return ALIAS.matcher(s).matches();
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
