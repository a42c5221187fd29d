/*
 * Launch screen that initializes the Baidu map SDK and JPush, registers a receiver and then
 * branches on the "isload" preference. On the first run it sets that flag, copies nine avatar
 * images from assets into a jiaju folder on external storage, and imports area.json into the
 * chengshiinfo table in YiBu before opening YinDaoActivity. On later runs a thread waits two
 * seconds and starts DownTask, which loads the saved credentials and posts them to the login
 * endpoint, opening ShouYeActivity on success or DengLuActivity otherwise.
 */
package com.braritra.bin.jiaju;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.braritra.bin.shouye.ShouYeActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends GongJuActivity {
	String path;
	AsyncHttpClient client;
	/**
	 * weaidsheng, weaidshi, weaidxian, citynm, weaidshang and weaidshang2 serve as loop scratch
	 * values written by YiBu on its background thread.
	 */
	String yhm,mm,weaidsheng,weaidshi,weaidxian,citynm;
	String weaidshang,weaidshang2;
	SharedPreferences sharedPreferences;
	
	/**
	 * Static, so code outside this class can check whether this screen is between onResume and
	 * onPause.
	 */
	public static boolean isForeground = false;
	private MessageReceiver mMessageReceiver;
	
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	public static final String MESSAGE_RECEIVED_ACTION = "com.braritra.bin.jiaju.MESSAGE_RECEIVED_ACTION";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView, so the SDK is initialized before the layout is inflated.
		SDKInitializer.initialize(context);
		setContentView(R.layout.activity_main);
		
		registerMessageReceiver();	
		JPushInterface.init(context);
		
		sharedPreferences=peiZhi();
		// A missing key reads as 0 and is treated as the first run.
		int isload=sharedPreferences.getInt("isload", 0);
		client=new AsyncHttpClient();
		if (isload==0) {
			SharedPreferences.Editor editor=sharedPreferences.edit();
			editor.putInt("isload",1);
			// The flag is committed before any copying, so if the copy or import later fails, the
			// next launch still takes the login branch.
			editor.commit();

		try {
			// This stream stays open and is handed to YiBu, which reads it on a background thread.
			InputStream i=context.getAssets().open("area.json");
			InputStream i01=context.getAssets().open("touxiang01_03.png");
			InputStream i02=context.getAssets().open("touxiang_03.png");
			InputStream i03=context.getAssets().open("touxiang03_03.png");
			InputStream i04=context.getAssets().open("touxiang04_03.png");
			InputStream i05=context.getAssets().open("touxiang05_03.png");
			InputStream i06=context.getAssets().open("touxiang06_03.png");
			InputStream i07=context.getAssets().open("touxiang07_03.png");
			InputStream i08=context.getAssets().open("touxiang08_03.png");
			InputStream i09=context.getAssets().open("touxiang09_03.png");
			
			File file01=new File(Environment.getExternalStorageDirectory() + "/jiaju/touxiang01_03.png");
			File file02=new File(Environment.getExternalStorageDirectory() + "/jiaju/touxiang_03.png");
			File file03=new File(Environment.getExternalStorageDirectory() + "/jiaju/touxiang03_03.png");
			File file04=new File(Environment.getExternalStorageDirectory() + "/jiaju/touxiang04_03.png");
			File file05=new File(Environment.getExternalStorageDirectory() + "/jiaju/touxiang05_03.png");
			File file06=new File(Environment.getExternalStorageDirectory() + "/jiaju/touxiang06_03.png");
			File file07=new File(Environment.getExternalStorageDirectory() + "/jiaju/touxiang07_03.png");
			File file08=new File(Environment.getExternalStorageDirectory() + "/jiaju/touxiang08_03.png");
			File file09=new File(Environment.getExternalStorageDirectory() + "/jiaju/touxiang09_03.png");

			// These copies run synchronously on the main thread, in order, before the import
			// starts.
			inputstreamtofile(i01, file01);
			inputstreamtofile(i02, file02);
			inputstreamtofile(i03, file03);
			inputstreamtofile(i04, file04);
			inputstreamtofile(i05, file05);
			inputstreamtofile(i06, file06);
			inputstreamtofile(i07, file07);
			inputstreamtofile(i08, file08);
			inputstreamtofile(i09, file09);
			
			YiBu bu=new YiBu();
			bu.execute(i);
		} 
		catch (Exception e) {
		}
		}
		else {
			 new Thread(new Runnable() {
				@Override
				public void run() {
					try{
						Thread.sleep(2000);
						DownTask task=new DownTask();
		        	    task.execute();
					}catch (Exception e) {
						msg("休眠错误");
					}
				}
			}).start();
		}
	}
	/**
	 * area0 maps a province id to a name; area1 and area2 map a parent id to arrays of [name, id]
	 * pairs. One row is inserted per entry, e.g. area1 key "1" holding ["A","10"] gives
	 * weaidsheng=1, weaidshi=10, weaidxian=0, citynm="A".
	 */
	class YiBu extends AsyncTask<InputStream, Void, Void>{
		@Override
		protected Void doInBackground(InputStream... params) {
			try {
				Infos infos=new Infos(context);
				SQLiteDatabase db=infos.getWritableDatabase();
				String json=getWenjian(params[0]);
				JSONObject jsonObject=new JSONObject(json);
				JSONObject obsheng=jsonObject.getJSONObject("area0");
				JSONObject obshi=jsonObject.getJSONObject("area1");
				JSONObject obxian=jsonObject.getJSONObject("area2");
				Iterator<?>keys=obsheng.keys();
				while(keys.hasNext()){
					weaidsheng=keys.next().toString();
					citynm=obsheng.getString(weaidsheng);
					ContentValues values=new ContentValues();
					values.put("weaidsheng",weaidsheng);
					values.put("weaidshi", 0);
					values.put("weaidxian", 0);
					values.put("citynm",citynm);
					db.insert("chengshiinfo", "name", values);
				}
				keys=obshi.keys();
				while(keys.hasNext()){
					weaidshang=keys.next().toString();
					JSONArray jsonarray=obshi.getJSONArray(weaidshang);
					for(int j=0;j<jsonarray.length();j++){
						JSONArray jsonArray=jsonarray.getJSONArray(j);
						// optString returns "" when an index is absent, and that empty string is
						// what gets stored.
						weaidshi=jsonArray.optString(1);
						citynm=jsonArray.optString(0);
						ContentValues values=new ContentValues();
						values.put("weaidshi",weaidshi);
						values.put("weaidsheng",weaidshang);
						values.put("weaidxian", 0);
						values.put("citynm",citynm);
						db.insert("chengshiinfo", "name", values);
					}
				}
				keys=obxian.keys();
				while(keys.hasNext()){
					weaidshang2=keys.next().toString();
					JSONArray jsonarray=obxian.getJSONArray(weaidshang2);
					// Starts at index 1, so the first pair in each county array is not inserted.
					for(int j=1;j<jsonarray.length();j++){
						JSONArray jsonArray=jsonarray.getJSONArray(j);
						weaidxian=jsonArray.optString(1);
						citynm=jsonArray.optString(0);
						ContentValues values=new ContentValues();
						values.put("weaidxian",weaidxian);
						values.put("weaidshi",weaidshang2);
						// County rows keep their parent city id in weaidshi and 0 for the
						// province.
						values.put("weaidsheng",0);
						values.put("citynm",citynm);
						db.insert("chengshiinfo", "name", values);
					}
				}
				// Reached only if nothing throws; after an exception the method still returns
				// null, so onPostExecute opens the guide screen anyway.
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			Intent intent=new Intent(MainActivity.this,YinDaoActivity.class);
			startActivity(intent);
			finish();
		}
	}
	@Override
	protected void onResume() {
		isForeground = true;
		JPushInterface.onResume(context);
		super.onResume();
	}	
	@Override
	protected void onPause() {
		isForeground = false;
		JPushInterface.onPause(context);
		super.onPause();
	}	
	@Override
	protected void onDestroy() {
		// Pairs with registerMessageReceiver in onCreate.
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}
	/**
	 * Loads the saved username and password off the main thread, using "" when nothing is stored,
	 * then posts the login from onPostExecute on the main thread.
	 */
	class DownTask extends AsyncTask<Void,Integer,String> {
	    @Override
	    protected String doInBackground(Void...params) {
	    	yhm=sharedPreferences.getString("username", "");
	        mm=sharedPreferences.getString("password", "");
	        return null;
	    }
	    @Override
	    protected void onPostExecute(String result) {
	    	super.onPostExecute(result);
	    	path=path()+"api/public/login";
	    	postDenglu(path);
	    }
	}
	/**
	 * Any success value other than "true" goes to DengLuActivity. A parse error or HTTP failure
	 * shows a toast and finishes with no next screen started.
	 */
	private void postDenglu(String path) {
		RequestParams params=new RequestParams();
		try {
			params.put("username",yhm);
			params.put("password",mm);
		} catch (Exception e) {
		}
		client.post(path, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jsonObject=new JSONObject(content);
					if(jsonObject.getString("success").equals("true")){
						msg("登陆成功");
						String uid=jsonObject.getString("uid");
						Intent intent=new Intent(MainActivity.this,ShouYeActivity.class);
						intent.putExtra("uid", uid);
						startActivity(intent);
						finish();
					}
					else {
						Intent intent=new Intent(MainActivity.this,DengLuActivity.class);
						startActivity(intent);
						finish();
					}
				} catch (Exception e) {
					msg("访问失败");
					finish();
				}
				super.onSuccess(statusCode, content);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				msg("访问失败");
				finish();
				super.onFailure(error, content);
			}
		});
	}
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Registered from onCreate, so the receiver is active until onDestroy, not only while in
		// the foreground.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The text is assembled from KEY_MESSAGE, with KEY_EXTRAS appended only when
			// ExampleUtil.isEmpty returns false for it.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append("message : " + messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append("extras : " + extras + "\n");
				}
			}
		}
	}
}
