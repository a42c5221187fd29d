/*
 * Registers a device for a user: onCreate reads the uid extra and wires the back and submit views
 * to one shared MyClick listener. On submit, the typed id and password are copied into fields and
 * postTianJia posts uid, id and pwd to the adddevice endpoint. When the reply's success value is
 * "true", its info text is shown decoded and the screen closes. Otherwise the info nested under
 * redirect is shown and the screen stays open.
 */
package com.braritra.bin.shouye.tianjiashebei;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.braritra.bin.jiaju.GongJuActivity;
import com.braritra.bin.jiaju.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class TianJiaSBActivity extends GongJuActivity {
	RelativeLayout layout;
	EditText editText,editText3;
	RelativeLayout layout2;
	/**
	 * id and psw are filled by the submit click just before postTianJia reads them; uid is null if
	 * the launching intent lacked the extra.
	 */
	String uid,id,psw;
	AsyncHttpClient client;
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	this.setContentView(R.layout.tianjiasb);
	layout=(RelativeLayout)this.findViewById(R.id.tjsb_ht);
	editText=(EditText)this.findViewById(R.id.tjsb_id);
	editText3=(EditText)this.findViewById(R.id.tjsb_mm);
	layout2=(RelativeLayout)this.findViewById(R.id.tjsb_tj);
	uid=getIntent().getStringExtra("uid");
	client=new AsyncHttpClient();
	layout.setOnClickListener(new MyClick());
	layout2.setOnClickListener(new MyClick());
	
};
private void postTianJia(String path){
	RequestParams params=new RequestParams();
	try {
		params.put("uid", uid);
		params.put("id", id);
		params.put("pwd", psw);
		
	} catch (Exception e) {
		
	}
	client.post(path, params, new AsyncHttpResponseHandler(){
		
		public void onSuccess(int arg0, String arg1) {
			try {
				JSONObject jsonObject=new JSONObject(arg1);
				String success=jsonObject.getString("success");
				// success is read as a string, so only the exact text "true" takes the closing
				// branch.
				if (success.equals("true")) {
					String info=jsonObject.getString("info");
					msg(decodeUnicode(info));
					finish();
				}else {
					// The failure text sits one level deeper, under redirect.info; a missing key
					// throws into the empty catch, so no message appears.
					JSONObject jsonObject2=jsonObject.getJSONObject("redirect");
					String info=jsonObject2.getString("info");
					msg(decodeUnicode(info));
				}
			} catch (Exception e) {
				
			}
		
			super.onSuccess(arg0, arg1);
		};
		public void onFailure(java.lang.Throwable arg0, String arg1) {
			
			msg("访问失败");
			super.onFailure(arg0, arg1);
		};
		
	});
	
	
	
};
private class MyClick implements View.OnClickListener{
	public void onClick(View v) {
	 // Both ids are tested separately rather than with else, which works because a view has only
	 // one id.
	 if (v.getId()==R.id.tjsb_ht) {
		finish();
	}
			if (v.getId()==R.id.tjsb_tj) {
				 id=editText.getText().toString();
				 psw=editText3.getText().toString();
				String path=path()+"api/index/adddevice";
				postTianJia(path);
			}	
		
		
	}
	
	
	
}
}
