/*
 * Lists stores from the server and, once the phone's position is known, sorts them nearest first
 * and shows each distance in km. onCreateView builds the list and posts the store request.
 * onResume seeds `location` from a last known fix and registers `myLocation` for updates, which
 * onPause removes again. The response's onFinish, each location update and dingWei all end in
 * shuaXin, which re-sorts `list` and redraws the adapter. A tapped row opens ShangJiaXQActivity
 * with the store id, its distance text and the phone's coordinates.
 */
package com.braritra.bin.bianmin;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.braritra.bin.jiaju.GongJuActivity;
import com.braritra.bin.jiaju.R;
import com.braritra.bin.shouye.BitmapCache;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 便民: the stores near the phone's location, nearest first.
 */
public class BianMinFragment extends Fragment {
	ListView listView;
	AsyncHttpClient client;
	RequestQueue queue;
	ImageLoader imageLoader;
	List<ShangJiaInfo> list;
	MyApr myApr;
	LocationManager manager;
	Location location;
	/**
	 * Made once with the fragment, so the listener registered in dingWei is the same instance that
	 * onPause removes.
	 */
	MyLocation myLocation = new MyLocation();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.suipian_bm, null);
		listView = (ListView) view.findViewById(R.id.bm_list);
		client = new AsyncHttpClient();
		queue = Volley.newRequestQueue(getActivity());
		imageLoader = new ImageLoader(queue, new BitmapCache(getActivity()));
		manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		list = new ArrayList<ShangJiaInfo>();
		myApr = new MyApr();
		listView.setAdapter(myApr);
		listView.setOnItemClickListener(new MyClick());
		// The store request runs only when the view is created; resuming refreshes the position,
		// not the stores.
		getShangJia(GongJuActivity.path() + "api/Index/storeList");
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		dingWei();
	}

	@Override
	public void onPause() {
		super.onPause();
		manager.removeUpdates(myLocation);
	}

	/**
	 * The last known place (GPS first, then network), then updates while the tab is shown.
	 */
	private void dingWei() {
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		try {
			for (String provider : providers) {
				Location last = manager.getLastKnownLocation(provider);
				// `location` is a field that outlives pauses, so a last known fix fills it only
				// while it is still null. GPS is tried first and wins when both providers have
				// one, and any later position comes only from myLocation.
				if (location == null && last != null) {
					location = last;
				}
				if (manager.isProviderEnabled(provider)) {
					// Asks for at most one update per 60000 ms (one minute) and per 100 m moved.
					// Disabled providers are skipped, so with both off no updates arrive.
					manager.requestLocationUpdates(provider, 60000, 100, myLocation);
				}
			}
		} catch (SecurityException e) {
			// no location permission: stores are listed without distances
		}
		// Runs even when permission is missing, so the list still redraws, with "--" distances
		// when no fix was found.
		shuaXin();
	}

	/** Metres from the phone to the store, or -1 while the phone's place is unknown. */
	private float juLi(ShangJiaInfo info) {
		if (location == null) {
			// The -1 makes juLiKm print "--" instead of a distance.
			return -1;
		}
		float[] results = new float[1];
		// Store coordinates arrive as strings; one that does not parse as a number throws
		// NumberFormatException here, including inside the sort comparator.
		Location.distanceBetween(location.getLatitude(), location.getLongitude(),
				Double.valueOf(info.getSjlat()), Double.valueOf(info.getSjlon()), results);
		return results[0];
	}

	/** The distance in km as the list and the detail show it (the detail adds "km"). */
	private String juLiKm(ShangJiaInfo info) {
		float m = juLi(info);
		// Converts metres to km with two decimals: 1500 m gives "1.50", and an unknown position
		// gives "--".
		return m < 0 ? "--" : String.format("%.2f", m / 1000);
	}

	private void shuaXin() {
		if (location != null) {
			// Sorts only when the position is known; otherwise the server's order is kept. The
			// sort is ascending, so the nearest store comes first, and each comparison recomputes
			// both distances.
			Collections.sort(list, new Comparator<ShangJiaInfo>() {
				@Override
				public int compare(ShangJiaInfo a, ShangJiaInfo b) {
					return Float.compare(juLi(a), juLi(b));
				}
			});
		}
		// Called even when nothing was sorted, because onFinish may have swapped in a new list.
		myApr.notifyDataSetChanged();
	}

	private void getShangJia(String path) {
		// Items collect here and replace `list` only in onFinish, so the adapter never sees a
		// half-built list.
		final List<ShangJiaInfo> list2 = new ArrayList<ShangJiaInfo>();
		client.post(path, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					// Any "success" value other than "true" leaves list2 empty, and a parse error
					// keeps only the entries read before it.
					if (jsonObject.getString("success").equals("true")) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jo = jsonArray.getJSONObject(i);
							// Y is latitude, X longitude
							list2.add(new ShangJiaInfo(jo.getString("id"), jo.getString("ico"),
									jo.getString("name"), jo.getString("address"), jo.getString("tel"),
									jo.getString("Y"), jo.getString("X"), jo.getString("open_time"),
									jo.getString("introduce"), jo.getString("discount")));
						}
					}
				} catch (Exception e) {
				}
				super.onSuccess(statusCode, content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(getActivity(), "访问失败", Toast.LENGTH_SHORT).show();
				super.onFailure(error, content);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish follows both success and failure, so a failed request empties the list.
				// The adapter and the click listener read the field on every call, so reassigning
				// it is enough.
				list = list2;
				shuaXin();
			}
		});
	}

	private class MyLocation implements LocationListener {

		@Override
		public void onLocationChanged(Location loc) {
			// Each new fix replaces the old one and re-sorts the rows.
			location = loc;
			shuaXin();
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}

	private class MyClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions match `list` directly because the adapter shows that same list in the same
			// order.
			ShangJiaInfo info = list.get(position);
			Intent intent = new Intent(getActivity(), ShangJiaXQActivity.class);
			intent.putExtra("id", info.getSjid());
			// The distance is sent as display text, for example "1.50" or "--". When the position
			// is unknown, 0 is sent for lat and lon.
			intent.putExtra("juli", juLiKm(info));
			intent.putExtra("lat", location == null ? 0 : location.getLatitude());
			intent.putExtra("lon", location == null ? 0 : location.getLongitude());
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
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.suipian_bm_mb, null);
				holdeView.imageView = (ImageView) convertView.findViewById(R.id.bmmb_tp);
				holdeView.mcText = (TextView) convertView.findViewById(R.id.bmmb_mc);
				holdeView.dzText = (TextView) convertView.findViewById(R.id.bmmb_dz);
				holdeView.jlText = (TextView) convertView.findViewById(R.id.bmmb_jl);
				convertView.setTag(holdeView);
			} else {
				holdeView = (HoldeView) convertView.getTag();
			}
			ShangJiaInfo info = list.get(position);
			holdeView.mcText.setText(info.getSjname());
			holdeView.dzText.setText(info.getSjaddr());
			// Shows, for example, "1.50km", or "--km" while the position is unknown.
			holdeView.jlText.setText(juLiKm(info) + "km");
			// The icon path is relative to the server base. kong_03 shows while the icon loads and
			// stays if loading fails.
			imageLoader.get(GongJuActivity.path() + info.getSjtp(), ImageLoader.getImageListener(
					holdeView.imageView, R.drawable.kong_03, R.drawable.kong_03));
			return convertView;
		}
	}

	private class HoldeView {
		ImageView imageView;
		TextView mcText, dzText, jlText;
	}
}
