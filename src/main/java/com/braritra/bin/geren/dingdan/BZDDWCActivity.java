/*
 * Shows one finished installation order. onCreate reads the uid and order id from the launching
 * Intent, wires the back button and sends one GET to the orderInfo endpoint. The success handler
 * only parses the reply into string fields. onFinish, which runs after success or failure, copies
 * those fields into the views, loads the picture through the Volley ImageLoader and paints five
 * stars from the score. The AsyncHttpClient carries the data request, while the Volley queue only
 * serves the image and is stopped in onDestroy.
 */
package com.braritra.bin.geren.dingdan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.braritra.bin.jiaju.GongJuActivity;
import com.braritra.bin.jiaju.R;
import com.braritra.bin.shouye.BitmapCache;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class BZDDWCActivity extends GongJuActivity {

	RelativeLayout backLayout;
	ImageView photoView, star1, star2, star3, star4, star5;
	TextView nameView, priceView, yearView, addressView, timeView, agentView;
	/**
	 * These are filled only by the orderInfo reply and stay null until it is parsed; score also
	 * acts as the sign that parsing got past the order_commit object.
	 */
	String uid, dddj, ddsl, ddspm, dddz, id, score, ddwcsj, ddtp, AgentID;
	AsyncHttpClient client;

	RequestQueue queue;
	ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bzddwc);
		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");
		id = intent.getStringExtra("id");
		client = new AsyncHttpClient();

		// The queue and its bitmap cache exist only for the order photo; the text data goes
		// through client.
		queue = Volley.newRequestQueue(this);
		imageLoader = new ImageLoader(queue, new BitmapCache(this));
		// findView and implem run before the request is sent because onFinish writes into the
		// views that findView looks up.
		findView();
		implem();
		String path = path()+"api/user/orderInfo";
		getDDXQInfo(path);
	}

	@Override
	protected void onDestroy() {
		// Stopping the queue before the superclass teardown halts its dispatchers, so queued image
		// loads are not processed after the screen is gone.
		queue.stop();
		super.onDestroy();
	}

	private void findView() {
		backLayout = (RelativeLayout) findViewById(R.id.bzddwc_ht);
		nameView = (TextView) findViewById(R.id.bzddwc_spmc);
		priceView = (TextView) findViewById(R.id.bzddwc_spdj);
		yearView = (TextView) findViewById(R.id.bzddwc_spfwsj);
		addressView = (TextView) findViewById(R.id.bzddwc_spht);
		timeView = (TextView) findViewById(R.id.bzddwc_spxdsj);
		agentView = (TextView) findViewById(R.id.bzddwc_yggh);
		photoView = (ImageView) findViewById(R.id.bzddwc_sptp);
		star1 = (ImageView) findViewById(R.id.bzddwc_one);
		star2 = (ImageView) findViewById(R.id.bzddwc_two);
		star3 = (ImageView) findViewById(R.id.bzddwc_three);
		star4 = (ImageView) findViewById(R.id.bzddwc_four);
		star5 = (ImageView) findViewById(R.id.bzddwc_five);
	}

	private void implem() {
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void getDDXQInfo(String path) {
		RequestParams params = new RequestParams();
		try {
			params.put("uid", uid);
			// The type value "3" is the same one BaoZhuangDDActivity sends with its list request.
			params.put("type", "3");
			params.put("id", id);
		} catch (Exception e) {

		}
		client.get(path, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				System.out.println(content);
				// Any JSON error, including a missing key, is swallowed. Fields parsed before the
				// failing key keep their values, the rest stay null, and onFinish shows them as
				// they are.
				try {
					JSONObject jsonObject = new JSONObject(content);
					String success = jsonObject.getString("success");
					// success is compared as a string, so any other value leaves every field null
					// and the screen unfilled.
					if (success.equals("true")) {
						JSONObject jsonObject2 = jsonObject
								.getJSONObject("data");
						ddtp = jsonObject2.getString("pic");

						JSONObject jsonObject3 = jsonObject2
								.getJSONObject("order_commit");
						score = jsonObject3.getString("score");
						AgentID = jsonObject3.getString("AgentID");
						ddwcsj = jsonObject3.getString("update_time");

						JSONObject jsonObject4 = jsonObject2
								.getJSONObject("userinfo");
						ddspm = jsonObject4.getString("name");
						// The two address parts are joined with no separator, so "A" and "12"
						// become "A12".
						dddz = jsonObject4.getString("address")
								+ jsonObject4.getString("address_detail");
						dddj = jsonObject4.getString("service_price");
						ddsl = jsonObject4.getString("service_time");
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
				super.onFinish();
				// onFinish also follows a failed request, so this null check is what keeps the
				// labels from being set when nothing was parsed; they then keep their layout text.
				if (score != null) {
					nameView.setText("报装人：" + ddspm);
					priceView.setText("单价：￥" + dddj);
					yearView.setText("年限：X" + ddsl);
					addressView.setText("户头：" + dddz);
					// times comes from GongJuActivity and receives the raw update_time string.
					timeView.setText("完成时间：" + times(ddwcsj));
					agentView.setText(AgentID);
					// The picture path from the reply is appended to the same base from path()
					// used for the API; kong_03 serves as both the loading and the error image.
					String tupian = path() + ddtp;
					ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(
							photoView, R.drawable.kong_03, R.drawable.kong_03);
					imageLoader.get(tupian, imageListener);
					photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// light up as many stars as the score
					if (score.equals("1")) {
						// For example, score "3" sets stars one to three to lanxing and stars four
						// and five to huixing. A score outside "1" to "5", such as "0" or "4.5",
						// matches no branch and leaves all five as the layout drew them.
						star1.setImageResource(R.drawable.lanxing_26);
						star2.setImageResource(R.drawable.huixing_26);
						star3.setImageResource(R.drawable.huixing_26);
						star4.setImageResource(R.drawable.huixing_26);
						star5.setImageResource(R.drawable.huixing_26);
					} else if (score.equals("2")) {
						star1.setImageResource(R.drawable.lanxing_26);
						star2.setImageResource(R.drawable.lanxing_26);
						star3.setImageResource(R.drawable.huixing_26);
						star4.setImageResource(R.drawable.huixing_26);
						star5.setImageResource(R.drawable.huixing_26);
					} else if (score.equals("3")) {
						star1.setImageResource(R.drawable.lanxing_26);
						star2.setImageResource(R.drawable.lanxing_26);
						star3.setImageResource(R.drawable.lanxing_26);
						star4.setImageResource(R.drawable.huixing_26);
						star5.setImageResource(R.drawable.huixing_26);
					} else if (score.equals("4")) {
						star1.setImageResource(R.drawable.lanxing_26);
						star2.setImageResource(R.drawable.lanxing_26);
						star3.setImageResource(R.drawable.lanxing_26);
						star4.setImageResource(R.drawable.lanxing_26);
						star5.setImageResource(R.drawable.huixing_26);
					} else if (score.equals("5")) {
						star1.setImageResource(R.drawable.lanxing_26);
						star2.setImageResource(R.drawable.lanxing_26);
						star3.setImageResource(R.drawable.lanxing_26);
						star4.setImageResource(R.drawable.lanxing_26);
						star5.setImageResource(R.drawable.lanxing_26);
					}

				}
			}

		});
	}
}
