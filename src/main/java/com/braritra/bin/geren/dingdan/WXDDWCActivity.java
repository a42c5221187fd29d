/*
 * Shows a repair order's details and its rating without editing them. onCreate reads uid and id
 * from the launching Intent, binds the views, makes the back area call finish(), and then sends a
 * GET for the order. The response handler copies JSON fields into activity fields in onSuccess and
 * draws them only in onFinish. The text views and the five-star row therefore show whatever those
 * fields hold when the request ends.
 */
package com.braritra.bin.geren.dingdan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.bin.jiaju.GongJuActivity;
import com.braritra.bin.jiaju.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class WXDDWCActivity extends GongJuActivity {
	ImageView star1, star2, star3, star4, star5;
	RelativeLayout layout;
	TextView textView, textView2, textView3, textView4, textView5, textView6;
	AsyncHttpClient client;
	/**
	 * Both come from the Intent extras and go into the request unchanged, so either may be null if
	 * the launcher left that extra out.
	 */
	String uid, id;
	/**
	 * Set in onSuccess and read in onFinish. score stays a string and is compared against "1" to
	 * "5".
	 */
	String e_id, wx_type, createtime, content, AgentID, score, update_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wxddwc);
		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");
		id = intent.getStringExtra("id");

		client = new AsyncHttpClient();
		findView();
		implem();
		// Must run after findView, because the handler's onFinish writes into the views that
		// findView binds.
		getDDXQInfo(path()+"api/User/orderinfo");
	}

	private void findView() {
		layout = (RelativeLayout) findViewById(R.id.wxddwc_ht);
		textView = (TextView) findViewById(R.id.wxddwc_sbbh);
		textView2 = (TextView) findViewById(R.id.wxddwc_wxlx);
		textView3 = (TextView) findViewById(R.id.wxddwc_xdsj);
		textView4 = (TextView) findViewById(R.id.wxddwc_wtmsxq);
		textView5 = (TextView) findViewById(R.id.wxddwc_wcsj);
		textView6 = (TextView) findViewById(R.id.wxddwc_yggh);
		star1 = (ImageView) findViewById(R.id.wxddwc_one);
		star2 = (ImageView) findViewById(R.id.wxddwc_two);
		star3 = (ImageView) findViewById(R.id.wxddwc_three);
		star4 = (ImageView) findViewById(R.id.wxddwc_four);
		star5 = (ImageView) findViewById(R.id.wxddwc_five);
	}

	private void implem() {
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void getDDXQInfo(String path) {
		RequestParams params = new RequestParams();
		// Any exception from put is swallowed, so the request still goes out with whichever params
		// were added before it.
		try {
			params.put("uid", uid);
			params.put("type", "1");
			params.put("id", id);
		} catch (Exception e) {
		}
		client.get(path, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String content) {
				System.out.println(content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					String success = jsonObject.getString("success");
					// Only a success value equal to "true" copies data. Any other value, or a
					// parse error caught below, leaves the fields as they were.
					if (success.equals("true")) {
						JSONObject data = jsonObject.getJSONObject("data");
						e_id = data.getString("e_id");
						wx_type = data.getString("wx_type");
						createtime = data.getString("createtime");
						// The onSuccess parameter named content shadows the field, so the
						// qualified name is needed to store the order text.
						WXDDWCActivity.this.content = data.getString("content");
						// order_commit is read after data's own fields. If it is missing or
						// malformed, e_id, wx_type, createtime and content are already set, while
						// update_time, AgentID and score keep their old values.
						JSONObject order_commit = data
								.getJSONObject("order_commit");
						update_time = order_commit.getString("update_time");
						AgentID = order_commit.getString("AgentID");
						score = order_commit.getString("score");
					}
				} catch (Exception e) {
				}
				super.onSuccess(statusCode, content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(context, "访问失败", Toast.LENGTH_SHORT).show();
				super.onFailure(error, content);
			}

			@Override
			public void onFinish() {
				// onFinish runs after onSuccess and after onFailure. The views are filled even
				// when the request failed, showing whatever the fields currently hold.
				super.onFinish();
				textView.setText("设备编号：" + e_id);
				textView2.setText("维修类型：" + wx_type);
				textView3.setText("下单时间：" + times(createtime));
				textView4.setText(content);
				textView5.setText("完成时间：" + times(update_time));
				textView6.setText(AgentID);
				// Fill in as many stars as the order's score
				if ("1".equals(score)) {
					// Example: score "3" gives lanxing_26 on stars one to three and huixing_26 on
					// four and five. A null score, or any value outside "1" to "5", matches no
					// branch and leaves the layout's own images.
					star1.setImageResource(R.drawable.lanxing_26);
					star2.setImageResource(R.drawable.huixing_26);
					star3.setImageResource(R.drawable.huixing_26);
					star4.setImageResource(R.drawable.huixing_26);
					star5.setImageResource(R.drawable.huixing_26);
				} else if ("2".equals(score)) {
					star1.setImageResource(R.drawable.lanxing_26);
					star2.setImageResource(R.drawable.lanxing_26);
					star3.setImageResource(R.drawable.huixing_26);
					star4.setImageResource(R.drawable.huixing_26);
					star5.setImageResource(R.drawable.huixing_26);
				} else if ("3".equals(score)) {
					star1.setImageResource(R.drawable.lanxing_26);
					star2.setImageResource(R.drawable.lanxing_26);
					star3.setImageResource(R.drawable.lanxing_26);
					star4.setImageResource(R.drawable.huixing_26);
					star5.setImageResource(R.drawable.huixing_26);
				} else if ("4".equals(score)) {
					star1.setImageResource(R.drawable.lanxing_26);
					star2.setImageResource(R.drawable.lanxing_26);
					star3.setImageResource(R.drawable.lanxing_26);
					star4.setImageResource(R.drawable.lanxing_26);
					star5.setImageResource(R.drawable.huixing_26);
				} else if ("5".equals(score)) {
					star1.setImageResource(R.drawable.lanxing_26);
					star2.setImageResource(R.drawable.lanxing_26);
					star3.setImageResource(R.drawable.lanxing_26);
					star4.setImageResource(R.drawable.lanxing_26);
					star5.setImageResource(R.drawable.lanxing_26);
				}
			}

		});
	}
}
