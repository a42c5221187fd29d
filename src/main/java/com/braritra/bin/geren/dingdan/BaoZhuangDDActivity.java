/*
 * Lists the user's installation orders under three status tabs and opens a detail screen for some
 * of them. onCreate reads uid and asks the MyOrder endpoint for status "1". Each tab click clears
 * the list, stores its status and asks again, and getDDInfo's handler refills orderList before
 * onFinish sets the adapter on the ListView. The shared status field sets the request parameter,
 * which replies are accepted and which detail activity a row click opens. On the "3" tab an edit
 * button toggles editMode, which shows per-row delete buttons whose dialog removes rows from the
 * in-memory list.
 */
package com.braritra.bin.geren.dingdan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class BaoZhuangDDActivity extends GongJuActivity {

	/**
	 * This is the backing list for MyListBZ; it is cleared on every tab switch and rebuilt by each
	 * accepted reply.
	 */
	List<BZDDInfo> orderList;
	RelativeLayout backLayout, pendingLayout, doingLayout, doneLayout,
			editLayout;
	ListView orderListView;
	AsyncHttpClient client;
	MyListBZ adapter;
	RequestQueue queue;
	ImageLoader imageLoader;
	String uid;
	/**
	 * getView reads this on every bind, and only the edit button changes it.
	 */
	boolean editMode = false;
	/**
	 * Holds "1", "2" or "3" for the tabs behind pendingLayout, doingLayout and doneLayout; it
	 * starts at "1" to match the first request.
	 */
	String status = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baozhuangdd);
		findView();
		uid = getIntent().getStringExtra("uid");
		client = new AsyncHttpClient();
		queue = Volley.newRequestQueue(this);
		imageLoader = new ImageLoader(queue, new BitmapCache(this));
		orderList = new ArrayList<>();
		// The adapter is created here but only attached in onFinish, so the list stays empty until
		// the first request completes.
		adapter = new MyListBZ();
		String path = path()+"api/user/MyOrder";
		// status must already hold "1" here because getDDInfo copies it into the request and into
		// its reply check.
		getDDInfo(path);
		backLayout.setOnClickListener(new MyClick());
		pendingLayout.setOnClickListener(new MyClick());
		doingLayout.setOnClickListener(new MyClick());
		doneLayout.setOnClickListener(new MyClick());
		editLayout.setOnClickListener(new MyClick());
	}

	@Override
	protected void onDestroy() {
		queue.stop();
		super.onDestroy();
	}

	private void findView() {
		backLayout = (RelativeLayout) findViewById(R.id.bzdd_ht);
		pendingLayout = (RelativeLayout) findViewById(R.id.bzdd_pdz);
		doingLayout = (RelativeLayout) findViewById(R.id.bzdd_azz);
		doneLayout = (RelativeLayout) findViewById(R.id.bzdd_ywc);
		editLayout = (RelativeLayout) findViewById(R.id.bzdd_bj);
		orderListView = (ListView) findViewById(R.id.bzdd_list);
	}

	private class MyClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.bzdd_pdz) {
				// Clearing and notifying before the request empties the list at once, so the
				// previous tab's rows are not shown while the new reply is pending; status is set
				// before getDDInfo for the same reason as in onCreate.
				orderList.clear();
				adapter.notifyDataSetChanged();
				status = "1";
				String path = path()+"api/user/MyOrder";
				getDDInfo(path);
				// The chosen tab gets dd_lxxz and the other two get dd_lx; the edit button is
				// hidden on this tab.
				pendingLayout.setBackgroundResource(R.color.dd_lxxz);
				doingLayout.setBackgroundResource(R.color.dd_lx);
				doneLayout.setBackgroundResource(R.color.dd_lx);
				editLayout.setVisibility(View.GONE);
			}
			if (v.getId() == R.id.bzdd_azz) {
				orderList.clear();
				adapter.notifyDataSetChanged();
				status = "2";
				String path = path()+"api/user/MyOrder";
				getDDInfo(path);
				pendingLayout.setBackgroundResource(R.color.dd_lx);
				doneLayout.setBackgroundResource(R.color.dd_lx);
				doingLayout.setBackgroundResource(R.color.dd_lxxz);
				editLayout.setVisibility(View.GONE);
			}
			if (v.getId() == R.id.bzdd_ywc) {
				orderList.clear();
				adapter.notifyDataSetChanged();
				status = "3";
				String path = path()+"api/user/MyOrder";
				getDDInfo(path);
				pendingLayout.setBackgroundResource(R.color.dd_lx);
				doingLayout.setBackgroundResource(R.color.dd_lx);
				doneLayout.setBackgroundResource(R.color.dd_lxxz);
				// Only the "3" tab shows the edit button.
				editLayout.setVisibility(View.VISIBLE);
			}
			if (v.getId() == R.id.bzdd_bj) {
				// Each press flips editMode and rebinds the rows, which shows or hides each row's
				// delete button.
				if (editMode) {
					editMode = false;
					adapter.notifyDataSetChanged();
				} else {
					editMode = true;
					adapter.notifyDataSetChanged();
				}
			}
			if (v.getId() == R.id.bzdd_ht) {
				BaoZhuangDDActivity.this.finish();
			}
		}

	}

	private class MyListBZ extends BaseAdapter {

		@Override
		public int getCount() {
			return orderList.size();
		}

		@Override
		public Object getItem(int position) {
			return orderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they shift when a row before them is deleted.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled. A new row inflates baozhuangddmb and keeps its views in a
			// ViewHolder tag, a reused row reads them back, and everything below rebinds the
			// holder for the current position.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.baozhuangddmb, null);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.bz_spm);
				holder.addressView = (TextView) convertView
						.findViewById(R.id.bz_dz);
				holder.phoneView = (TextView) convertView
						.findViewById(R.id.bz_zt);
				holder.priceView = (TextView) convertView
						.findViewById(R.id.bz_jg);
				holder.yearView = (TextView) convertView
						.findViewById(R.id.bz_sl);
				holder.photoView = (ImageView) convertView
						.findViewById(R.id.bz_tp);
				holder.deleteLayout = (RelativeLayout) convertView
						.findViewById(R.id.bz_sc);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.nameView.setText("报装人："
					+ orderList.get(position).getDdspmc());
			holder.addressView.setText("报装地址："
					+ orderList.get(position).getDddz());
			holder.phoneView.setText("联系电话："
					+ orderList.get(position).getDdlxdh());
			holder.priceView.setText("单价：￥"
					+ orderList.get(position).getDddj());
			holder.yearView.setText("年限：X" + orderList.get(position).getDdsl());
			// The relative picture path is joined to the base from path(); kong_03 shows while
			// loading and on error.
			String tupian = path() + orderList.get(position).getDdtp();
			ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(
					holder.photoView, R.drawable.kong_03, R.drawable.kong_03);
			imageLoader.get(tupian, imageListener);
			holder.photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The item click listener is set on the whole ListView again on every bind, replacing
			// the last one, and it uses the click's own position. Status "2" opens BZDDAZZActivity
			// and "3" opens BZDDWCActivity, both with the order id and the order's own uid; status
			// "1" opens nothing.
			orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (status.equals("2")) {
						Intent intent = new Intent(BaoZhuangDDActivity.this,
								BZDDAZZActivity.class);
						intent.putExtra("id", orderList.get(position).getDdid());
						intent.putExtra("uid",
								orderList.get(position).getUid());
						startActivity(intent);
					} else if (status.equals("3")) {
						Intent intent = new Intent(BaoZhuangDDActivity.this,
								BZDDWCActivity.class);
						intent.putExtra("id", orderList.get(position).getDdid());
						intent.putExtra("uid",
								orderList.get(position).getUid());
						startActivity(intent);
					}
				}
			});
			if (editMode) {
				holder.deleteLayout.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the delete button's space in the row, so rows
				// keep the same layout in both modes.
				holder.deleteLayout.setVisibility(View.INVISIBLE);
			}
			// The listener is replaced on each bind, so a recycled row deletes the position it now
			// shows, not the one it was first built for.
			holder.deleteLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showInfo(position);
				}
			});

			return convertView;
		}
	}

	static class ViewHolder {
		TextView nameView, addressView, priceView, phoneView, yearView;
		ImageView photoView;
		RelativeLayout deleteLayout;
	}

	/**
	 * Confirming removes the row at position from orderList and refreshes the list, and no request
	 * is sent; the next fetch of that tab rebuilds the list from the reply. Cancelling only closes
	 * the dialog.
	 */
	public void showInfo(final int position) {
		new AlertDialog.Builder(this)
				.setTitle("我的提示")
				.setMessage("确定要删除吗？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								orderList.remove(position);
								adapter.notifyDataSetChanged();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	private void getDDInfo(String path) {
		RequestParams params = new RequestParams();
		try {
			params.put("uid", uid);
			params.put("type", "3");
			params.put("status", status);
		} catch (Exception e) {

		}
		final String zt = status; // 只收仍是当前状态的回复
		client.get(path, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				System.out.println(content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					String success = jsonObject.getString("success");
					// For example, if a request goes out with "1" and the user clicks the "2" tab
					// before the reply, zt is "1" but status is "2", so the late reply is ignored.
					if (success.equals("true") && zt.equals(status)) {
						// The list is cleared again so a reply never adds to rows left by an
						// earlier one. If a key is missing partway through, the exception ends the
						// loop and the orders parsed so far stay listed.
						orderList.clear();
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);
							String ddid = jsonObject2.getString("id");
							// This local uid is the order's own, shadows the field, and is what
							// the row click passes on.
							String uid = jsonObject2.getString("uid");
							String ddtp = jsonObject2.getString("pic");
							JSONObject jsonObject3 = jsonObject2
									.getJSONObject("user");
							String ddspm = jsonObject3.getString("name");
							String dddz = jsonObject3.getString("address")
									+ jsonObject3.getString("address_detail");
							String ddlxd = jsonObject3.getString("mobile");
							String dddj = jsonObject3.getString("service_price");
							String ddsl = jsonObject3.getString("service_time");
							BZDDInfo bzddInfo = new BZDDInfo(ddid, uid, ddtp,
									ddspm, dddz, ddlxd, dddj, ddsl);
							orderList.add(bzddInfo);
						}
					}
				} catch (Exception e) {

				}

				super.onSuccess(statusCode, content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(context, "访问失败", Toast.LENGTH_SHORT).show();
				super.onFailure(error, content);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after success and failure alike, so setAdapter is called after
				// every request, including ignored stale ones, and shows whatever orderList holds;
				// setting the adapter again also rebinds every row.
				orderListView.setAdapter(adapter);
			}

		});
	}
}
