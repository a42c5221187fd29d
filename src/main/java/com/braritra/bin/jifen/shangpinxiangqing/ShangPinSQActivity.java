/*
 * Shows one item's detail, lets the user pick a quantity and posts that choice to a cart endpoint.
 * onCreate reads uid, spid and jifen from the launching Intent, then requests the detail by id.
 * The reply fills spname, sptp, spxx and spjg, which the finish callback then puts into the views.
 * The plus and minus buttons change num and its string copy spnum. The cart button posts id, uid,
 * spnum and spjg, and only a success reply opens GouWuCheActivity and closes this screen.
 */
package com.braritra.bin.jifen.shangpinxiangqing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.braritra.bin.jiaju.GongJuActivity;
import com.braritra.bin.jiaju.R;
import com.braritra.bin.jifen.shangpinxiangqing.gouwuche.GouWuCheActivity;
import com.braritra.bin.shouye.BitmapCache;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ShangPinSQActivity extends GongJuActivity {
	TextView textView,textView2,textView3,textView4;
	ImageView imageView,imageView2,imageView3;
	RelativeLayout layout,layout2;
	String spid,spname,sptp,spxx,spjg,uid,jifen;
	com.android.volley.RequestQueue queue;
	com.android.volley.toolbox.ImageLoader imageLoader;
	AsyncHttpClient client;
	/**
	 * num is the chosen quantity and never drops below 1; spnum mirrors it as the string sent in
	 * the cart request.
	 */
	int num=1;
	/**
	 * Set only when a cart reply reports success; onFinish reads it to decide whether to move on.
	 */
	boolean tianjia=false;
	String spnum="1";
	@Override
	protected void onCreate (Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.shangpinsq);
		layout=(RelativeLayout)findViewById(R.id.spxq_ht);
		layout2=(RelativeLayout)findViewById(R.id.spxq_gwc);
		textView=(TextView)findViewById(R.id.spxq_spm);
		textView2=(TextView)findViewById(R.id.spxq_spjg);
		textView3=(TextView)findViewById(R.id.spxq_spms);
		textView4=(TextView)findViewById(R.id.spxq_sl);
		imageView=(ImageView)findViewById(R.id.spxq_sptp);
		imageView2=(ImageView)findViewById(R.id.spxq_jian);
		imageView3=(ImageView)findViewById(R.id.spxq_jia);
		Intent in=getIntent();
		uid=in.getStringExtra("uid");
		spid=in.getStringExtra("spid");
		jifen=in.getStringExtra("jifen");
		client=new AsyncHttpClient();
		queue=Volley.newRequestQueue(context);
		imageLoader=new com.android.volley.toolbox.ImageLoader(queue, new BitmapCache(context));
		// The detail views keep their layout defaults until this reply arrives.
		getShangPin(path()+"api/Index/shopDetail");
		layout.setOnClickListener(new MyClick());
		layout2.setOnClickListener(new MyClick());
		imageView2.setOnClickListener(new MyClick());
		imageView3.setOnClickListener(new MyClick());
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the Volley queue so its pending image requests are no longer processed once the
		// screen is gone.
		queue.stop();
	}
	private class MyClick implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			if(view.getId()==R.id.spxq_ht){
				finish();
			}
			if(view.getId()==R.id.spxq_gwc){
				setGouWuChe(path()+"api/Index/addCar");
			}
			if(view.getId()==R.id.spxq_jia){
				num++;
				spnum=String.valueOf(num);
				textView4.setText(num+"");
			}
			if(view.getId()==R.id.spxq_jian){
				// The minus button does nothing at 1; for example, 2 becomes 1, and further
				// presses leave it at 1.
				if(num>1){
					num--;
				spnum=String.valueOf(num);
				textView4.setText(num+"");
				}
			}
		}
	}
	private void setGouWuChe(String str){
		RequestParams request =new RequestParams();
		try{
			request.put("id", spid);
			request.put("uid", uid);
			request.put("num", spnum);
			// spjg is still null here if the detail reply has not arrived or was not a success.
			request.put("price", spjg);
		}catch(Exception e){}
		client.post(str, request, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int arg0, String arg1) {
				try{
					JSONObject jsonObject=new JSONObject(arg1);
					// A reply whose success field is not the string true leaves tianjia unchanged
					// and shows nothing, while a missing field or bad JSON shows 访问失败.
					if(jsonObject.getString("success").equals("true")){
						msg("添加成功");
						tianjia=true;
					}
				}catch(Exception e){msg("访问失败");}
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
				// The library calls onFinish after onSuccess or onFailure, so tianjia already
				// reflects the reply here.
				if(!tianjia) return;
				Intent in=new Intent(ShangPinSQActivity.this,GouWuCheActivity.class);
				in.putExtra("uid", uid);
				in.putExtra("jifen", jifen);
				startActivity(in);
				finish();
			}
		});
	}
	private void getShangPin(String str){
		RequestParams request=new RequestParams();
		try{
			request.put("id", spid);
		}catch(Exception e){}
		client.post(str, request, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int arg0, String arg1) {
				try{
					JSONObject jsonObject=new JSONObject(arg1);
					if(jsonObject.getString("success").equals("true")){
						JSONObject jsonObject2=jsonObject.getJSONObject("data");
						spname=jsonObject2.getString("name");
						sptp=jsonObject2.getString("pic");
						spxx=jsonObject2.getString("remark");
						spjg=jsonObject2.getString("price");
					}
				}catch(Exception e){msg("访问失败");}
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
				// spjg stays null unless a success reply was parsed, so a failed or rejected
				// request leaves the views untouched.
				if(spjg==null) return;
				textView.setText(spname);
				textView2.setText("积分："+spjg);
				textView3.setText("    "+spxx);
				ImageLoader.ImageListener imag=ImageLoader.getImageListener(imageView, R.drawable.kong_03,R.drawable.kong_03);
				// The image URL is sptp prefixed with GongJuActivity.path(), the same way the grid
				// cells build theirs.
				imageLoader.get(GongJuActivity.path()+sptp, imag);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
		});
	}
}
