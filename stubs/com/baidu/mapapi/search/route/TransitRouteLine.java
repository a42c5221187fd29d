package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.VehicleInfo;

import java.util.List;

/** A stand-in for the Baidu map SDK's transit plan: its steps, walking and riding in turn. */
public class TransitRouteLine {
	private final List<TransitStep> steps;

	TransitRouteLine(List<TransitStep> steps) {
		this.steps = steps;
	}

	public List<TransitStep> getAllStep() {
		return steps;
	}

	/** Seconds, all steps together. */
	public int getDuration() {
		int s = 0;
		for (TransitStep step : steps) {
			s += step.duration;
		}
		return s;
	}

	/** A walk (no vehicle) or a ride. */
	public static class TransitStep {
		final RouteNode entrance;
		final RouteNode exit;
		final int distance;
		final int duration;
		final VehicleInfo vehicleInfo;

		TransitStep(RouteNode entrance, RouteNode exit, int distance,
				int duration, VehicleInfo vehicleInfo) {
			this.entrance = entrance;
			this.exit = exit;
			this.distance = distance;
			this.duration = duration;
			this.vehicleInfo = vehicleInfo;
		}

		public RouteNode getEntrance() {
			return entrance;
		}

		public RouteNode getExit() {
			return exit;
		}

		public int getDistance() {
			return distance;
		}

		/** The line ridden; null for a walk. */
		public VehicleInfo getVehicleInfo() {
			return vehicleInfo;
		}
	}
}
