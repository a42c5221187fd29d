package com.baidu.mapapi.search.route;

/** A stand-in for the Baidu map SDK's route result listener (transit results only). */
public interface OnGetRoutePlanResultListener {
	void onGetTransitRouteResult(TransitRouteResult result);
}
