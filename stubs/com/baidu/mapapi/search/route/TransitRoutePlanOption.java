package com.baidu.mapapi.search.route;

/** A stand-in for the Baidu map SDK's transit search option: from where to where. */
public class TransitRoutePlanOption {
	PlanNode from;
	PlanNode to;

	public TransitRoutePlanOption from(PlanNode from) {
		this.from = from;
		return this;
	}

	public TransitRoutePlanOption to(PlanNode to) {
		this.to = to;
		return this;
	}
}
