/*
 * Renewal screen for one device: it shows the device number and expiry date passed in by the
 * caller, and lets the user pick a year count of at least 1 with plus and minus buttons, priced at
 * 365 per year. Tapping pay posts an order to the server, using the device ID and user ID from the
 * Intent and the chosen count. On success it opens the payment screen with the returned order ID
 * and closes itself.
 */
package com.braritra.bin.shouye.xufei;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braritra.bin.jiaju.GongJuActivity;
import com.braritra.bin.jiaju.R;
import com.braritra.bin.shouye.baozhuang.FuKuanActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class XuFeiActivity extends GongJuActivity{
RelativeLayout layout,layout2;//layout用于返回 layout2用于付款
	TextView textView,textView2,textView3,textView4;
	String sbbh;//设备编号
	String sbdqsj;//设别到期时间
	AsyncHttpClient client;
	String uid,id,ddid;//ID是设备ＤＩＤ
	ImageView imageView,imageView2;
	 /**
	  * type and fangs are never changed here and are passed unchanged to the payment screen.
	  */
	 String type="2",fangs="1";
	String time;
	/**
	 * Chosen number of years; it starts at 1 and the minus handler never lets it fall below 1.
	 */
	int num=1;
				  @Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					setContentView(R.layout.xufei);
					layout=(RelativeLayout) findViewById(R.id.xufei_ht);	
					layout2=(RelativeLayout)findViewById(R.id.xf_fk);	
							textView=(TextView) findViewById(R.id.xf_sbbh);
							textView2=(TextView) findViewById(R.id.xf_dqsj);
							textView3=(TextView) findViewById(R.id.xf_xfjg);
							textView4=(TextView) findViewById(R.id.xf_sl);
							imageView=(ImageView) findViewById(R.id.xf_jia);
							imageView2=(ImageView) findViewById(R.id.xf_jian);
							
							// All four extras come from the caller; id is the device ID sent as
							// e_id when ordering.
							Intent i=getIntent();
							uid=i.getStringExtra("uid");
							id=i.getStringExtra("id");
							sbbh=i.getStringExtra("sbbh");
							sbdqsj=i.getStringExtra("sbdqsj");
							textView.setText(sbbh);
							textView2.setText(sbdqsj);
							
							client=new AsyncHttpClient();
							
							layout.setOnClickListener(new MyClick());
							layout2.setOnClickListener(new MyClick());
							imageView.setOnClickListener(new MyClick());
							imageView2.setOnClickListener(new MyClick());
	}
	/**
	 * Sends the renewal order with fixed types "4", then either hands the returned order ID to the
	 * payment screen or shows the server's error text.
	 */
	private void getXuFei(String path){
		RequestParams params=new RequestParams();
				try{
					params.put("e_id",id);
					params.put("uid", uid);
					params.put("time",time);
				    params.put("types","4");
				    System.out.println(id);
				    System.out.println(uid);
				    System.out.println(time);
				}catch(Exception e){}
					client.post(path, params, new AsyncHttpResponseHandler(){
						public void onSuccess(int statusCode,String responseString){
							System.out.println(responseString);
							try{
							JSONObject jo=new JSONObject(responseString);
							String ds=jo.getString("success");
							// The success flag is compared as the string "true", so a server reply
							// that is not exactly that string takes the error branch.
							if(ds.equals("true")){
							JSONObject dd=jo.getJSONObject("data");
							ddid=dd.getString("orderid");
							msg("下单成功");
							Intent i=new Intent(XuFeiActivity.this,FuKuanActivity.class);
							i.putExtra("uid", uid);
							i.putExtra("id", ddid);
							i.putExtra("type", type);
							i.putExtra("fangs", fangs);
							startActivity(i);
							XuFeiActivity.this.finish();
							}else{
								String err=jo.getString("info");
								// The info text is passed through decodeUnicode before it is
								// shown.
								err=GongJuActivity.decodeUnicode(err);
								msg(err);
							}
							}catch(Exception e){}
							super.onSuccess(statusCode, responseString);
						}public void onFailure(Throwable throwable,String responseString){
							msg("访问失败");
							super.onFailure(throwable, responseString);
						}
					});
	}
	private class MyClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.xufei_ht){
				XuFeiActivity.this.finish();
			}
			if(v.getId()==R.id.xf_fk){
				// time is set from num right before the request, so the order always carries the
				// currently displayed count.
				time=String.valueOf(num);
				getXuFei(path()+"api/index/create_order");
			}
			//续费价格按每年365元计算
			if(v.getId()==R.id.xf_jia){
				num++;
				time=String.valueOf(num);
				textView4.setText(""+num);
				textView3.setText((num*365)+"元");
			}
			if(v.getId()==R.id.xf_jian){
				// For example, at 2 years minus gives 1 and 365元; at 1 year a tap does nothing.
				if(num>1){
					num--;
					time=String.valueOf(num);
					textView4.setText(""+num);
					textView3.setText((num*365)+"元");
				}
				
			}
		}
		}
	}
