/*
 * Shows a login form, posts the entered values to the login endpoint and, when the response's
 * success field is "true", saves username, password and uid in the preferences, opens
 * ShouYeActivity with the uid and registers the username as the JPush alias. Alias registration
 * goes through mHandler, so a timeout result in mAliasCallback can post the same message again
 * after 60 seconds. The register and forgot-password controls open their own screens. Only the
 * register path finishes this activity.
 */
package com.braritra.bin.jiaju;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.braritra.bin.shouye.ShouYeActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Set;

import org.json.JSONObject;

public class DengLuActivity extends GongJuActivity{

	/*消息Id*/
	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;
	TextView textView;
	EditText editText;
	EditText editText2;
	Button button,button2;
	/**
	 * yhm and mm are captured at click time and read again inside the asynchronous success
	 * handler, so the stored values are those of the most recent login click.
	 */
	String yhm,mm,uid;
	String path;
	AsyncHttpClient client;
	SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.denglu);
		textView=(TextView)findViewById(R.id.denglu_wjmm);
		editText=(EditText)findViewById(R.id.denglu_yhm);
		editText2=(EditText)findViewById(R.id.denglu_mm);
		button=(Button)findViewById(R.id.denglu_dl);
		button2=(Button)findViewById(R.id.denglu_zc);
		// One client is shared by every login attempt from this screen.
		client=new AsyncHttpClient();
		button2.setOnClickListener(new MyClick());
		button.setOnClickListener(new MyClick());
		textView.setOnClickListener(new MyClick());
	}
	private class MyClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			
			// The ids are distinct, so at most one of these independent checks runs per click.
			if(v.getId()==R.id.denglu_zc){
				Intent intent=new Intent(DengLuActivity.this,ZhuCeActivity.class);
			    startActivity(intent);
			    finish();
			}
			if(v.getId()==R.id.denglu_wjmm){
				Intent intent=new Intent(DengLuActivity.this,ZhaoHuiMM.class);
				startActivity(intent);
			}
			if(v.getId()==R.id.denglu_dl){
				 yhm=editText.getText().toString();
				 mm=editText2.getText().toString();
				 path=path()+"api/public/login";
				 postDenglu(path);
			}
		}
	}
	private void postDenglu(String path) {
		RequestParams params=new RequestParams();
		// The empty catch lets the request go out even if adding a parameter fails.
		try {
			params.put("username",yhm);
			params.put("password",mm);
		} catch (Exception e) {
		}
		client.post(path, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, String content) {
				System.out.println(content);
				try {
					JSONObject jsonObject=new JSONObject(content);
					// Android's JSONObject.getString coerces non-string values, so both a JSON
					// boolean true and the string "true" pass this test.
					if(jsonObject.getString("success").equals("true")){
						msg("登陆成功");
						// The uid is read after the success toast, so a response without "uid"
						// shows both toasts and saves nothing.
						uid=jsonObject.getString("uid");
						sharedPreferences=peiZhi();
					    SharedPreferences.Editor editor=sharedPreferences.edit();
					    editor.putString("username", yhm);
					    editor.putString("password", mm);
					    editor.putString("uid", uid);
					    // commit writes synchronously, so the saved values exist before the home
					    // screen starts.
					    editor.commit();
						Intent intent=new Intent(DengLuActivity.this,ShouYeActivity.class);
					    intent.putExtra("uid", uid);
						startActivity(intent);
					    // finish() does not end this method; the alias registration below still
					    // runs.
					    finish();
					    // An empty username or one rejected by ExampleUtil.isValidTagAndAlias
					    // skips JPush registration; the login itself has already succeeded.
					    if (TextUtils.isEmpty(yhm)) {
					    	System.out.println("别名不能为空");
					    	return;
					    }
					    if (!ExampleUtil.isValidTagAndAlias(yhm)) {
					    	System.out.println("格式不对");
					        return;
					    }
					    mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, yhm));
					}
					else {
						String msg=jsonObject.getString("message");
						msg(decodeUnicode(msg));
					}
				} catch (Exception e) {
					msg("访问失败");
				}
				
				// Runs after every branch because the catch above swallows parse errors.
				super.onSuccess(statusCode, content);
			}
			@Override
			public void onFailure(Throwable error, String content) {
				msg("访问失败");
				super.onFailure(error, content);
			}
		});
	}
	/**
	 * Created during activity construction on the main thread, so queued and delayed alias
	 * messages are handled on the main looper.
	 */
	private final Handler mHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        switch (msg.what) {
	            case MSG_SET_ALIAS:
	                JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
	                break;

	            case MSG_SET_TAGS:
	                // Unchecked cast: anything posted with MSG_SET_TAGS must carry a Set<String>.
	                JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
	                break;

	            default:
	        }
	    }
	};
	/**
	 * Code 0 is logged as success; 6002, which the log text treats as a timeout, re-queues the
	 * alias after 1000 * 60 = 60000 ms when ExampleUtil reports a connection; every other code is
	 * only logged.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

	    @Override
	    public void gotResult(int code, String alias, Set<String> tags) {
	        String logs ;
	        switch (code) {
	            case 0:
	                logs = "Set tag and alias success ";
	                System.out.println(logs);
	                break;

	            case 6002:
	                logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
	                System.out.println(logs);
	                // 延迟 60 秒来调用 Handler 设置别名
	                if (ExampleUtil.isConnected(getApplicationContext())) {
	                    // The alias reported by the callback is reused, so the retry needs no
	                    // access to yhm.
	                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
	                } else {
	                    System.out.println("No network ");
	                }
	                break;

	            default:
	                logs = "Failed with errorCode = " + code;
	                System.out.println(logs);
	        }
	    }
	};
	/**
	 * Same retry scheme as mAliasCallback but re-posts the tag set with MSG_SET_TAGS; a 6002
	 * result with no connection only logs.
	 */
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

	    @Override
	    public void gotResult(int code, String alias, Set<String> tags) {
	        String logs ;
	        switch (code) {
	            case 0:
	                logs = "Set tag and alias success";
	                System.out.println(logs);
	                break;

	            case 6002:
	                if (ExampleUtil.isConnected(getApplicationContext())) {
	                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
	                } else {
	                    System.out.println("No network");
	                }
	                break;

	            default:
	                logs = "Failed with errorCode = " + code;
	                System.out.println(logs);
	        }
	    }
	};	
}
