/*
 * Loads the user's points history once when the screen opens and lists each entry with a label, a
 * signed amount and a formatted time. getJiFenJL posts the uid, parses the reply's data array into
 * JiFenInfo objects in the shared list and, once the request finishes, attaches a new adapter.
 * When the server reports no success, a message is read from the reply's redirect object, decoded
 * and shown to the user. The back area closes the screen.
 */
package com.braritra.bin.geren.jifenjilu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class JiFenJLActivity extends GongJuActivity
{
	RelativeLayout layout;
	ListView listView;
	String uid;
	AsyncHttpClient client;
	List<JiFenInfo> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jifenjilu);
		layout=(RelativeLayout) findViewById(R.id.jfjilu_ht);
		listView=(ListView) findViewById(R.id.jfjl_list);
		
		uid=getIntent().getStringExtra("uid");
		client=new AsyncHttpClient();
		list=new ArrayList<JiFenInfo>();
		// The request runs only here, so the list is filled once per screen and never refreshed.
		getJiFenJL(path()+"api/User/scoreLog");
		
		layout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		
	}
	
	private void getJiFenJL(String path)
	{
		RequestParams params=new RequestParams();
		try 
		{
			params.put("uid", uid);
		} catch (Exception e) {}
		// Unlike the order list, this request is a POST and carries only the uid.
		client.post(path, params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int arg0, String arg1) 
			{
				System.out.println(arg1);
				try 
				{
					JiFenInfo fenInfo;
					JSONObject jsonObject=new JSONObject(arg1);
					if (jsonObject.getString("success").equals("true")) 
					{
						JSONArray jsonArray=jsonObject.getJSONArray("data");
						for(int i=0;i<jsonArray.length();i++)
						{
							JSONObject jsonObject2=jsonArray.getJSONObject(i);
							String type=jsonObject2.getString("type");
							String value=jsonObject2.getString("value");
							String time=jsonObject2.getString("create_time");
							fenInfo=new JiFenInfo(type, value, time);
							// Entries are appended without clearing first; the single request per
							// screen keeps this from repeating rows.
							list.add(fenInfo);
						}
					}
					else 
					{
						// On failure the reply holds the message under redirect.msg; decodeUnicode
						// converts it before msg shows it.
						String unicode=jsonObject.getJSONObject("redirect").getString("msg");
						msg(decodeUnicode(unicode));
					}
				} 
				catch (Exception e) {}
				super.onSuccess(arg0, arg1);
			}
			
			@Override
			public void onFailure(Throwable arg0, String arg1)
			{
				msg("访问失败");
				super.onFailure(arg0, arg1);
			}
			
			@Override
			public void onFinish() 
			{
				super.onFinish();
				// Set in onFinish so the list appears after success or failure; a failed or empty
				// reply leaves zero rows.
				listView.setAdapter(new MyApr());
			}
		});
	}
	
	private class MyApr extends BaseAdapter
	{
		
		@Override
		public int getCount() 
		{
			return list.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;
			if (convertView==null) 
			{
				holder=new ViewHolder();
				convertView=LayoutInflater.from(getApplicationContext()).inflate(R.layout.jifenjilumb, null);
				holder.textView=(TextView) convertView.findViewById(R.id.jfjl_yy);
				holder.textView2=(TextView) convertView.findViewById(R.id.jfjl_sj);
				holder.textView3=(TextView) convertView.findViewById(R.id.jfjl_jf);
				convertView.setTag(holder);
			} 
			else 
			{
				holder=(ViewHolder) convertView.getTag();
			}
			// Type codes "1" to "5" each choose a fixed label; for example, an entry with type "2"
			// and value "50" shows the recharge label and "+50".
			if (list.get(position).getType().equals("1")) 
			{
				holder.textView.setText("邀请好友奖励");
				holder.textView3.setText("+"+list.get(position).getValue());
			}
			else if (list.get(position).getType().equals("2")) 
			{
				holder.textView.setText("充值");
				holder.textView3.setText("+"+list.get(position).getValue());
			}
			else if (list.get(position).getType().equals("3")) 
			{
				holder.textView.setText("报装下单奖励");
				holder.textView3.setText("+"+list.get(position).getValue());
			}
			else if (list.get(position).getType().equals("4")) 
			{
				// Only type "4", the exchange spending entry, shows the value without a leading
				// "+".
				holder.textView.setText("兑换消费");
				holder.textView3.setText(list.get(position).getValue());
			}
			else if (list.get(position).getType().equals("5")) 
			{
				holder.textView.setText("微信分享奖励");
				holder.textView3.setText("+"+list.get(position).getValue());
			}
			// The raw create_time string is passed through times() for display.
			holder.textView2.setText(times(list.get(position).getTime()));
			return convertView;
		}

	}
	
	static class ViewHolder
	{
		TextView textView;
		TextView textView2;
		TextView textView3;
	}
}
