/*
 * Shows a list of the user's accounts fetched from the server, each row displaying the address
 * joined with its detail. onResume posts the uid to path() plus "api/User/accountList" on every
 * resume, so the list reloads when the user returns from the screens it opens. A row click opens
 * HuTouAcitivty with the uid and the row's id, the bz_xz layout opens KaiHuActivity with the uid,
 * and baozhuang_ht finishes. path() and context come from GongJuActivity.
 */
package com.braritra.bin.shouye.baozhuang;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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

public class BaoZhuangActivity extends GongJuActivity{
	RelativeLayout layout,layout2;
	ListView listView;
	AsyncHttpClient client;
	List<HuTouInfo> list;
	String uid;
    protected void onCreate(Bundle savedInstanceState) {
    	  super.onCreate(savedInstanceState);
    	  setContentView(R.layout.baozhuang);
    	layout=(RelativeLayout)findViewById(R.id.baozhuang_ht);
    	layout2=(RelativeLayout)findViewById(R.id.bz_xz);
    	listView=(ListView)findViewById(R.id.bz_list);
    	uid=getIntent().getStringExtra("uid");
    	client=new AsyncHttpClient();
    	list=new ArrayList<HuTouInfo>();
    	layout.setOnClickListener(new MyClick());
    	layout2.setOnClickListener(new MyClick());
    	
    	
    }
    
    /**
     * Runs after onCreate too, so this also performs the first load.
     */
    protected void onResume() {
		super.onResume();
		getHuTou(path()+"api/User/accountList");
	}
    
    
    
    /**
     * Sends the uid as a form parameter; onSuccess rebuilds the shared list, and onFinish then
     * installs a new adapter whether the request succeeded or failed.
     */
    private void getHuTou(String path){
    	RequestParams params=new RequestParams();
    	try {
    		params.put("uid", uid);
		} catch (Exception e) {
		}
    	client.post(path, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, String content) {
				System.out.println(content);
				// Clearing first stops repeated resumes from duplicating rows; if parsing throws
				// partway, the list keeps the rows parsed before the error.
				list.clear();
				try {
					JSONObject jbobject=new JSONObject(content);
					// The flag is compared as the string "true"; any other value leaves the list
					// empty, and a missing key in any entry throws and shows the failure toast.
					if(jbobject.getString("success").equals("true")){
						 JSONArray jsonArray=jbobject.getJSONArray("data");
						 for (int i = 0; i <jsonArray.length(); i++) {
							 JSONObject jsonObject=jsonArray.getJSONObject(i);
							 String id=jsonObject.getString("id");
							 String name=jsonObject.getString("name");
							 String mobile=jsonObject.getString("mobile");
							 String address=jsonObject.getString("address");
							 String address_detail=jsonObject.getString("address_detail");
							 HuTouInfo touInfo=new HuTouInfo(id, name, mobile, address, address_detail);
							 list.add(touInfo);
						 }
					}
				} catch (Exception e) {
					Toast.makeText(context, "访问失败", Toast.LENGTH_SHORT).show();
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
				// On failure the list was not cleared, so the new adapter shows whatever the
				// previous load left in it.
				listView.setAdapter(new MyApr());
				super.onFinish();
			}

    		
    	});
    }

    
    
	  private class MyClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			 if (v.getId()==R.id.baozhuang_ht){
				 finish();
			 }
			 if (v.getId()==R.id.bz_xz){
				 Intent intent=new Intent(BaoZhuangActivity.this,KaiHuActivity.class);
				 intent.putExtra("uid", uid);
				    startActivity(intent);
			 }
		}
		  
	  }
	
	  
	  /**
	   * Reads the activity's list directly, so it reflects whatever the last load put there.
	   */
	  private class MyApr extends BaseAdapter{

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
			public View getView(final int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder;
				// Inflates a row only when no recycled view is given; recycled rows reuse the
				// views stored in their tag.
				if (convertView==null){
					viewHolder=new ViewHolder();
					convertView=LayoutInflater.from(context).inflate(R.layout.baozhuangmb, null);
					viewHolder.textView=(TextView)convertView.findViewById(R.id.bz_htmc);
					viewHolder.layouth=(RelativeLayout)convertView.findViewById(R.id.bz_ht);
					convertView.setTag(viewHolder);
				}else{
					viewHolder=(ViewHolder)convertView.getTag();
				}
				viewHolder.textView.setText(list.get(position).address+list.get(position).address_detail);
				// The listener is replaced on every bind so a recycled row opens the entry for its
				// current position, not the one it first showed.
				viewHolder.layouth.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent=new Intent(BaoZhuangActivity.this,HuTouAcitivty.class);
						intent.putExtra("uid", uid);
						intent.putExtra("id",list.get(position).getId());
						startActivity(intent);
					}
				});
				return convertView;
			}
	    	
	    }
		  
	  
	  /**
	   * Caches a row's label and clickable layout to avoid repeated view lookups.
	   */
	  static class ViewHolder{
	    	TextView textView;
	    	RelativeLayout layouth;
	    }
		
}
