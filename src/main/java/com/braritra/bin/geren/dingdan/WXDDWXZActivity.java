/*
 * Shows a repair order and lets the user rate the service. onCreate reads uid and id from the
 * Intent and sends a GET for the order details; onSuccess stores them in fields and onFinish
 * renders them. The submit area checks that an employee number was typed, then opens a five-star
 * dialog. Star taps set the shared pingfen field, and the dialog's confirm button POSTs user_id,
 * pingfen and the order id. The screen finishes when the server answers success "true", and the
 * back area finishes it at once.
 */
package com.braritra.bin.geren.dingdan;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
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

public class WXDDWXZActivity extends GongJuActivity {
	AsyncHttpClient client;
	RelativeLayout layout, layout2;
	TextView textView, textView2, textView3, textView4;
	EditText editText;
	String uid, id;
	/**
	 * user_id is read from the edit text on each submit tap, and pingfen is set by star taps in
	 * the dialog. pingfen is never cleared, so a score chosen in an earlier dialog is still sent
	 * if a later one is confirmed without a tap.
	 */
	String e_id, wx_type, createtime, content, user_id, pingfen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wxddwxz);
		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");
		id = intent.getStringExtra("id");

		client = new AsyncHttpClient();
		findView();
		implem();
		getDDXQInfo(path()+"api/User/orderinfo");
	}

	private void findView() {
		editText = (EditText) findViewById(R.id.wxddwxz_yggh);
		layout = (RelativeLayout) findViewById(R.id.wxddwxz_ht);
		layout2 = (RelativeLayout) findViewById(R.id.wxddwxz_tj);
		textView = (TextView) findViewById(R.id.wxddwxz_sbbh);
		textView2 = (TextView) findViewById(R.id.wxddwxz_wxlx);
		textView3 = (TextView) findViewById(R.id.wxddwxz_xdsj);
		textView4 = (TextView) findViewById(R.id.wxddwxz_wtmsxq);
	}

	private void implem() {
		// Both areas share one listener class, which tells them apart by view id.
		layout.setOnClickListener(new MyClick());
		layout2.setOnClickListener(new MyClick());
	}

	private void getDDXQInfo(String path) {
		RequestParams params = new RequestParams();
		// Exceptions from put are swallowed, so the GET still goes out with whatever params were
		// added.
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
					// Only "true" copies the order fields. Any other value, or a parse error
					// caught below, keeps their previous values.
					if (success.equals("true")) {
						JSONObject data = jsonObject.getJSONObject("data");
						e_id = data.getString("e_id");
						wx_type = data.getString("wx_type");
						createtime = data.getString("createtime");
						// The qualified name is needed because the parameter content shadows the
						// field.
						WXDDWXZActivity.this.content = data.getString("content");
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
				// onFinish runs after both outcomes, so the views show whatever the fields hold
				// even when the request failed.
				super.onFinish();
				textView.setText("设备编号：" + e_id);
				textView2.setText("维修类型：" + wx_type);
				textView3.setText("下单时间：" + times(createtime));
				textView4.setText(content);
			}

		});
	}

	/**
	 * Called only from the dialog's confirm button, after user_id has been checked as non-empty
	 * and pingfen as non-null.
	 */
	private void postDDXQInfo(String path) {
		RequestParams params = new RequestParams();
		try {
			params.put("user_id", user_id);
			params.put("score", pingfen);
			params.put("id", id);
		} catch (Exception e) {
		}
		client.post(path, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String content) {
				System.out.println(content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					String success = jsonObject.getString("success");
					// Only "true" thanks the user and closes the screen. Another value or an
					// unparseable body shows the failure message and keeps the screen open, so the
					// rating can be sent again.
					if (success.equals("true")) {
						msg("感谢您的评分");
						finish();
					} else {
						msg("访问失败");
					}
				} catch (Exception e) {
					msg("访问失败");
				}
				super.onSuccess(statusCode, content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(context, "访问失败", Toast.LENGTH_SHORT).show();
				super.onFailure(error, content);
			}

		});
	}

	private class MyClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// These are two separate ifs, but a view has one id, so at most one branch runs per
			// tap.
			if (v.getId() == R.id.wxddwxz_ht) {
				WXDDWXZActivity.this.finish();
			}

			if (v.getId() == R.id.wxddwxz_tj) {
				user_id = editText.getText().toString();
				// Only an exactly empty string is rejected, so input made only of spaces passes.
				if (user_id.equals("")) {
					msg("请您输入员工工号");
				} else {
					// Rating dialog: tapping the n-th star gives score n
					View view = LayoutInflater.from(context).inflate(
							R.layout.pingfen_dialog, null);
					final ImageView imageView = (ImageView) view
							.findViewById(R.id.bzddbzz_one);
					final ImageView imageView2 = (ImageView) view
							.findViewById(R.id.bzddbzz_tow);
					final ImageView imageView3 = (ImageView) view
							.findViewById(R.id.bzddbzz_three);
					final ImageView imageView4 = (ImageView) view
							.findViewById(R.id.bzddbzz_four);
					final ImageView imageView5 = (ImageView) view
							.findViewById(R.id.bzddbzz_five);
					// This local shadows the activity's textView field and holds the dialog label
					// that names the chosen score.
					final TextView textView = (TextView) view
							.findViewById(R.id.bzddazz_pl);

					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Each star sets pingfen to its own position. It paints stars up to it
							// with lanxing_26 and the rest with huixing_26: tapping the third
							// gives "3", with three lanxing and two huixing.
							textView.setText("很差");
							pingfen = "1";
							imageView.setImageResource(R.drawable.lanxing_26);
							imageView2.setImageResource(R.drawable.huixing_26);
							imageView3.setImageResource(R.drawable.huixing_26);
							imageView4.setImageResource(R.drawable.huixing_26);
							imageView5.setImageResource(R.drawable.huixing_26);
						}
					});
					imageView2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							textView.setText("差");
							pingfen = "2";
							imageView.setImageResource(R.drawable.lanxing_26);
							imageView2.setImageResource(R.drawable.lanxing_26);
							imageView3.setImageResource(R.drawable.huixing_26);
							imageView4.setImageResource(R.drawable.huixing_26);
							imageView5.setImageResource(R.drawable.huixing_26);
						}
					});
					imageView3.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							textView.setText("一般");
							pingfen = "3";
							imageView.setImageResource(R.drawable.lanxing_26);
							imageView2.setImageResource(R.drawable.lanxing_26);
							imageView3.setImageResource(R.drawable.lanxing_26);
							imageView4.setImageResource(R.drawable.huixing_26);
							imageView5.setImageResource(R.drawable.huixing_26);
						}
					});
					imageView4.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							textView.setText("好");
							pingfen = "4";
							imageView.setImageResource(R.drawable.lanxing_26);
							imageView2.setImageResource(R.drawable.lanxing_26);
							imageView3.setImageResource(R.drawable.lanxing_26);
							imageView4.setImageResource(R.drawable.lanxing_26);
							imageView5.setImageResource(R.drawable.huixing_26);
						}
					});
					imageView5.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							textView.setText("满意");
							pingfen = "5";
							imageView.setImageResource(R.drawable.lanxing_26);
							imageView2.setImageResource(R.drawable.lanxing_26);
							imageView3.setImageResource(R.drawable.lanxing_26);
							imageView4.setImageResource(R.drawable.lanxing_26);
							imageView5.setImageResource(R.drawable.lanxing_26);
						}
					});

					// A new view and dialog are built on each valid submit tap. The stars start
					// from the layout's images while pingfen may still hold an earlier choice.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							WXDDWXZActivity.this);
					builder.setTitle("请您为服务打分：")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setView(view);
					builder.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// The positive button closes the dialog in either case. With
									// no star tapped, the prompt shows after the dialog is gone,
									// and submit must be tapped again.
									if (pingfen == null) {
										msg("请您打分");
									} else {
										// The path is built from the same path() prefix as the
										// GET.
										postDDXQInfo(path()+"api/user/order_commit");
									}
								}
							});
					builder.show();

				}
			}
		}

	}
}
