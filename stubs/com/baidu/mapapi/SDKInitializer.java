package com.baidu.mapapi;

import android.content.Context;

/**
 * A stand-in for the Baidu map SDK's initializer (the SDK is not served here). There is no map
 * engine to start: the route search stand-in needs nothing set up, so this does nothing.
 */
public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
