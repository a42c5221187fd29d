/*
 * Shows the user's promotion code and points, and shares an invitation containing the code through
 * the WeChat SDK. onCreate reads uid from peiZhi(). On a fresh start it then either claims the
 * share reward, whose onFinish loads the promotion data, or shows a notice and loads that data
 * directly. getTuiGuang fills `tgm`, which fenXiang needs before it builds and sends the text
 * message; when the send is accepted, this page finishes.
 */
package com.braritra.bin.geren.tuiguang;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braritra.bin.jiaju.GongJuActivity;
import com.braritra.bin.jiaju.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 推广中心：推广码，分享到微信
 * fenxiang: 0 个人中心进入；1 分享成功，2 取消，3 拒绝（WXEntryActivity 回调）
 */
public class TuiGuangActivity extends GongJuActivity {
	private static final String APP_ID = "WX_APP_ID_PLACEHOLDER";//与WXEntryActivity相同
	RelativeLayout layout;//回退按钮
	TextView tgmText, jfText;
	Button button;
	String uid, fenxiang, tgm;
	AsyncHttpClient client;
	IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tuiguang);
		layout = (RelativeLayout) findViewById(R.id.tuiguang_ht);
		tgmText = (TextView) findViewById(R.id.tuiguang_tgm);
		jfText = (TextView) findViewById(R.id.tuiguang_jf);
		button = (Button) findViewById(R.id.tuiguang_fx);

		uid = peiZhi().getString("uid", "");
		fenxiang = getIntent().getStringExtra("fenxiang");
		client = new AsyncHttpClient();
		api = WXAPIFactory.createWXAPI(this, APP_ID, false);

		layout.setOnClickListener(new MyClick());
		button.setOnClickListener(new MyClick());

		// Checked only when savedInstanceState is null, so a recreated activity neither claims the
		// reward again nor repeats a notice. The return skips the direct load, because
		// postFenXiang loads the points when it finishes.
		if (savedInstanceState == null && "1".equals(fenxiang)) {
			postFenXiang(path() + "api/User/shareReward");//领取奖励后再显示积分
			return;
		}
		if (savedInstanceState == null && "2".equals(fenxiang)) {
			msg("分享已取消");
		}
		if (savedInstanceState == null && "3".equals(fenxiang)) {
			msg("分享被拒绝");
		}
		getTuiGuang(path() + "api/User/promotion");
	}

	private void getTuiGuang(String path) {
		RequestParams params = new RequestParams();
		try {
			params.put("uid", uid);
		} catch (Exception e) {
		}
		client.post(path, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				System.out.println(content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getString("success").equals("true")) {
						// `tgm` is set only here. When this request fails, it stays null and
						// fenXiang refuses to share.
						tgm = jsonObject.getString("code");
						tgmText.setText(tgm);
						jfText.setText("积分: " + jsonObject.getString("score"));
					} else {
						// When success is not "true", the reason is read from redirect.msg and
						// passed through decodeUnicode before it is shown.
						String msg = jsonObject.getJSONObject("redirect").getString("msg");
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

	// 分享成功，领取奖励
	private void postFenXiang(String path) {
		RequestParams params = new RequestParams();
		try {
			params.put("uid", uid);
		} catch (Exception e) {
		}
		client.post(path, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				System.out.println(content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getString("success").equals("true")) {
						msg(decodeUnicode(jsonObject.getString("msg")));
					} else {
						String msg = jsonObject.getJSONObject("redirect").getString("msg");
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

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish follows both success and failure, so the code and points load either
				// way and the score shown includes any reward.
				getTuiGuang(path() + "api/User/promotion");
			}
		});
	}

	// 分享邀请到微信
	private void fenXiang() {
		if (!api.isWXAppInstalled()) {
			msg("您还未安装微信客户端");
			return;
		}
		// Sharing needs the code, so it waits until getTuiGuang has succeeded.
		if (tgm == null) {
			msg("推广码未获取");
			return;
		}
		// Registers the app id with the SDK before the request is sent.
		api.registerApp(APP_ID);
		String mingcheng = getApplicationInfo().loadLabel(getPackageManager()).toString();
		WXTextObject textObject = new WXTextObject();
		textObject.text = "邀请您使用" + mingcheng + "，注册时填写我的推广码：" + tgm;
		WXMediaMessage message = new WXMediaMessage();
		message.mediaObject = textObject;
		message.description = textObject.text;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds makes each transaction string differ between sends.
		req.transaction = "text" + System.currentTimeMillis();
		req.message = message;
		// WXSceneSession sends the message to a chat instead of the timeline.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		// When sendReq returns false, the page stays open and shows a failure notice.
		if (api.sendReq(req)) {
			finish();//微信回调后由WXEntryActivity重新打开本页
		} else {
			msg("分享失败");
		}
	}

	private class MyClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// These are two separate checks, and only one id can match a given view.
			if (v.getId() == R.id.tuiguang_ht) {
				finish();
			}
			if (v.getId() == R.id.tuiguang_fx) {
				fenXiang();
			}
		}
	}
}
