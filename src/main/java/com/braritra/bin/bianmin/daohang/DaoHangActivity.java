/*
 * Lists the transit plans returned for the two coordinates in the intent, headed by the
 * destination name. onCreate sends a single transitSearch; its listener replaces `list` with the
 * returned route lines and redraws the adapter. zongJie condenses a line into four texts that
 * serve both the rows and the detail screen. Tapping a plan turns its steps into GJXQInfo entries
 * and opens GongJiaoXQActivity, and the search object is destroyed in onDestroy.
 */
package com.braritra.bin.bianmin.daohang;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.braritra.bin.jiaju.GongJuActivity;
import com.braritra.bin.jiaju.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交路线界面: transit plans from (lat, lon) to the store at (lat2, lon2).
 */
public class DaoHangActivity extends GongJuActivity {
	RelativeLayout layout;
	TextView textView;
	ListView listView;
	String mudd;
	double lat, lon, lat2, lon2;
	RoutePlanSearch search;
	List<TransitRouteLine> list;
	MyApr myApr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daohang);
		layout = (RelativeLayout) findViewById(R.id.dh_ht);
		textView = (TextView) findViewById(R.id.dh_mdd);
		listView = (ListView) findViewById(R.id.dh_list);

		Intent intent = getIntent();
		mudd = intent.getStringExtra("mudd");
		// Missing coordinate extras read as 0, and the search is still sent with them.
		lat = intent.getDoubleExtra("lat", 0);
		lon = intent.getDoubleExtra("lon", 0);
		lat2 = intent.getDoubleExtra("lat2", 0);
		lon2 = intent.getDoubleExtra("lon2", 0);
		textView.setText("我的位置 → " + mudd);

		list = new ArrayList<TransitRouteLine>();
		myApr = new MyApr();
		listView.setAdapter(myApr);
		listView.setOnItemClickListener(new MyClick());
		layout.setOnClickListener(new MyClick());

		search = RoutePlanSearch.newInstance();
		search.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
			@Override
			public void onGetTransitRouteResult(TransitRouteResult result) {
				// The adapter reads the field on every call, so replacing the list and notifying
				// is enough to redraw.
				list = result.getRouteLines();
				if (list.isEmpty()) {
					msg("未找到公交路线");
				}
				myApr.notifyDataSetChanged();
			}
		});
		search.transitSearch(new TransitRoutePlanOption()
				.from(PlanNode.withLocation(new LatLng(lat, lon)))
				.to(PlanNode.withLocation(new LatLng(lat2, lon2))));
	}

	@Override
	protected void onDestroy() {
		search.destroy();
		super.onDestroy();
	}

	/**
	 * A plan in four texts: its lines, time, stops and walking.
	 */
	private String[] zongJie(TransitRouteLine line) {
		String xl = "";
		int zs = 0;
		int bx = 0;
		for (TransitRouteLine.TransitStep step : line.getAllStep()) {
			if (step.getVehicleInfo() == null) {
				// A step without vehicle info is a walk, and its distance is added to the walking
				// metres.
				bx += step.getDistance();
			} else {
				// Line titles are joined with " → " only between rides: titles A and B give "A →
				// B".
				xl += (xl.length() == 0 ? "" : " → ") + step.getVehicleInfo().getTitle();
				// Stops passed are summed over all rides.
				zs += step.getVehicleInfo().getPassStationNum();
			}
		}
		// The duration is rounded up to whole minutes by adding 59 before dividing by 60: 61 gives
		// 2, and 120 also gives 2.
		return new String[] { xl, "约" + (line.getDuration() + 59) / 60 + "分钟", "共" + zs + "站",
				"步行" + bx + "米" };
	}

	private class MyClick implements View.OnClickListener, AdapterView.OnItemClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.dh_ht) {
				finish();
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Row positions index `list` directly, because the adapter shows it in order.
			TransitRouteLine line = list.get(position);
			// walks at even positions, rides at odd ones, as GongJiaoXQActivity shows them
			ArrayList<GJXQInfo> infos = new ArrayList<GJXQInfo>();
			for (TransitRouteLine.TransitStep step : line.getAllStep()) {
				if (step.getVehicleInfo() == null) {
					// A walk entry carries only the distance. A ride entry carries the boarding
					// stop, line title, stations passed and exit stop, in the order GJXQInfo's
					// constructor takes them.
					infos.add(new GJXQInfo(String.valueOf(step.getDistance()), null, null, null, null));
				} else {
					infos.add(new GJXQInfo(null, step.getEntrance().getTitle(),
							step.getVehicleInfo().getTitle(),
							String.valueOf(step.getVehicleInfo().getPassStationNum()),
							step.getExit().getTitle()));
				}
			}
			String[] zj = zongJie(line);
			Intent intent = new Intent(DaoHangActivity.this, GongJiaoXQActivity.class);
			intent.putExtra("gjlx", zj[0]);
			intent.putExtra("gjsj", zj[1]);
			intent.putExtra("gjzs", zj[2]);
			intent.putExtra("gjbx", zj[3]);
			// GJXQInfo is Serializable, so the ArrayList travels as a Serializable extra.
			intent.putExtra("listobj", infos);
			startActivity(intent);
		}
	}

	private class MyApr extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HoldeView holdeView;
			if (convertView == null) {
				holdeView = new HoldeView();
				// Each row layout is inflated once, and its TextViews are cached in the tag for
				// reuse.
				convertView = LayoutInflater.from(context).inflate(R.layout.daohangmb, null);
				holdeView.xlText = (TextView) convertView.findViewById(R.id.dhmb_xl);
				holdeView.sjText = (TextView) convertView.findViewById(R.id.dhmb_sj);
				holdeView.zsText = (TextView) convertView.findViewById(R.id.dhmb_zs);
				holdeView.bxText = (TextView) convertView.findViewById(R.id.dhmb_bx);
				convertView.setTag(holdeView);
			} else {
				holdeView = (HoldeView) convertView.getTag();
			}
			// zongJie runs again on every bind; nothing is cached per plan.
			String[] zj = zongJie(list.get(position));
			holdeView.xlText.setText(zj[0]);
			holdeView.sjText.setText(zj[1]);
			holdeView.zsText.setText(zj[2]);
			holdeView.bxText.setText(zj[3]);
			return convertView;
		}
	}

	private class HoldeView {
		TextView xlText, sjText, zsText, bxText;
	}
}
