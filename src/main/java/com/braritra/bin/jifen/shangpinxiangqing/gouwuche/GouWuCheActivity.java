/*
 * Shows the user's cart as fetched from the server and lets the user select rows, change
 * quantities, delete rows and move on to DuiHuanActivity with the selected cart ids. Each onResume
 * posts uid to the carList endpoint, and that request's onFinish resets the per-position maps
 * through initData and installs a fresh MyApr adapter. Row selection and counts live in the two
 * static maps keyed by list position, while dhjf holds the running total shown in textView. A
 * quantity change is sent to shopCarChange, and its success clears local state and reloads the
 * whole cart. A delete is posted to delCarList while the row is removed locally at once.
 */
package com.braritra.bin.jifen.shangpinxiangqing.gouwuche;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.Volley;
import com.braritra.bin.jiaju.GongJuActivity;
import com.braritra.bin.jiaju.R;
import com.braritra.bin.jifen.shangpinxiangqing.gouwuche.duihuan.DuiHuanActivity;
import com.braritra.bin.shouye.BitmapCache;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GouWuCheActivity extends GongJuActivity {
	RelativeLayout layout;
	RelativeLayout editLayout;
	RelativeLayout exchangeLayout;
	CheckBox checkBox;
	ListView listView;
	TextView textView;

	RequestQueue queue;
	ImageLoader imageLoader;
	AsyncHttpClient client;

	String uid;
	/**
	 * jifen comes from the intent and is compared with dhjf on exchange; heji holds the server's
	 * totalPrice string and is lowered when a row is deleted.
	 */
	String jifen;
	String heji;
	/**
	 * Running total shown in textView; it is set to 0 on pause, on delete and after every quantity
	 * change, and changed by row toggles and the plus and minus buttons.
	 */
	int dhjf = 0;
	/**
	 * Scratch count shared by the plus and minus handlers, read back from map before each change.
	 */
	int num;
	/**
	 * Comma-joined cart ids of selected rows, built on the exchange click; for example, selected
	 * rows with ids 5 and 9 give "5,9".
	 */
	String carId;

	/**
	 * When true, getView shows each row's delete layout; the gwc_bj view flips it.
	 */
	boolean editMode = false;

	List<GouWuCheInfo> list;
	MyApr myApr;

	// item count per list position
	private static HashMap<Integer, String> map;
	// selection state per list position
	private static HashMap<Integer, Boolean> isSelected;

	public static HashMap<Integer, String> getMap() {
		return map;
	}

	public static void setMap(HashMap<Integer, String> map) {
		GouWuCheActivity.map = map;
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		GouWuCheActivity.isSelected = isSelected;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gouwuche);
		layout = (RelativeLayout) findViewById(R.id.gwc_ht);
		editLayout = (RelativeLayout) findViewById(R.id.gwc_bj);
		exchangeLayout = (RelativeLayout) findViewById(R.id.gwc_dh);
		textView = (TextView) findViewById(R.id.gwc_zj);
		checkBox = (CheckBox) findViewById(R.id.gwc_qx);
		listView = (ListView) findViewById(R.id.gwc_list);
		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");
		jifen = intent.getStringExtra("jifen");

		client = new AsyncHttpClient();

		queue = Volley.newRequestQueue(context);
		imageLoader = new ImageLoader(queue, new BitmapCache(context));
		list = new ArrayList<GouWuCheInfo>();
		// Both maps are recreated here but only filled once the cart loads and initData runs.
		isSelected = new HashMap<Integer, Boolean>();
		map = new HashMap<Integer, String>();
		// The three top-bar views share MyClick(0); onClick branches on the view id, so position
		// is unused for them.
		layout.setOnClickListener(new MyClick(0));
		editLayout.setOnClickListener(new MyClick(0));
		exchangeLayout.setOnClickListener(new MyClick(0));

		// Checking marks every unselected row and sets dhjf to the whole server total in heji;
		// unchecking clears every row and sets dhjf to 0. The total and the adapter are updated
		// only inside the loop, so when no row changes state, dhjf stays as it was.
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					for (int i = 0; i < list.size(); i++) {
						if (!(isSelected.get(i))) {
							isSelected.put(i, true);
							setIsSelected(isSelected);
							dhjf = Integer.valueOf(heji);
							textView.setText(dhjf + "积分");
							myApr.notifyDataSetChanged();
						}
					}
				} else {
					for (int i = 0; i < list.size(); i++) {
						if ((isSelected.get(i))) {
							isSelected.put(i, false);
							setIsSelected(isSelected);
							dhjf = 0;
							textView.setText(dhjf + "积分");
							myApr.notifyDataSetChanged();
						}
					}
				}
			}
		});
	}

	/**
	 * Marks every row unselected with count "0"; getView then overwrites each count with the
	 * server quantity as that row is drawn.
	 */
	private void initData() {
		for (int i = 0; i < list.size(); i++) {

			isSelected.put(i, false);
			setIsSelected(isSelected);
			map.put(i, "0");
			setMap(map);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so coming back from the exchange screen shows the server's
		// current cart.
		getGouWuChe(path()+"api/Index/carList");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing carId here means the next exchange click rebuilds the id list from scratch.
		list.clear();
		carId = null;
		dhjf = 0;
		textView.setText(dhjf + "积分");
	}

	private class MyClick implements OnClickListener {
		int position;

		public MyClick(int position) {
			this.position = position;
		}

		public void onClick(View v) {
			// Separate ifs rather than else-if; each view id matches one branch at most.
			if (v.getId() == R.id.gwc_ht) {
				finish();
			}
			if (v.getId() == R.id.gwc_bj) {
				if (editMode) {
					editMode = false;
					if (myApr != null) myApr.notifyDataSetChanged();
				} else {
					editMode = true;
					if (myApr != null) myApr.notifyDataSetChanged();
				}
			}
			if (v.getId() == R.id.gwc_dh) {
				if (list.size() != 0) {
					for (int i = 0; i < list.size(); i++) {
						if (isSelected.get(i)) {
							// The first selected id starts the string and later ones are appended
							// after a comma.
							if (carId == null) {
								carId = list.get(i).getGwcid();
							} else {
								carId = carId + "," + list.get(i).getGwcid();
							}
						}
					}

					// The exchange goes ahead only when jifen is at least dhjf and at least one
					// row is selected, because carId stays null otherwise.
					if (Integer.valueOf(jifen) >= dhjf && carId != null) {
						Intent intent = new Intent(GouWuCheActivity.this,
								DuiHuanActivity.class);
						intent.putExtra("uid", uid);
						intent.putExtra("carId", carId);
						startActivity(intent);

					} else {
						msg("您的积分不够或您没有选择商品");
						// Cleared so the next attempt does not append to ids from this click.
						carId = null;
					}
				} else {
					msg("您的购物车里面没有商品");
				}
			}
			if (v.getId() == R.id.gwc_dx) {
				// Flips the row's stored state and moves dhjf by the row's spzj; for example, dhjf
				// 0 with spzj "30" becomes 30 when checked and 0 again when unchecked.
				if ((isSelected.get(position))) {
					isSelected.put(position, false);
					setIsSelected(isSelected);
					dhjf = dhjf
							- Integer.valueOf(list.get(position).getSpzj());
					textView.setText(dhjf + "积分");
				} else {
					isSelected.put(position, true);
					setIsSelected(isSelected);
					dhjf = dhjf
							+ Integer.valueOf(list.get(position).getSpzj());
					textView.setText(dhjf + "积分");
				}
			}
			if (v.getId() == R.id.gwc_sc) {
				showInfo(position);
			}
		}

	}

	/**
	 * 显示消息对话框
	 */

	public void showInfo(final int position) {
		// On confirm, sends the delete, subtracts the row's spzj from heji (for example "100"
		// minus "30" gives "70"), removes the row locally and resets the selection total.
		new AlertDialog.Builder(this).setTitle("我的提示").setMessage("确定要删除吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setGouWuChe(path()+"api/Index/delCarList",
								list.get(position).getGwcid());
						heji = String.valueOf(Integer.valueOf(heji) - Integer.valueOf(list.get(position).getSpzj()));
						list.remove(position);
						// Removing a row shifts later positions down, so both maps are rebuilt
						// from the new list size instead of keeping keys for the old positions.
						initData();
						dhjf = 0;
						textView.setText(dhjf + "积分");
						myApr.notifyDataSetChanged();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	/**
	 * Posts the cart id and uid; the response only decides whether a message is shown, since
	 * showInfo has already updated the list locally.
	 */
	private void setGouWuChe(String path, String id) {
		RequestParams params = new RequestParams();
		try {
			params.put("id", id);
			params.put("uid", uid);
		} catch (Exception e) {
		}
		client.post(path, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, String arg1) {
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					String success = jsonObject.getString("success");

					if (success.equals("true")) {
						msg("删除成功");
					}

				} catch (Exception e) {
				}

				super.onSuccess(arg0, arg1);
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				Toast.makeText(context, "访问失败", Toast.LENGTH_SHORT).show();
				super.onFailure(arg0, arg1);
			}

		});
	}

	/**
	 * Posts uid and rebuilds list from the response's data array; the adapter is swapped in
	 * onFinish.
	 */
	private void getGouWuChe(String path) {
		RequestParams params = new RequestParams();
		try {
			params.put("uid", uid);
		} catch (Exception e) {
		}
		client.post(path, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, String arg1) {
				System.out.println(arg1);
				// Cleared before parsing so repeated loads do not duplicate rows.
				list.clear();
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					String success = jsonObject.getString("success");
					// totalPrice is read before success is checked, so heji is updated whenever
					// the field is present.
					heji = jsonObject.getString("totalPrice");

					if (success.equals("true")) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);
							String gwcid = jsonObject2.getString("id");

							String spid = jsonObject2.getString("good_id");
							String spname = jsonObject2.getString("good_name");
							String sptp = jsonObject2.getString("pic");
							String spjf = jsonObject2.getString("score");
							String spsl = jsonObject2.getString("good_num");
							String spdj = jsonObject2
									.getString("single_price");
							String spzj = jsonObject2.getString("total_price");

							GouWuCheInfo cheInfo = new GouWuCheInfo(gwcid,
									spid, spname, sptp, spjf, spsl, spdj, spzj);
							list.add(cheInfo);
						}
					}

				} catch (Exception e) {
					// A parse error leaves list holding whatever rows were added before it.
					msg("访问失败");
				}

				super.onSuccess(arg0, arg1);
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				Toast.makeText(context, "访问失败", Toast.LENGTH_SHORT).show();
				super.onFailure(arg0, arg1);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				initData();
				myApr = new MyApr();
				listView.setAdapter(myApr);
			}

		});
	}

	/**
	 * Reads list, isSelected, map and editMode straight from the activity; getCount follows
	 * list.size().
	 */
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (list.size() != 0) {
				final ViewHolder viewHolder;

				// Inflates a row only when no recycled view is passed in, and caches its child
				// views in the tag for reuse.
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(context).inflate(
							R.layout.gwcmb, null);
					viewHolder.selectBox = (CheckBox) convertView
							.findViewById(R.id.gwc_dx);
					viewHolder.nameView = (TextView) convertView
							.findViewById(R.id.gwc_spm);
					viewHolder.priceView = (TextView) convertView
							.findViewById(R.id.gwc_jg);
					viewHolder.countView = (TextView) convertView
							.findViewById(R.id.gwc_sl);
					viewHolder.imageView = (ImageView) convertView
							.findViewById(R.id.gwc_tp);
					viewHolder.addView = (ImageView) convertView
							.findViewById(R.id.gwc_jia);
					viewHolder.minusView = (ImageView) convertView
							.findViewById(R.id.gwc_jian);
					viewHolder.deleteLayout = (RelativeLayout) convertView
							.findViewById(R.id.gwc_sc);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				viewHolder.nameView.setText(list.get(position).getSpname());
				viewHolder.priceView.setText(list.get(position).getSpdj()
						+ "积分");
				viewHolder.countView.setText(list.get(position).getSpsl());
				// Stores the displayed server quantity so that plus and minus start from the count
				// the user sees.
				map.put(position, viewHolder.countView.getText().toString());
				ImageListener imageListener = ImageLoader.getImageListener(
						viewHolder.imageView, R.drawable.kong_03,
						R.drawable.kong_03);
				// The image URL is path() followed by the item's pic value; kong_03 is used both
				// while loading and on error.
				imageLoader.get(path() + list.get(position).getSptp(),
						imageListener);
				viewHolder.imageView.setScaleType(ScaleType.CENTER_CROP);
				if (editMode) {
					viewHolder.deleteLayout.setVisibility(View.VISIBLE);
				} else {
					viewHolder.deleteLayout.setVisibility(View.INVISIBLE);
				}
				// setChecked does not fire click listeners, so restoring the box's state here
				// leaves dhjf untouched.
				viewHolder.selectBox.setChecked(isSelected.get(position));
				// New listeners are attached on every call so a recycled row acts on its current
				// position.
				viewHolder.selectBox.setOnClickListener(new MyClick(position));
				viewHolder.deleteLayout.setOnClickListener(new MyClick(position));
				viewHolder.addView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Adds the unit price to dhjf when the row is selected, raises the count
						// by one (for example "2" to "3") and sends it. The reload that follows a
						// successful change sets dhjf back to 0.
						num = Integer.valueOf(map.get(position));
						if (isSelected.get(position)) {
							dhjf = dhjf + Integer.valueOf(list.get(position).getSpdj());
						}
						num++;
						map.put(position, String.valueOf(num));
						setMap(map);
						viewHolder.countView.setText("" + num);
						getSPShuLiang(path()+"api/index/shopCarChange",
								list.get(position).getGwcid(), map.get(position));
					}
				});

				viewHolder.minusView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only counts above 1 are lowered and sent; at exactly 1 the delete dialog
						// opens instead, and a count of 0 does nothing.
						num = Integer.valueOf(map.get(position));
						if (num > 1) {
							if (isSelected.get(position)) {
								dhjf = dhjf - Integer.valueOf(list.get(position).getSpdj());
							}
							num--;
							map.put(position, String.valueOf(num));
							setMap(map);
							viewHolder.countView.setText("" + num);
							getSPShuLiang(path()+"api/index/shopCarChange",
									list.get(position).getGwcid(), map.get(position));
						} else if (num == 1) {
							// decreasing below one asks to delete the item
							showInfo(position);
						}

					}
				});
			}
			return convertView;
		}
	}

	class ViewHolder {
		CheckBox selectBox;
		TextView nameView;
		TextView priceView;
		TextView countView;
		ImageView imageView;
		ImageView addView;
		ImageView minusView;
		RelativeLayout deleteLayout;

	}

	/**
	 * Sends the cart id, uid and new count by GET. On success it clears the list, carId and dhjf
	 * and reloads the cart, so local count edits are replaced by server values.
	 */
	private void getSPShuLiang(String path, String id, String num) {
		RequestParams params = new RequestParams();
		try {
			params.put("id", id);
			params.put("uid", uid);
			params.put("num", num);
		} catch (Exception e) {
		}
		client.get(path, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, String arg1) {
				System.out.println(arg1);
				// reload the cart after the quantity change
				list.clear();
				carId = null;
				dhjf = 0;
				textView.setText(dhjf + "积分");
				getGouWuChe(path()+"api/Index/carList");
				super.onSuccess(arg0, arg1);
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				Toast.makeText(context, "访问失败", Toast.LENGTH_SHORT).show();
				super.onFailure(arg0, arg1);
			}

		});
	}
}
