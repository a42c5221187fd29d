/*
 * Shows one points-exchange order and lets the user confirm receipt. onCreate reads uid and id
 * from the Intent, finds the views, attaches the clicks, and then getDDXQInfo fetches the order.
 * The reply fills the order fields and the item list, and onFinish copies them into the labels and
 * the ListView. Tapping the receipt row runs postDDXQInfo, which sends the order_id that the
 * detail reply stored in ddid, so it depends on that fetch having finished. On success the screen
 * closes; the back row simply finishes.
 */
package com.braritra.bin.geren.dingdan;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 兑换订单
 * 配送中订单详情页
 */
public class DHDDPSActivity extends GongJuActivity {
	/**
	 * Both values come from the launching Intent; DuiHuanDDActivity passes the tapped row's id and
	 * uid.
	 */
	String id, uid;
	/**
	 * These are set only by a successful detail reply and stay null until then.
	 */
	String ddid, shr, dh, dizhi;
	TextView textView, textView2, textView3, textView4;
	ListView listView;
	MyApr myApr;
	RelativeLayout layout, layout2; // 回退，收货

	RequestQueue queue;
	ImageLoader imageLoader;
	AsyncHttpClient client;
	/**
	 * Line items of the order: the detail reply appends to this list and MyApr reads from it.
	 */
	List<DHDDPSZInfo> list;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dhddps);

		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");
		id = intent.getStringExtra("id");

		client = new AsyncHttpClient();
		queue = Volley.newRequestQueue(DHDDPSActivity.this);
		// The thumbnails in MyApr load through this one Volley queue, cached by BitmapCache.
		imageLoader = new ImageLoader(queue, new BitmapCache(
				DHDDPSActivity.this));

		list = new ArrayList<DHDDPSZInfo>();
		myApr = new MyApr();

		findView();
		implem();
		// This runs after findView and after list and myApr exist, because the reply callbacks use
		// all of them.
		getDDXQInfo(path()+"api/user/orderInfo");
	}

	private void findView() {
		listView = (ListView) findViewById(R.id.dhddps_list);
		layout = (RelativeLayout) findViewById(R.id.dhddps_ht);
		layout2 = (RelativeLayout) findViewById(R.id.dhddps_sh);
		textView = (TextView) findViewById(R.id.dhddps_ddbh);
		textView2 = (TextView) findViewById(R.id.dhddps_shr);
		textView3 = (TextView) findViewById(R.id.dhddps_shrdh);
		textView4 = (TextView) findViewById(R.id.dhddps_shdz);
	}

	private void implem() {
		layout.setOnClickListener(new MyClick());
		layout2.setOnClickListener(new MyClick());
	}

	/**
	 * One listener class serves both rows and picks the action by comparing view ids.
	 */
	private class MyClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.dhddps_ht) {
				finish();
			}
			if (v.getId() == R.id.dhddps_sh) {
				// This uses the ddid set by getDDXQInfo; a tap before that reply arrives still
				// finds ddid null.
				postDDXQInfo(path()+"api/index/Confirm_re");
			}
		}
	}

	private void getDDXQInfo(String path) {
		RequestParams params = new RequestParams();
		// Any exception from put is swallowed, and the request goes out with whatever was added
		// before it.
		try {
			params.put("uid", uid);
			params.put("type", "2");
			params.put("id", id);
		} catch (Exception e) {
		}

		client.get(path, params, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, String responseString) {
				System.out.println(responseString);
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					// Fields are filled only when "success" is exactly "true"; any other value, or
					// a parse error caught below, leaves the fields and the list as they were.
					if (jsonObject.getString("success").equals("true")) {
						JSONObject jsonObject2 = jsonObject
								.getJSONObject("data");
						ddid = jsonObject2.getString("order_id");
						shr = jsonObject2.getString("name");
						dh = jsonObject2.getString("mobile");
						// The two address parts are joined with no separator, so "Road 1" and
						// "Room 2" display as "Road 1Room 2".
						dizhi = jsonObject2.getString("address")
								+ jsonObject2.getString("addDetail");
						JSONArray jsonArray = jsonObject2
								.getJSONArray("shopinfo");
						// Each shopinfo element becomes one DHDDPSZInfo. The list is not cleared
						// first, so each call appends to what is already there.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject3 = jsonArray.getJSONObject(i);

							String spm = jsonObject3.getString("name");
							String sptp = jsonObject3.getString("shop_pic");
							String spdj = jsonObject3.getString("price");
							String spsl = jsonObject3.getString("num");

							DHDDPSZInfo dhddpszInfo = new DHDDPSZInfo(spm,
									sptp, spdj, spsl);
							list.add(dhddpszInfo);
						}
					}
				} catch (Exception e) {
				}
				super.onSuccess(statusCode, responseString);
			}

			public void onFailure(Throwable error, String content) {
				Toast.makeText(DHDDPSActivity.this.context, "访问失败",
						Toast.LENGTH_SHORT).show();
				super.onFailure(error, content);
			}

			// onFinish runs after onSuccess or onFailure alike, so after a failure the labels are
			// still set, and a field that was never filled shows as "null".
			public void onFinish() {
				super.onFinish();
				// The adapter is attached only once the reply has been handled, and
				// setListViewHeightBasedOnChildren is called after the rows exist.
				listView.setAdapter(myApr);
				myApr.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(listView);

				textView.setText("订单编号：" + ddid);
				textView2.setText("收货人：" + shr);
				textView3.setText("联系电话：" + dh);
				textView4.setText("收货地址：" + dizhi);
			}
		});
	}

	private void postDDXQInfo(String path) {
		RequestParams params = new RequestParams();
		try {
			params.put("uid", uid);
			params.put("types", "2");
			params.put("status", "3");
			params.put("order_id", ddid);
		} catch (Exception e) {
		}

		client.post(path, params, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, String responseString) {
				System.out.println(responseString);
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					// Only an exact "true" closes the screen; any other reply, or a body that
					// fails to parse, shows the failure toast and keeps the screen open.
					if (jsonObject.getString("success").equals("true")) {
						msg("确认收货完成");
						finish();
					} else {
						msg("访问失败");
					}
				} catch (Exception e) {
					msg("访问失败");
				}
				super.onSuccess(statusCode, responseString);
			}

			public void onFailure(Throwable error, String content) {
				Toast.makeText(DHDDPSActivity.this.context, "访问失败",
						Toast.LENGTH_SHORT).show();
				super.onFailure(error, content);
			}

			public void onFinish() {
				super.onFinish();
			}
		});
	}

	/**
	 * Binds list to rows, each showing the name, points price, quantity and thumbnail.
	 */
	private class MyApr extends BaseAdapter {

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when no recycled view is offered; its child views are cached
			// in a ViewHolder tag and reused afterwards.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.dhddpsmb, null);
				holder = new ViewHolder();

				holder.textView = (TextView) convertView
						.findViewById(R.id.dhddps_spmc);
				holder.textView2 = (TextView) convertView
						.findViewById(R.id.dhddps_spdj);
				holder.textView3 = (TextView) convertView
						.findViewById(R.id.dhddps_spsl);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.dhddps_sptp);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textView.setText("商品名称：" + list.get(position).getSpm());
			holder.textView2.setText("积分：" + list.get(position).getSpdj());
			holder.textView3.setText("数量：x" + list.get(position).getSpsl());

			ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(
					holder.imageView, R.drawable.kong_03, R.drawable.kong_03);
			// The image URL is path() followed by the relative shop_pic value, and kong_03 shows
			// both while loading and on error.
			imageLoader.get(GongJuActivity.path() + list.get(position).getSptp(),
					imageListener);
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			return convertView;
		}
	}

	static class ViewHolder {
		TextView textView, textView2, textView3;
		ImageView imageView;
	}
}
