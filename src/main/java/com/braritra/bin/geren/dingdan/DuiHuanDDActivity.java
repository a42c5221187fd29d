/*
 * Lists the user's points-exchange orders under two tabs: the dhdd_psz row sets status "2" and the
 * dhdd_ywc row sets "3". A tab click clears list, sets status and calls getDDInfo, whose reply
 * refills list only if status is unchanged; onFinish re-attaches the adapter so the ListView
 * redraws. MyApr draws the rows, opens DHDDPSActivity for a tapped row only while status is "2",
 * and shows each row's delete area when editMode is on. The edit row is visible only on the "3"
 * tab.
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

/*
 * 兑换订单
 */
public class DuiHuanDDActivity extends GongJuActivity {
	RelativeLayout layout, layout2, layout3, layout4; // 回退,配送中.已完成，编辑
	String uid;
	boolean editMode = false; // 编辑模式
	ListView listView;
	MyApr myApr;
	List<DHDDInfo> list;
	/**
	 * Every list request sends this value, and both the reply check and the row click read it; it
	 * starts at "2", matching the first tab.
	 */
	String status = "2";
	// editMode false正常模式//true编辑模式

	RequestQueue queue;
	ImageLoader imageLoader;
	AsyncHttpClient client;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.duihuandd);

		layout = (RelativeLayout) findViewById(R.id.dhdd_ht);
		layout2 = (RelativeLayout) findViewById(R.id.dhdd_psz);
		layout3 = (RelativeLayout) findViewById(R.id.dhdd_ywc);
		layout4 = (RelativeLayout) findViewById(R.id.dhdd_bj);
		
		listView = (ListView) findViewById(R.id.dhdd_list);

		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");

		client = new AsyncHttpClient();
		queue = Volley.newRequestQueue(DuiHuanDDActivity.this);
		imageLoader = new ImageLoader(queue, new BitmapCache(
				DuiHuanDDActivity.this));
		list = new ArrayList<DHDDInfo>();
		myApr = new MyApr();
		// The first load uses the initial status "2".
		getDDInfo(path()+"api/user/MyOrder");

		layout.setOnClickListener(new MyClick());
		layout2.setOnClickListener(new MyClick());
		layout3.setOnClickListener(new MyClick());
		layout4.setOnClickListener(new MyClick());
	}

	private class MyClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.dhdd_psz) {
				// The old rows are cleared and the adapter notified before the request, so the
				// previous tab's rows vanish at once instead of waiting for the reply.
				list.clear();
				myApr.notifyDataSetChanged();
				status = "2";
				getDDInfo(path()+"api/user/MyOrder");
				layout2.setBackgroundResource(R.color.dd_lxxz);
				layout3.setBackgroundResource(R.color.dd_lx);
				// The edit row hides on this tab and shows on the other; editMode keeps its value
				// across tab switches.
				layout4.setVisibility(View.GONE);
			}
			if (v.getId() == R.id.dhdd_ywc) {
				list.clear();
				myApr.notifyDataSetChanged();
				status = "3";
				getDDInfo(path()+"api/user/MyOrder");
				layout2.setBackgroundResource(R.color.dd_lx);
				layout3.setBackgroundResource(R.color.dd_lxxz);
				layout4.setVisibility(View.VISIBLE);
			}
			if (v.getId() == R.id.dhdd_bj) {
				// notifyDataSetChanged reruns getView, which shows or hides each row's delete area
				// for the new editMode.
				if (editMode == true) {
					editMode = false;
					myApr.notifyDataSetChanged();
				} else {
					editMode = true;
					myApr.notifyDataSetChanged();
				}
			}
			if (v.getId() == R.id.dhdd_ht) {
				finish();
			}
		}
	}

	private void getDDInfo(String path) {
		RequestParams params = new RequestParams();
		try {
			params.put("uid", uid);
			params.put("type", "2");
			params.put("status", status);
		} catch (Exception e) {
		}
		final String zt = status; // 只收仍是当前状态的回复

		client.get(path, params, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, String responseString) {
				System.out.println(responseString);
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					// Example: tapping dhdd_ywc while a "2" request is pending sets status to "3";
					// when the "2" reply arrives, zt "2" does not equal "3", so it is ignored.
					if (jsonObject.getString("success").equals("true") && zt.equals(status)) {
						// The list is cleared again here because two replies for the same status
						// can both pass the check, and the later one then replaces the rows rather
						// than appending to them.
						list.clear();
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);

							String id = jsonObject2.getString("id");
							String uid = jsonObject2.getString("uid");
							String spm = jsonObject2.getString("shop_name");
							String spdj = jsonObject2.getString("price");
							String spsl = jsonObject2.getString("num");
							String dhsj = jsonObject2.getString("createtime");
							String sptp = jsonObject2.getString("shop_pic");

							DHDDInfo dhddInfo = new DHDDInfo(id, uid, spm, spdj, spsl, dhsj, sptp);
							list.add(dhddInfo);
						}
					}
				} catch (Exception e) {
				}
				super.onSuccess(statusCode, responseString);
			}

			public void onFailure(Throwable error, String content) {
				Toast.makeText(DuiHuanDDActivity.this.context, "访问失败",
						Toast.LENGTH_SHORT).show();
				super.onFailure(error, content);
			}

			// onFinish runs for every outcome, including ignored and failed replies; re-setting
			// the adapter makes the ListView read getCount and redraw from list.
			public void onFinish() {
				super.onFinish();
				listView.setAdapter(myApr);
			}
		});
	}

	/**
	 * After confirmation this removes the row from the in-memory list only; no request is sent.
	 * position is the value captured when the row was drawn.
	 */
	public void showInfo(final int position) {
		new AlertDialog.Builder(DuiHuanDDActivity.this)
				.setTitle("我的提示").setMessage("确定要删除吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						list.remove(position);
						myApr.notifyDataSetChanged();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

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

		/**
		 * position is final so that the delete listener below can capture it.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.duihuanmb, null);
				holder = new ViewHolder();

				holder.textView = (TextView) convertView
						.findViewById(R.id.dh_spm);
				holder.textView2 = (TextView) convertView
						.findViewById(R.id.dh_zt);
				holder.textView3 = (TextView) convertView
						.findViewById(R.id.dh_jg);
				holder.textView4 = (TextView) convertView
						.findViewById(R.id.dh_sl);
				
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.dh_tp);

				holder.layout = (RelativeLayout) convertView
						.findViewById(R.id.dh_sc);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textView.setText("商品名称：" + list.get(position).getSpm());
			holder.textView2.setText("兑换时间：" +
					times(list.get(position).getDhsj()));
			holder.textView3.setText("积分：" + list.get(position).getSpdj());
			holder.textView4.setText("数量：x" + list.get(position).getSpsl());

			ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(
					holder.imageView, R.drawable.kong_03, R.drawable.kong_03);
			imageLoader.get(GongJuActivity.path() + list.get(position).getSptp(),
					imageListener);
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// The item click listener is set on the whole ListView from inside getView, so each
			// drawn row replaces it. The handler uses its own position argument and passes that
			// row's id and uid to the detail screen.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (status.equals("2")) {
						Intent intent = new Intent(DuiHuanDDActivity.this,
								DHDDPSActivity.class);
						intent.putExtra("id", list.get(position).getId());
						intent.putExtra("uid", list.get(position).getUid());
						startActivity(intent);
					}
				}
			});

			if (editMode == true) {
				holder.layout.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE, unlike GONE, keeps the delete area's space, so row layout does not
				// shift when editMode changes.
				holder.layout.setVisibility(View.INVISIBLE);
			}
			// This is rebound on every getView because a recycled row may now show a different
			// position.
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showInfo(position);
				}
			});

			return convertView;
		}
	}

	/**
	 * Caches one row's child views; layout is the area whose click opens the delete confirmation.
	 */
	static class ViewHolder {
		TextView textView, textView2, textView3, textView4;
		ImageView imageView;
		RelativeLayout layout;
	}
}
