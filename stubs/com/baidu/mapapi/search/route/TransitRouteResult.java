package com.baidu.mapapi.search.route;

import java.util.List;

/** A stand-in for the Baidu map SDK's transit search result: the plans found, best first. */
public class TransitRouteResult {
	private final List<TransitRouteLine> routeLines;

	TransitRouteResult(List<TransitRouteLine> routeLines) {
		this.routeLines = routeLines;
	}

	public List<TransitRouteLine> getRouteLines() {
		return routeLines;
	}
}
