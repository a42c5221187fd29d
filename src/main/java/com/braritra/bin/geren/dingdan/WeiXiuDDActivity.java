/*
 * Shows the user's repair orders split into three status tabs and lets the user open an order's
 * detail screen or remove a row from the list. Each tab tap stores its code in status, empties the
 * list and calls getDDInfo, which fetches orders for that status and refills the shared list.
 * getView reads the same status and editMode fields to decide where a row tap leads and whether
 * its delete area shows. The edit toggle appears only on the third tab, and showInfo confirms a
 * delete before removing the row.
 */
package com.braritra.bin.geren.dingdan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.bin.jiaju.GongJuActivity;
import com.braritra.bin.jiaju.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeiXiuDDActivity extends GongJuActivity
{
	/**
	 * layout is the back area, layout2 to layout4 are the tabs for status 1, 2 and 3, and layout5
	 * is the edit toggle.
	 */
	RelativeLayout layout;
	RelativeLayout layout2;
	RelativeLayout layout3;
	RelativeLayout layout4;
	RelativeLayout layout5;
	List<WXDDInfo> list;
	ListView listView;
	/**
	 * Sent to the server as the order filter and read by getView to choose the detail screen; it
	 * starts at "1" to match the first load.
	 */
	String status="1";
	String uid;
	/**
	 * When true, every row shows its delete area; getView applies this on each redraw.
	 */
	boolean editMode=false;
	MyApr myApr;
	AsyncHttpClient client;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weixiudd);
		layout=(RelativeLayout) findViewById(R.id.wxdd_ht);
		layout2=(RelativeLayout) findViewById(R.id.wxdd_shz);
		layout3=(RelativeLayout) findViewById(R.id.wxdd_wxz);
		layout4=(RelativeLayout) findViewById(R.id.wxdd_ywc);
		layout5=(RelativeLayout) findViewById(R.id.wxdd_bj);
		listView=(ListView) findViewById(R.id.wxdd_list);
		
		uid=getIntent().getStringExtra("uid");

		list = new ArrayList<WXDDInfo>();
		myApr=new MyApr();
		client=new AsyncHttpClient();
		// The first load uses the initial status "1", so the first tab's orders appear without a
		// tap.
		getDDInfo(path()+"api/user/MyOrder");
		
		layout.setOnClickListener(new MyClick());
		layout2.setOnClickListener(new MyClick());
		layout3.setOnClickListener(new MyClick());
		layout4.setOnClickListener(new MyClick());
		layout5.setOnClickListener(new MyClick());
	}
	
	private class MyClick implements OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			if(v.getId()==R.id.wxdd_shz)
			{
				// Emptying the list and redrawing before the request clears the previous tab's
				// rows at once; the reply refills this same list.
				list.clear();
				myApr.notifyDataSetChanged();
				status="1";
				getDDInfo(path()+"api/user/MyOrder");
				layout2.setBackgroundResource(R.color.dd_lxxz);
				layout3.setBackgroundResource(R.color.dd_lx);
				layout4.setBackgroundResource(R.color.dd_lx);
				layout5.setVisibility(View.GONE);
			}
			if (v.getId()==R.id.wxdd_wxz) 
			{
				list.clear();
				myApr.notifyDataSetChanged();
				status="2";
				getDDInfo(path()+"api/user/MyOrder");
				layout2.setBackgroundResource(R.color.dd_lx);
				layout4.setBackgroundResource(R.color.dd_lx);
				layout3.setBackgroundResource(R.color.dd_lxxz);
				layout5.setVisibility(View.GONE);
			}
			if (v.getId()==R.id.wxdd_ywc) 
			{
				list.clear();
				myApr.notifyDataSetChanged();
				status="3";
				getDDInfo(path()+"api/user/MyOrder");
				layout2.setBackgroundResource(R.color.dd_lx);
				layout3.setBackgroundResource(R.color.dd_lx);
				layout4.setBackgroundResource(R.color.dd_lxxz);
				// The edit toggle is shown only on this tab; the other two tabs hide it.
				layout5.setVisibility(View.VISIBLE);
			}
			if(v.getId()==R.id.wxdd_bj)
			{
				// Flipping the flag and notifying makes getView rerun for visible rows, which
				// shows or hides each delete area.
				if (editMode) 
				{
					editMode=false;
					myApr.notifyDataSetChanged();
				}
				else 
				{
					editMode=true;
					myApr.notifyDataSetChanged();
				}
			}
			if (v.getId()==R.id.wxdd_ht) {
				finish();
			}
		}
		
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
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView==null) 
			{
				holder=new ViewHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.weixiuddmb, null);
				holder.textView=(TextView) convertView.findViewById(R.id.wxdd_lx);
				holder.textView2=(TextView) convertView.findViewById(R.id.wxdd_sj);
				holder.layout=(RelativeLayout) convertView.findViewById(R.id.wx_sc);
				holder.layout2=(RelativeLayout) convertView.findViewById(R.id.wxdd);
				convertView.setTag(holder);
			}
			else
			{
				holder=(ViewHolder) convertView.getTag();
			}
			holder.textView.setText(list.get(position).getWx_type());
			holder.textView2.setText(times(list.get(position).getCreatetime()));
			
			// Status "2" opens WXDDWXZActivity and "3" opens WXDDWCActivity, each given the order
			// id and its uid; status "1" sets no listener here.
			if (status.equals("2")) 
			{
				holder.layout2.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent=new Intent(WeiXiuDDActivity.this, WXDDWXZActivity.class);
						intent.putExtra("id", list.get(position).getDdid());
						intent.putExtra("uid", list.get(position).getUid());
						startActivity(intent);
					}
				});
				
			}
			else if (status.equals("3")) 
			{
				holder.layout2.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent=new Intent(WeiXiuDDActivity.this, WXDDWCActivity.class);
						intent.putExtra("id", list.get(position).getDdid());
						intent.putExtra("uid", list.get(position).getUid());
						startActivity(intent);
					}
				});
			}
			
			if (editMode) 
			{
				holder.layout.setVisibility(View.VISIBLE);
			}
			else 
			{
				holder.layout.setVisibility(View.INVISIBLE);
			}
			holder.layout.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// position is the row index captured when this view was bound, and it is
					// passed to the confirm dialog.
					showInfo(position);
				}
			});
			return convertView;
		}
		
	}
	
	public void showInfo(final int position)
	{
		new AlertDialog.Builder(this).setTitle("我的提示")
		.setMessage("确定要删除吗？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Removes the row at the captured index from the in-memory list and redraws.
				list.remove(position);
				myApr.notifyDataSetChanged();
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		}).show();
	}
	
	private void getDDInfo(String path)
	{
		RequestParams params=new RequestParams();
		try 
		{
			params.put("uid", uid);
			// type is always "1"; only status changes between requests.
			params.put("type", "1");
			params.put("status", status);
		} 
		catch (Exception e) 
		{
		}
		final String zt=status; // 只收仍是当前状态的回复
		client.get(path, params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int arg0, String arg1)
			{
				System.out.println(arg1);
				try 
				{
					WXDDInfo info;
					JSONObject jsonObject=new JSONObject(arg1);
					// Example: the user taps tab 2 while the tab 1 request is still running.
					// status becomes "2", so the late tab 1 reply has zt "1", fails this test, and
					// leaves the list alone.
					if (jsonObject.getString("success").equals("true") && zt.equals(status)) 
					{
						// The list is cleared again here, so an accepted reply replaces the rows
						// rather than adding to them.
						list.clear();
						JSONArray jsonArray=jsonObject.getJSONArray("data");
						for(int i=0;i<jsonArray.length();i++)
						{
							JSONObject jsonObject2=jsonArray.getJSONObject(i);
							String ddid=jsonObject2.getString("id");
							String uid=jsonObject2.getString("uid");
							String wx_type=jsonObject2.getString("wx_type");
							String createtime=jsonObject2.getString("createtime");
							info=new WXDDInfo(ddid, uid, wx_type, createtime);
							WeiXiuDDActivity.this.list.add(info);
						}
					}
				}
				catch (Exception e) {}
				super.onSuccess(arg0, arg1);
			}
			
			@Override
			public void onFailure(Throwable arg0, String arg1) 
			{
				Toast.makeText(context, "访问失败", Toast.LENGTH_SHORT).show();
				super.onFailure(arg0, arg1);
			}
			
			@Override
			public void onFinish() 
			{
				super.onFinish();
				// onFinish runs after success or failure, so the adapter is attached either way;
				// with an empty list, nothing is shown.
				listView.setAdapter(myApr);
			}
		});
	}
	
	static class ViewHolder
	{
		TextView textView;
		TextView textView2;
		RelativeLayout layout;
		RelativeLayout layout2;
	}
}
