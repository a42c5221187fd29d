/*
 * Shows the devices linked to the user whose id arrives in the "uid" extra. Each resume posts that
 * uid to path()+"api/User/userCenterSet", turns the "data" array of the JSON reply into
 * SheBeiInfos entries in the shared list, and on finish attaches a fresh adapter over that list.
 * Rows load their picture through a Volley ImageLoader and show name and e_id. Tapping a row opens
 * SheXiangJActivity with the uid and that device's e_id and e_pwd, and the back layout closes the
 * screen.
 */
package com.braritra.bin.geren.shebeishizhi;

import android.annotation.SuppressLint;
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

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.braritra.bin.geren.shebeishizhi.shexiangji.SheXiangJActivity;
import com.braritra.bin.jiaju.GongJuActivity;
import com.braritra.bin.jiaju.R;
import com.braritra.bin.jiaju.RoundImageView;
import com.braritra.bin.shouye.BitmapCache;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class SheBeiSZActivity extends GongJuActivity {
	
	ListView listView;
	RelativeLayout layout;
	List<SheBeiInfos> list;
	AsyncHttpClient client;
	RequestQueue queue;
	ImageLoader imageLoader;
	String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shebeishezhi);
		
		uid = getIntent().getStringExtra("uid");
		client = new AsyncHttpClient();
		queue = Volley.newRequestQueue(this);
		// One ImageLoader serves every row, so pictures already fetched come from the BitmapCache
		// built on the inherited context instead of a new request.
		imageLoader = new ImageLoader(queue, new BitmapCache(context));
		//listview
		listView = (ListView) findViewById(R.id.sbsz_list);
		layout = (RelativeLayout) findViewById(R.id.sbsz_ht);
		
		// Created once and shared by the response handler, which refills it, and by MyApr, which
		// reads it.
		list = new ArrayList<SheBeiInfos>();
		
		layout.setOnClickListener(new MyClick());
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate reloads the list every time the screen comes back
		// to the foreground, for example after SheXiangJActivity closes.
		getSBInfo(path()+"api/User/userCenterSet");
	}

	//返回页面
	private class MyClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sbsz_ht:
				finish();
				break;
			default:
				break;
			}
		}
		
	}
	
	private void getSBInfo(String path)
	{
		RequestParams params = new RequestParams();
		try {
			params.put("uid", uid);
		} catch (Exception e) {}
		client.post(path, params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, String content) {
				// Cleared first so repeated resumes do not stack duplicate rows; if parsing throws
				// midway, rows already added stay and the rest are dropped.
				list.clear();
				try {
					JSONObject jsonObject = new JSONObject(content);
					String success = jsonObject.getString("success");
					// "success" is compared as text, so any value but "true" leaves the list
					// empty.
					if (success.equals("true")) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);
							// getString throws on a missing key, which ends the loop in the catch
							// below and keeps only earlier entries.
							String id = jsonObject2.getString("id");
							String e_name = jsonObject2.getString("e_name");
							String e_id = jsonObject2.getString("e_id");
							String e_pwd = jsonObject2.getString("e_pwd");
							String pic = jsonObject2.getString("pic");
							SheBeiInfos beiInfo = new SheBeiInfos(id, e_name, e_id, e_pwd, pic);
							list.add(beiInfo);
						}
					}
				} catch (Exception e) {}
				super.onSuccess(statusCode, content);
			}
			@Override
			public void onFailure(Throwable error, String content) {
				msg("访问失败");
				super.onFailure(error, content);
			}
			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after either success or failure; after a failure the list still
				// holds what the last successful reply left.
				listView.setAdapter(new MyApr());
			}
		});
	}
	
	private class MyApr extends BaseAdapter
	{

		@Override
		public int getCount() {
			return 	list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			HoleView holeView;
			if (convertView == null) {
				holeView = new HoleView();
				LayoutInflater flater = LayoutInflater.from(getApplicationContext());
				convertView = flater.inflate(R.layout.sbszmb, null);
				holeView.imageView = (RoundImageView) convertView.findViewById(R.id.sbsz_tp);
				holeView.textView = (TextView) convertView.findViewById(R.id.sbsz_sbmc);
				holeView.textView2 = (TextView) convertView.findViewById(R.id.sbsz_xlh);
				holeView.layout = (RelativeLayout) convertView.findViewById(R.id.sbsz_xyb);
				convertView.setTag(holeView);
			}else {
				holeView = (HoleView) convertView.getTag();
			}
			// kong_03 is shown while the picture loads and if loading fails.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(holeView.imageView,
					R.drawable.kong_03, R.drawable.kong_03);
			// The picture URL is the server base from path() with the entry's pic appended.
			imageLoader.get(path()+list.get(position).getPic(), listener);
			holeView.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holeView.textView.setText(list.get(position).getE_name());
			holeView.textView2.setText(list.get(position).getE_id());
			// The listener is replaced on every bind, so a reused row always opens the device now
			// at its position.
			holeView.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SheBeiSZActivity.this, SheXiangJActivity.class);
					intent.putExtra("uid", uid);
					intent.putExtra("id", list.get(position).getE_id());
					intent.putExtra("pwd", list.get(position).getE_pwd());
					startActivity(intent);
				}
			});
			return convertView;
		}
		
	}
	
	/**
	 * Holds a row's child views in the row's tag so reused rows skip findViewById.
	 */
	static final class HoleView
	{
		RoundImageView imageView;
		TextView textView;
		TextView textView2;
		RelativeLayout layout;
	}

}
