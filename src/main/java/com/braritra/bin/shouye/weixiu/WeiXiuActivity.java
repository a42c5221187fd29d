/*
 * Files a repair order: onCreate reads uid and the device id from the intent and sends every
 * view's clicks to MyClick. The four type buttons behave as a single-choice group, each storing
 * its fault label in leixing. The submit view checks that a description and a type are present,
 * then postInfo posts uid, content, wx_type, types and e_id to create_order. A "true" success
 * value shows a confirmation and closes the screen; any other value shows a retry prompt. Tapping
 * the phone label starts a call to the number after its full-width colon.
 */
package com.braritra.bin.shouye.weixiu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braritra.bin.jiaju.GongJuActivity;
import com.braritra.bin.jiaju.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class WeiXiuActivity extends GongJuActivity {
	Button button, button2, button3, button4;
	/**
	 * leixing stays null until a type button is pressed, and the submit check relies on that null
	 * to detect no choice.
	 */
	String uid, neirong, id, leixing;
	AsyncHttpClient client;
	EditText editText;
	/**
	 * types is sent as "1" with every order, since nothing in this class reassigns it.
	 */
	String types="1";
	RelativeLayout layout, layout2;
	TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.weixiu);
		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");
		 id = intent.getStringExtra("id");
		client = new AsyncHttpClient();
		button = (Button) this.findViewById(R.id.weixiu_sp);
		button2 = (Button) this.findViewById(R.id.weixiu_bj);
		button3 = (Button) this.findViewById(R.id.weixiu_dy);
		button4 = (Button) this.findViewById(R.id.weixiu_wh);
		layout2 = (RelativeLayout) this.findViewById(R.id.weixiu_tj);
		editText = (EditText) this.findViewById(R.id.weixiu_yy);
		textView = (TextView) this.findViewById(R.id.weixiu_dh);
		layout = (RelativeLayout) this.findViewById(R.id.weixiu_ht);
		layout.setOnClickListener(new MyClick());
		textView.setOnClickListener(new MyClick());
		button.setOnClickListener(new MyClick());
		button2.setOnClickListener(new MyClick());
		button3.setOnClickListener(new MyClick());
		button4.setOnClickListener(new MyClick());
		layout2.setOnClickListener(new MyClick());
	};

	private void postInfo(String url) {
		RequestParams params = new RequestParams();
		try {
			params.put("uid", uid);
			params.put("content", neirong);
			params.put("wx_type", leixing);
			params.put("types", types);
			params.put("e_id", id);
		} catch (Exception e) {

		}
		client.post(url, params, new AsyncHttpResponseHandler() {
			public void onSuccess(int i, String s) {
				// The raw reply is printed before parsing, so it appears in the log even when
				// parsing then fails into the empty catch.
				System.out.println(s);

				try {
					JSONObject jsonObject = new JSONObject(s);
					String success = jsonObject.getString("success");
					if (success.equals("true")) {
						msg("提交成功");
						finish();
					} else
						msg("提交失败,请稍后再试");
				} catch (Exception e) {

				}
				super.onSuccess(i, s);
			};

			public void onFailure(java.lang.Throwable throwable, String s) {

				msg("网络无法访问");
				super.onFailure(throwable, s);
			};
		});
	};

	private class MyClick implements View.OnClickListener {
		public void onClick(View v) {

			// Each type button clears the other three so that only one shows as selected, and its
			// label becomes the wx_type value sent to the server.
			if (v.getId() == R.id.weixiu_sp) {
				button.setSelected(true);
				button2.setSelected(false);
				button3.setSelected(false);
				button4.setSelected(false);
				leixing = "视频故障";
			}
			if (v.getId() == R.id.weixiu_bj) {
				button.setSelected(false);
				button2.setSelected(true);
				button3.setSelected(false);
				button4.setSelected(false);
				leixing = "报警故障";
			}
			if (v.getId() == R.id.weixiu_dy) {
				button.setSelected(false);
				button2.setSelected(false);
				button3.setSelected(true);
				button4.setSelected(false);
				leixing = "电源故障";
			}
			if (v.getId() == R.id.weixiu_wh) {
				button.setSelected(false);
				button2.setSelected(false);
				button3.setSelected(false);
				button4.setSelected(true);
				leixing = "系统检测维修";
			}
			if (v.getId() == R.id.weixiu_ht) {
				finish();
			}
			if (v.getId() == R.id.weixiu_dh) {
				// the phone number follows the full-width colon in the label
				String data = textView.getText().toString();
				String[] spStr = data.split("：");
			
				// Index 1 exists only if the label contains a full-width colon; without one, split
				// returns a single element and this line throws.
				System.out.print(spStr[1]);
				// ACTION_CALL dials immediately rather than opening the dialer, so the app needs
				// the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ spStr[1]));
				startActivity(intent);
			}
			if (v.getId() == R.id.weixiu_tj) {
				neirong = editText.getText().toString();
				// The description is checked before the type, so when both are missing only the
				// description prompt is shown.
				if (neirong.equals("")) {
					msg("请对问题简单描述");
				} else if (leixing==null) {
					msg("请选择维修类型");
				}else {
					String path = path()+"api/index/create_order";
					postInfo(path);
				}
			}
		}

	}
}
