/*
 * Resets a password by SMS against the server at path(). The phone number is posted to
 * api/Public/send, and the code in its response is kept in smsCode. Submitting compares the typed
 * code with smsCode before posting the phone number and new password to api/Public/findPwd. The
 * click handler and both requests share the activity's string fields, so a code must be requested
 * before submitting.
 */
package com.braritra.bin.jiaju;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ZhaoHuiMM extends GongJuActivity {
	Button button;
	RelativeLayout layout;
	RelativeLayout layout2;
	EditText editText;
	EditText editText2;
	EditText editText3;
	EditText editText4;
	AsyncHttpClient client;
	/**
	 * sjhm is read only when a code is requested, so findPwd receives the number as it was at that
	 * moment. smsCode stays null until a send succeeds.
	 */
	String sjhm,yzm,xmm,twomm,smsCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhaohuimm);
		button=(Button) findViewById(R.id.zhmm_fsyzm);
		layout=(RelativeLayout) findViewById(R.id.zhmm_ht);
		layout2=(RelativeLayout) findViewById(R.id.zhmm_tj);
		editText=(EditText) findViewById(R.id.zhmm_sjhm);
		editText2=(EditText) findViewById(R.id.zhmm_yzm);
		editText3=(EditText) findViewById(R.id.zhmm_xmm);
		editText4=(EditText) findViewById(R.id.zhmm_twoxmm);
		client=new AsyncHttpClient();
		button.setOnClickListener(new MyClick());
		layout.setOnClickListener(new MyClick());
		layout2.setOnClickListener(new MyClick());
	}

	private class MyClick implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.zhmm_ht)
			{
				ZhaoHuiMM.this.finish();
			}
			if(v.getId()==R.id.zhmm_tj)//提交修改密码
			{
				yzm=editText2.getText().toString();
				xmm=editText3.getText().toString();
				twomm=editText4.getText().toString();
				// Passwords are checked before the code. While no code has arrived, smsCode is
				// null, equals returns false, and the code is reported as wrong.
				if(xmm.equals(twomm))
				{
					if(!yzm.equals(smsCode))
						msg("验证码不正确");
					else
						postZhaoHui(path()+"api/Public/findPwd");
				}
				else msg("您2次输入的密码不一样");
			}
			if(v.getId()==R.id.zhmm_fsyzm)//发送验证码
			{
				sjhm=editText.getText().toString();
				if(!sjhm.equals("")) {
					// 60000 ms with 1000 ms steps keeps the button disabled for about 60 seconds.
					// The countdown starts before the request and keeps running whatever the
					// request's outcome.
					TimeCountUtil timeCountUtil = new TimeCountUtil(ZhaoHuiMM.this, 60000, 1000, button);
					timeCountUtil.start();
					getYanZhengMa(path()+"api/Public/send");
				}
				else msg("请先输入手机号码");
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
				System.out.println(arg1);
				try{
					JSONObject jsonObject=new JSONObject(arg1);
					// The code is stored only when the success field reads "true". A parse error
					// or a missing field is dropped, leaving smsCode as it was.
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



	//找回密码
	private void postZhaoHui(String uri)
	{
		RequestParams requestParams=new RequestParams();
		try
		{
			requestParams.put("mobile", sjhm);
			requestParams.put("new_password", xmm);
		}catch (Exception e)
		{
		}
		client.post(uri, requestParams, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int arg0, String arg1) {
				System.out.println(arg1);
				try{
					JSONObject jsonObject=new JSONObject(arg1);
					if(jsonObject.getString("success").equals("true")) {
						msg("密码找回成功");
						ZhaoHuiMM.this.finish();
					}
					else{
						// When the result is not "true", the server's message is passed through
						// decodeUnicode before it is shown.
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
