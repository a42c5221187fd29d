/*
 * Shows and edits one member's permissions. onCreate posts the member id to load an auth record,
 * and its response fills e_id, pwdqx and to_uid. getMiMa, getGuanLiYuan and getShanChu later send
 * those fields, so they only carry values once that first request has succeeded. The password
 * switch and the transfer switch each ask for confirmation before they post, and they are put back
 * to off when the user cancels or the server refuses. The delete row also asks first, then posts a
 * removal, and the screen closes on success.
 */
package com.braritra.bin.shouye.quanxian;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.braritra.bin.jiaju.GongJuActivity;
import com.braritra.bin.jiaju.R;
import com.braritra.bin.jiaju.SlideSwitch;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class QXFenPeiActivity extends GongJuActivity {
	RelativeLayout layout, layout2;
	SlideSwitch slideSwitch, slideSwitch2;
	AsyncHttpClient client;
	/**
	 * id and uid come from the launching intent. The other three are set only by a successful
	 * getQuanXian response and stay null until then, and later requests send whatever they hold at
	 * that moment.
	 */
	String id, uid, e_id, pwdqx, to_uid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qxfenpei);
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		uid = intent.getStringExtra("uid");
		client = new AsyncHttpClient();
		layout = (RelativeLayout) findViewById(R.id.qx_ht);
		layout2 = (RelativeLayout) findViewById(R.id.qx_sc);
		slideSwitch = (SlideSwitch) findViewById(R.id.qx_mm);
		slideSwitch2 = (SlideSwitch) findViewById(R.id.qx_zr);
		layout.setOnClickListener(new MyClick());
		layout2.setOnClickListener(new MyClick());
		// The load is asynchronous, so the password switch's starting state is set in the
		// handler's onFinish, not here.
		getQuanXian(path()+"api/Index/memberAuth");
		// The transfer switch always starts off, whatever the server record says.
		slideSwitch2.setToggleState(false);
		slideSwitch.setmChangedListener(new SlideSwitch.OnToggleStateChangedListener() {
			
			public void onToggleStateChanged(boolean state) {
				// Only turning a switch on triggers a request; turning it off sends nothing.
				if(state){
					new AlertDialog.Builder(QXFenPeiActivity.this)
					.setTitle("我的提示")
					.setMessage("确定允许对方修改密码吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							
							getMiMa(path()+"api/index/memberAuthSetPwd");
						}

					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// Cancelling turns the switch back off, so its position matches the
							// fact that no request was sent.
							slideSwitch.setToggleState(false);
						}

					}).show();
				}
			}
		});
		slideSwitch2.setmChangedListener(new SlideSwitch.OnToggleStateChangedListener() {
			
			public void onToggleStateChanged(boolean state) {
				if(state){
					new AlertDialog.Builder(QXFenPeiActivity.this)
					.setTitle("我的提示")
					.setMessage("确定转让管理员给对方吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							
							getGuanLiYuan(path()+"api/User/moveAdmin");
						}

					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							slideSwitch2.setToggleState(false);
						}

					}).show();
				}
			}
		});
	}
	
	/**
	 * Posts id, uid and e_id to remove the member. On "success" equal to "true" it shows the
	 * server's decoded message and closes the screen; otherwise it shows redirect.msg. Malformed
	 * JSON is swallowed and nothing is shown.
	 */
	public void getShanChu(String path) {
		RequestParams params = new RequestParams();
		try {
			params.put("id", id);
			params.put("uid", uid);
			params.put("e_id", e_id);
		} catch (Exception e) {
		}
		client.post(path, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				System.out.println(content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getString("success").equals("true")) {
						String message = jsonObject.getString("message");
						msg(decodeUnicode(message));
						finish();
					} else {
						JSONObject jsonObject2 = jsonObject.getJSONObject("redirect");
						String msg = jsonObject2.getString("msg");
						msg(decodeUnicode(msg));
					}

				} catch (Exception e) {
				}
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
	 * Posts only the member id. A successful response copies data.e_id, data.is_setPwd and
	 * data.uid into the fields that the other requests reuse.
	 */
	public void getQuanXian(String path) {
		RequestParams params = new RequestParams();
		try {
			params.put("id", id);
		} catch (Exception e) {
		}
		client.post(path, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				System.out.println(content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getString("success").equals("true")) {
						JSONObject data = jsonObject.getJSONObject("data");
						e_id = data.getString("e_id");
						pwdqx = data.getString("is_setPwd");
						to_uid = data.getString("uid");
						
					}

				} catch (Exception e) {
				}
				super.onSuccess(statusCode, content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				msg("访问失败");
				super.onFailure(error, content);
			}
			
			// onFinish runs after both success and failure, so the switch is always set once the
			// load ends.
			@Override
			public void onFinish() {
				super.onFinish();
				// pwdqx stays null when the request failed
				if(pwdqx == null || pwdqx.equals("0")){
					slideSwitch.setToggleState(false);
				}else{
					slideSwitch.setToggleState(true);
				}
			}
		});
	}
	
	/**
	 * Sends the loaded record's uid as to_uid, the caller's uid, and e_id under the key "id", not
	 * the activity's id field.
	 */
	public void getGuanLiYuan(String path) {
		RequestParams params = new RequestParams();
		try {
			params.put("to_uid", to_uid);
			params.put("uid", uid);
			params.put("id", e_id);
		} catch (Exception e) {
		}
		client.post(path, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				System.out.println(content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getString("success").equals("true")) {
						msg("转让管理员成功");
						finish();
					}else{
						JSONObject jsonObject2 = jsonObject.getJSONObject("redirect");
						String msg = jsonObject2.getString("msg");
						msg(decodeUnicode(msg));
						// On refusal the switch is reset so it does not stay on after a failed
						// transfer.
						slideSwitch2.setToggleState(false);
					}

				} catch (Exception e) {
				}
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
	 * Posts the same three parameters as getShanChu. Success shows a fixed message and closes the
	 * screen; refusal shows redirect.msg and turns the password switch back off.
	 */
	public void getMiMa(String path) {
		RequestParams params = new RequestParams();
		try {
			params.put("id", id);
			params.put("uid", uid);
			params.put("e_id", e_id);
		} catch (Exception e) {
		}
		client.post(path, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				System.out.println(content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getString("success").equals("true")) {
						msg("允许修改密码");
						finish();
					}else{
						JSONObject jsonObject2 = jsonObject.getJSONObject("redirect");
						String msg = jsonObject2.getString("msg");
						msg(decodeUnicode(msg));
						slideSwitch.setToggleState(false);
					}

				} catch (Exception e) {
				}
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
	 * One listener serves both rows and tells them apart by view id: qx_ht closes the screen,
	 * qx_sc opens the delete confirmation.
	 */
	private class MyClick implements android.view.View.OnClickListener {

		public void onClick(View arg0) {

			if (arg0.getId() == R.id.qx_ht) {
				finish();
			}
			if(arg0.getId() == R.id.qx_sc){
				new AlertDialog.Builder(QXFenPeiActivity.this)
				.setTitle("我的提示")
				.setMessage("确定要删除吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						
						getShanChu(path()+"api/Index/deleteAuthMember");
					}

				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					// Cancel only dismisses the dialog; no request is made.
					public void onClick(DialogInterface dialog, int which) {
						
					}

				}).show();
			}
		}

	}

}
