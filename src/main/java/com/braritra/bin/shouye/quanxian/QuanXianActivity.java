/*
 * Lists the admin and the members returned for the uid/id pair from the launching intent. The list
 * is reloaded on every onResume, so changes made in QXFenPeiActivity show up on return. The
 * response handler fills the shared list, and onFinish installs a fresh adapter over it. Tapping a
 * member row opens QXFenPeiActivity with that member's id and this screen's uid.
 */
package com.braritra.bin.shouye.quanxian;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braritra.bin.jiaju.GongJuActivity;
import com.braritra.bin.jiaju.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuanXianActivity extends GongJuActivity {
	RelativeLayout layout;
	AsyncHttpClient client;
	String uid, id;
	TextView textView, textView2;
	ListView listView;
	/**
	 * The response handler and MyApr share this list. It is cleared and refilled on each
	 * successful response.
	 */
	List<QuanXianInfo> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quanxian);
		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");
		id = intent.getStringExtra("id");
		client = new AsyncHttpClient();
		layout = (RelativeLayout) findViewById(R.id.sbcy_ht);
		textView = (TextView) findViewById(R.id.sbcy_admin);
		textView2 = (TextView) findViewById(R.id.sbcy_adzt);
		listView = (ListView) findViewById(R.id.sbcy_list);
		list = new ArrayList<QuanXianInfo>();
		layout.setOnClickListener(new MyClick());

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading in onResume rather than onCreate refreshes the list each time this screen comes
		// back to the front.
		getQuanXian(path()+"api/Index/deviceAuthRule");
	}
	
	public void getQuanXian(String path) {
		RequestParams params = new RequestParams();
		try {
			params.put("uid", uid);
			params.put("id", id);
		} catch (Exception e) {
		}
		client.post(path, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				System.out.println(content);
				// Clearing before parsing means an unsuccessful or malformed response leaves the
				// list empty, not stale. onFailure does not clear it, so a network failure keeps
				// the previous entries.
				list.clear();
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getString("success").equals("true")) {
						String admin = jsonObject.getString("adminNickname");
						String zhuangtai = jsonObject.getString("root_isonline");
						textView.setText(admin);
						// A status of "0" gets the first label and colour; any other value,
						// including an empty one, gets the second. Rows in getView follow the same
						// rule.
						if(zhuangtai.equals("0")){
							textView2.setText("(在线)");
							textView2.setTextColor(Color.parseColor("#3a6cff"));
						}else{
							textView2.setText("(离线)");
							textView2.setTextColor(Color.parseColor("#cdcdcd"));
						}
						
						JSONArray jsonArray = jsonObject.getJSONArray("memberList");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);
							// This local id shadows the field, so the field sent in the next
							// request is unchanged.
							String id = jsonObject2.getString("id");
							String name = jsonObject2.getString("nickname");
							String ztai = jsonObject2.getString("is_online");
							String mmqx = jsonObject2.getString("is_setPwd");
							QuanXianInfo quanXianInfo = new QuanXianInfo(id,
									name, ztai, mmqx);
							list.add(quanXianInfo);
						}
					}

				} catch (Exception e) {
				}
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
				// Because onFinish follows both success and failure, a new adapter is always set,
				// showing whatever the list holds at that point.
				listView.setAdapter(new MyApr());
			}
		});
	}

	private class MyApr extends BaseAdapter {

		public int getCount() {

			return list.size();
		}

		public Object getItem(int position) {

			return list.get(position);
		}

		public long getItemId(int position) {

			// The position doubles as the item id; list entries carry no numeric key of their own.
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse their ViewHolder from the tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.shebeichengyuanmb, null);
				holder.textView = (TextView) convertView.findViewById(R.id.sbcy_cym);
				holder.textView2 = (TextView) convertView.findViewById(R.id.sbcy_cyzt);
				holder.layout = (RelativeLayout) convertView.findViewById(R.id.sbcy_cy);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.textView.setText(list.get(position).getName());
			if(list.get(position).getZhuangtai().equals("0")){
				holder.textView2.setText("(在线)");
				holder.textView2.setTextColor(Color.parseColor("#3a6cff"));
			}else{
				holder.textView2.setText("(离线)");
				holder.textView2.setTextColor(Color.parseColor("#cdcdcd"));
			}
			// The listener is replaced on every bind, so a recycled row always opens the member at
			// its current position.
			holder.layout.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View arg0) {
					Intent intent = new Intent(QuanXianActivity.this, QXFenPeiActivity.class);
					// The member's id becomes the "id" extra that QXFenPeiActivity loads its auth
					// record with.
					intent.putExtra("id", list.get(position).getId());
					intent.putExtra("uid", uid);
					startActivity(intent);
				}
			});
			return convertView;
		}

	}

	/**
	 * Caches a row's views so they need not be looked up again on each bind.
	 */
	static class ViewHolder {
		TextView textView, textView2;
		RelativeLayout layout;

	}

	private class MyClick implements android.view.View.OnClickListener {

		public void onClick(View arg0) {

			// Only the back row is wired to this listener, and it closes the screen.
			if (arg0.getId() == R.id.sbcy_ht) {
				finish();
			}
		}

	}
}
