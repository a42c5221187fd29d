package com.baidu.mapapi.search.route;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.VehicleInfo;
import com.baidu.mapapi.search.route.TransitRouteLine.TransitStep;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A stand-in for the Baidu map SDK's route search (no route server can be had here). It plans transit
 * routes itself over a small seed of bus lines (buslines.json beside this class): walk to a stop, ride,
 * at most one change of line, walk to the end. Walks are straight lines. It answers on the caller's
 * thread, later, as the SDK does.
 */
public class RoutePlanSearch {
	static final double WALK = 70 / 60.0; // metres a second
	static final double BUS = 300 / 60.0; // metres a second, between stops
	static final int STOP_WAIT = 30; // seconds at each stop passed
	static final int MAX_WALK = 1500; // metres, one walk
	static final int MAX_CHANGE_WALK = 500; // metres, walk between two lines
	static final int MAX_PLANS = 5;

	private static List<Line> lines;
	private OnGetRoutePlanResultListener listener;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean transitSearch(TransitRoutePlanOption option) {
		if (option.from == null || option.to == null) {
			return false;
		}
		final LatLng from = option.from.location;
		final LatLng to = option.to.location;
		new Handler(Looper.myLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetTransitRouteResult(new TransitRouteResult(plan(from, to)));
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}

	static List<TransitRouteLine> plan(LatLng from, LatLng to) {
		// the best plan for each sequence of lines ("1路" or "1路>52路")
		Map<String, TransitRouteLine> best = new LinkedHashMap<String, TransitRouteLine>();
		RouteNode start = new RouteNode("起点", from);
		RouteNode end = new RouteNode("终点", to);
		for (Line a : lines()) {
			for (int i = 0; i < a.stops.size(); i++) {
				TransitStep walk1 = walk(start, a.stops.get(i), MAX_WALK);
				if (walk1 == null) {
					continue;
				}
				for (int k = 0; k < a.stops.size(); k++) {
					if (k == i) {
						continue;
					}
					TransitStep ride1 = a.ride(i, k);
					keep(best, a.name, walk(a.stops.get(k), end, MAX_WALK), walk1, ride1);
					for (Line b : lines()) {
						if (b == a) {
							continue;
						}
						for (int m = 0; m < b.stops.size(); m++) {
							TransitStep change = walk(a.stops.get(k), b.stops.get(m), MAX_CHANGE_WALK);
							if (change == null) {
								continue;
							}
							for (int j = 0; j < b.stops.size(); j++) {
								if (j != m) {
									keep(best, a.name + ">" + b.name,
											walk(b.stops.get(j), end, MAX_WALK), walk1, ride1,
											change, b.ride(m, j));
								}
							}
						}
					}
				}
			}
		}
		// a plan slower than walking all the way is no plan
		double walkAll = distance(from, to) / WALK;
		List<TransitRouteLine> plans = new ArrayList<TransitRouteLine>();
		for (TransitRouteLine line : best.values()) {
			if (line.getDuration() < walkAll) {
				plans.add(line);
			}
		}
		Collections.sort(plans, new Comparator<TransitRouteLine>() {
			@Override
			public int compare(TransitRouteLine x, TransitRouteLine y) {
				return x.getDuration() - y.getDuration();
			}
		});
		return plans.size() > MAX_PLANS ? plans.subList(0, MAX_PLANS) : plans;
	}

	/** Keeps steps (then the last walk) as the plan for key if it beats the one kept. */
	private static void keep(Map<String, TransitRouteLine> best, String key, TransitStep lastWalk,
			TransitStep... steps) {
		if (lastWalk == null) {
			return;
		}
		List<TransitStep> all = new ArrayList<TransitStep>();
		Collections.addAll(all, steps);
		all.add(lastWalk);
		TransitRouteLine line = new TransitRouteLine(all);
		TransitRouteLine old = best.get(key);
		if (old == null || line.getDuration() < old.getDuration()) {
			best.put(key, line);
		}
	}

	private static TransitStep walk(RouteNode a, RouteNode b, int max) {
		int d = (int) Math.round(distance(a.getLocation(), b.getLocation()));
		if (d > max) {
			return null;
		}
		return new TransitStep(a, b, d, (int) Math.round(d / WALK), null);
	}

	static double distance(LatLng a, LatLng b) {
		float[] r = new float[1];
		Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, r);
		return r[0];
	}

	private static synchronized List<Line> lines() {
		if (lines == null) {
			lines = new ArrayList<Line>();
			try {
				InputStream in = RoutePlanSearch.class.getResourceAsStream("buslines.json");
				JSONArray arr = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
				in.close();
				for (int i = 0; i < arr.length(); i++) {
					JSONObject o = arr.getJSONObject(i);
					Line line = new Line(o.getString("name"));
					JSONArray stops = o.getJSONArray("stops");
					for (int s = 0; s < stops.length(); s++) {
						JSONArray stop = stops.getJSONArray(s);
						line.stops.add(new RouteNode(stop.getString(0),
								new LatLng(stop.getDouble(1), stop.getDouble(2))));
					}
					lines.add(line);
				}
			} catch (Exception e) {
				throw new IllegalStateException("buslines.json", e);
			}
		}
		return lines;
	}

	/** A bus line, run both ways through its stops. */
	private static class Line {
		final String name;
		final List<RouteNode> stops = new ArrayList<RouteNode>();

		Line(String name) {
			this.name = name;
		}

		TransitStep ride(int from, int to) {
			int step = from < to ? 1 : -1;
			double d = 0;
			for (int s = from; s != to; s += step) {
				d += distance(stops.get(s).getLocation(), stops.get(s + step).getLocation());
			}
			int passed = Math.abs(to - from);
			return new TransitStep(stops.get(from), stops.get(to),
					(int) Math.round(d), (int) Math.round(d / BUS) + passed * STOP_WAIT,
					new VehicleInfo(name, passed));
		}
	}
}
