/*
 * Registers an account in two server steps. Requesting a code posts the phone number to
 * api/Public/send and keeps the returned SMScode in smsCode. Pressing register checks that the two
 * passwords match and that the typed code equals smsCode, then posts name, password, mobile and
 * Fcode to api/Public/register. The click handler and both requests share the activity's string
 * fields, and a successful registration starts DengLuActivity and finishes this activity.
 */
package com.braritra.bin.jiaju;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ZhuCeActivity extends GongJuActivity {
	RelativeLayout layout;
	Button button;
	Button button2;
	EditText editText;
	EditText editText2;
	EditText editText3;
	EditText editText4;
	EditText editText5;
	EditText editText6;
	AsyncHttpClient client;
	/**
	 * sjhm is read only in the send-code branch, so registration sends the number as it was when
	 * the code was requested. smsCode remains null until a send succeeds.
	 */
	String yhm,sjhm,mm,qrmm,yzm,smsCode,tgm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhuce);
		layout=(RelativeLayout) findViewById(R.id.zhuce_dl);
		button=(Button) findViewById(R.id.zhuce_zc);
		button2=(Button) findViewById(R.id.zhuce_fsyzm);
		editText=(EditText) findViewById(R.id.zhuce_yhm);
		editText2=(EditText) findViewById(R.id.zhuce_sjhm);
		editText3=(EditText) findViewById(R.id.zhuce_mm);
		editText4=(EditText) findViewById(R.id.zhuce_qrmm);
		editText5=(EditText) findViewById(R.id.zhuce_yzm);
		editText6=(EditText) findViewById(R.id.zhuce_tgm);
		client=new AsyncHttpClient();
		layout.setOnClickListener(new MyClick());
		button.setOnClickListener(new MyClick());
		button2.setOnClickListener(new MyClick());
	}

	private class MyClick implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.zhuce_dl)
			{
				Intent intent=new Intent(ZhuCeActivity.this, DengLuActivity.class);
				startActivity(intent);
				ZhuCeActivity.this.finish();
			}
			if(v.getId()==R.id.zhuce_fsyzm)
			{
				sjhm=editText2.getText().toString();
				if(!sjhm.equals(""))
				{
					// Disables button2 with a 60-second countdown ticking once per second. It
					// starts before the request, so repeated taps are blocked while the request is
					// in flight.
					TimeCountUtil timeCountUtil=new TimeCountUtil(ZhuCeActivity.this, 60000, 1000, button2);
					timeCountUtil.start();
					getYanZhengMa(path()+"api/Public/send");
				}
				else msg("请先输入手机号码");
			}
			if(v.getId()==R.id.zhuce_zc)
			{
				yzm=editText5.getText().toString();
				yhm=editText.getText().toString();
				mm=editText3.getText().toString();
				qrmm=editText4.getText().toString();
				tgm=editText6.getText().toString();
				// A password mismatch is reported first. If the passwords match but no code has
				// arrived, the null smsCode makes equals false and the wrong-code message is
				// shown.
				if(mm.equals(qrmm))
				{
					if(!yzm.equals(smsCode))
						msg("验证码不正确");
					else
						postZhuCe(path()+"api/Public/register");
				}
				else msg("您2次输入的密码不一样");
			}
		}
		
	}
	//获取验证码
	private void getYanZhengMa(String uri)
	{
		RequestParams requestParams=new RequestParams();
		try {
			requestParams.put("to",sjhm);
		}catch (Exception e)
		{

		}
		client.post(uri, requestParams, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int arg0, String arg1) {
				try{
					JSONObject jsonObject=new JSONObject(arg1);
					// Parse errors and a missing success or SMScode field are swallowed, so no
					// message appears in those cases.
					if(jsonObject.getString("success").equals("true")) {
						smsCode = jsonObject.getString("SMScode");

					}
					else{
						msg("您输入的号码不正确");
					}
				}catch(Exception e){

				}
				super.onSuccess(arg0, arg1);
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				msg("访问失败");
				super.onFailure(arg0, arg1);
			}

		});
	}



	//注册
	private void postZhuCe(String uri)
	{
		RequestParams requestParams=new RequestParams();
		try
		{
			requestParams.put("name", yhm);
			requestParams.put("password", mm);
			requestParams.put("mobile", sjhm);
			if(tgm!=null)
			requestParams.put("Fcode", tgm);
		}catch (Exception e)
		{
		}
		client.post(uri, requestParams, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int arg0, String arg1) {
				try{
					JSONObject jsonObject=new JSONObject(arg1);
					// Any exception while reading the response, such as a body that is not JSON,
					// shows the same failure message as a network error.
					if(jsonObject.getString("success").equals("true")) {
						msg("注册成功");
						Intent intent = new Intent(ZhuCeActivity.this, DengLuActivity.class);
						startActivity(intent);
						ZhuCeActivity.this.finish();
					}
					else{
						String msg=jsonObject.getString("message");
						msg(decodeUnicode(msg));
					}
				}catch(Exception e){
					msg("访问失败");
				}
				super.onSuccess(arg0, arg1);
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				msg("访问失败");
				super.onFailure(arg0, arg1);
			}

		});
	}

}
