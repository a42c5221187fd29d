/*
 * Shows the detail screen for one record, using the id, the distance text and the caller's
 * coordinates passed in the launching Intent extras. onCreate binds the views and posts the id to
 * the storeInfo endpoint with AsyncHttpClient. The response handler builds a ShangJiaInfo and
 * stores two extra image names in fields. onFinish then fills the text views and asks a Volley
 * ImageLoader for three images. The click handlers read that shared jiaInfo field: back finishes,
 * scan opens CaptureActivity for a result, and navigate and call act only once jiaInfo is set.
 */
package com.braritra.bin.bianmin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.braritra.bin.bianmin.activity.CaptureActivity;
import com.braritra.bin.bianmin.activity.RGBLuminanceSource;
import com.braritra.bin.bianmin.daohang.DaoHangActivity;
import com.braritra.bin.jiaju.GongJuActivity;
import com.braritra.bin.jiaju.R;
import com.braritra.bin.shouye.BitmapCache;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShangJiaXQActivity extends GongJuActivity {
	/**
	 * Request code that onActivityResult matches to recognise the reply from CaptureActivity.
	 */
	private static final int SCAN_QR = 1;

	RelativeLayout layout;
	RelativeLayout layout2;
	TextView textView;
	TextView textView2;
	TextView textView3;
	TextView textView4;
	TextView textView5;
	TextView textView6;
	TextView textView7;
	ImageView imageView;
	ImageView imageView2;
	ImageView imageView3;
	ImageView imageView4;
	ImageView imageView5;
	String id;
	/**
	 * Shown exactly as received, with "km" appended.
	 */
	String juli;

	RequestQueue queue;
	AsyncHttpClient client;
	ImageLoader imageLoader;
	ShangJiaInfo jiaInfo;
	/**
	 * These are the caller's own coordinates, forwarded to the navigation screen as lat and lon.
	 * The record's coordinates go as lat2 and lon2. Bundle.getDouble yields 0.0 for a missing key.
	 */
	double lat;
	double lon;
	/**
	 * Names from the first two entries of store_show_id, appended to path() in onFinish to form
	 * image URLs.
	 */
	String sjpt;
	String sjpt2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shangjiaxq);
		findView();

		// The launching Intent must carry extras, because the bundle is used without a null check.
		Bundle bundle = this.getIntent().getExtras();
		id = bundle.getString("id");
		juli = bundle.getString("juli");
		lat = bundle.getDouble("lat");
		lon = bundle.getDouble("lon");

		client = new AsyncHttpClient();
		queue = Volley.newRequestQueue(context);
		imageLoader = new ImageLoader(queue, new BitmapCache(context));

		// The request is asynchronous, so the views are filled later in onFinish. The listeners
		// are attached right away, which means a click can arrive while jiaInfo is still null.
		getShangJiaInfo(path()+"api/Index/storeInfo");
		implem();
	}

	private void findView() {
		layout = (RelativeLayout) this.findViewById(R.id.sjxq_ht);
		layout2 = (RelativeLayout) this.findViewById(R.id.sjxq_sm);
		textView = (TextView) this.findViewById(R.id.sjxq_spmc);
		textView2 = (TextView) this.findViewById(R.id.sjxq_jl);
		textView3 = (TextView) this.findViewById(R.id.sjxq_sjdz);
		textView4 = (TextView) this.findViewById(R.id.sjxq_sjdh);
		textView5 = (TextView) this.findViewById(R.id.sjxq_sjyysj);
		textView6 = (TextView) this.findViewById(R.id.sjxq_sjzk);
		textView7 = (TextView) this.findViewById(R.id.sjxq_sjjs);
		imageView = (ImageView) this.findViewById(R.id.sjxq_sjtp);
		imageView2 = (ImageView) this.findViewById(R.id.sjxq_dh);
		imageView3 = (ImageView) this.findViewById(R.id.sjxq_dhtp);
		imageView4 = (ImageView) this.findViewById(R.id.sjxq_sjtpjs);
		imageView5 = (ImageView) this.findViewById(R.id.sjxq_sjtpjstwo);
	}

	private void implem() {
		layout.setOnClickListener(new MyClick());
		layout2.setOnClickListener(new MyClick());
		imageView2.setOnClickListener(new MyClick());
		imageView3.setOnClickListener(new MyClick());
	}

	/**
	 * Sends the id as a form parameter. The reply counts as successful only when "success" reads
	 * "true" and data holds every key read below. A missing key makes the JSON getters throw, so
	 * the catch shows the failure toast and jiaInfo stays unset.
	 */
	private void getShangJiaInfo(String path) {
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
					JSONObject object = new JSONObject(content);
					if (object.getString("success").equals("true")) {

						JSONObject data = object.getJSONObject("data");

						String sjid = data.getString("id");
						String sjtp = data.getString("ico");
						String sjname = data.getString("name");
						String sjaddr = data.getString("address");
						String sjtel = data.getString("tel");
						// "Y" is stored as the latitude and "X" as the longitude.
						String sjlat = data.getString("Y");
						String sjlon = data.getString("X");
						String sjyysj = data.getString("open_time");
						String sjjs = data.getString("introduce");
						String sjzk = data.getString("discount");

						JSONArray arr = data.getJSONArray("store_show_id");
						// Only entries 0 and 1 are kept, whatever i is. With a single entry the
						// second image name stays null; with no entries both stay null.
						for (int i = 0; i < arr.length(); i++) {
							sjpt = arr.getString(0);
							sjpt2 = arr.optString(1, null);
						}

						// Assigned last, so any exception above leaves jiaInfo null.
						jiaInfo = new ShangJiaInfo(sjid, sjtp, sjname,
								sjaddr, sjtel, sjlat, sjlon, sjyysj, sjjs, sjzk);

					}
				} catch (Exception e) {
					Toast.makeText(context, "访问失败", Toast.LENGTH_SHORT).show();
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
				// onFinish runs after both onSuccess and onFailure, so this one place updates the
				// views for either outcome.
				super.onFinish();
				// nothing to show when the request failed or returned no store
				if (jiaInfo == null) {
					return;
				}
				textView.setText(jiaInfo.getSjname());
				textView2.setText(juli + "km");
				textView3.setText("地址：" + jiaInfo.getSjaddr());
				textView4.setText("电话：" + jiaInfo.getSjtel());
				textView5.setText("营业时间：" + jiaInfo.getSjyysj());
				textView6.setText("示例客户享受 " + jiaInfo.getSjzk() + " 折优惠");
				textView7.setText(jiaInfo.getSjjs());
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(
						imageView, R.drawable.kong_03, R.drawable.kong_03);
				// Each URL joins path() to a relative name from the reply. kong_03 is shown while
				// loading and when loading fails.
				imageLoader.get(path() + jiaInfo.getSjtp(), listener);
				ImageLoader.ImageListener listener1 = ImageLoader.getImageListener(
						imageView4, R.drawable.kong_03, R.drawable.kong_03);
				imageLoader.get(path() + sjpt, listener1);
				ImageLoader.ImageListener listener2 = ImageLoader.getImageListener(
						imageView5, R.drawable.kong_03, R.drawable.kong_03);
				imageLoader.get(path() + sjpt2, listener2);

			}

		});
	}

	/**
	 * One listener type serves all four views and dispatches on the view id. Each view gets its
	 * own instance, but the instances hold no state.
	 */
	private class MyClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.sjxq_ht) {
				finish();
			}
			if (v.getId() == R.id.sjxq_sm) {
				Intent intent = new Intent(ShangJiaXQActivity.this,
						CaptureActivity.class);
				startActivityForResult(intent, SCAN_QR);
			}
			if (v.getId() == R.id.sjxq_dh && jiaInfo != null) {
				Intent intent = new Intent(ShangJiaXQActivity.this,
						DaoHangActivity.class);
				// Does nothing until jiaInfo is loaded. The coordinate strings must be numeric, or
				// Double.valueOf throws.
				intent.putExtra("mudd", jiaInfo.getSjname());
				intent.putExtra("lat", lat);
				intent.putExtra("lon", lon);
				intent.putExtra("lat2", Double.valueOf(jiaInfo.getSjlat())
						.doubleValue());
				intent.putExtra("lon2", Double.valueOf(jiaInfo.getSjlon())
						.doubleValue());
				startActivity(intent);
			}
			if (v.getId() == R.id.sjxq_dhtp && jiaInfo != null) {
				// Recovers the number from the displayed text by splitting on the full-width
				// colon, so it depends on the "电话：" prefix set in onFinish. For example,
				// "电话：12345" splits into "电话" and "12345", and index 1 is dialled.
				String[] spstr = textView4.getText().toString().split("：");
				System.out.print(spstr[1]);
				// ACTION_CALL dials without a confirmation step, so the app needs the CALL_PHONE
				// permission.
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + spstr[1]));
				startActivity(intent);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK replies are read, so a cancelled scan shows nothing.
		if (resultCode == Activity.RESULT_OK) {
			Bundle bundle = null;

			switch (requestCode) {

			case SCAN_QR:

				bundle = data.getExtras();
				// The scanner's decoded text is read under the key "result".
				String result = bundle.getString("result");
				msg("解析结果：" + result);

				break;
			}
		}
	}

	/**
	 * Decodes a QR code from an image file path. It returns the zxing Result, or null when
	 * decoding fails.
	 */
	private Result parseQRcodeBitmap(String bitmapPath) {
		Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8"); // 设置二维码内容的编码

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(bitmapPath, options); // 此时返回的bitmap为null
		// The first pass read only the dimensions. Integer division by 400 gives 3 for a
		// 1200-pixel-tall image and 0 for a 300-pixel one, which is raised to 1 below. The decoder
		// rounds a sample size down to a power of two, so 3 acts as 2.
		options.inSampleSize = options.outHeight / 400;
		if (options.inSampleSize <= 0) {
			options.inSampleSize = 1; // 防止其值小于或等于0
		}

		options.inJustDecodeBounds = false;
		// The second pass decodes the pixels at that reduced size before they are turned into
		// luminance for the reader.
		Bitmap bm = BitmapFactory.decodeFile(bitmapPath, options);
		RGBLuminanceSource rgbLuminanceSource = new RGBLuminanceSource(bm);
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(
				rgbLuminanceSource));

		QRCodeReader reader = new QRCodeReader();
		Result result = null;
		try {
			// Any exception, including finding no code, is swallowed and leaves result null.
			result = reader.decode(binaryBitmap, hints);
		} catch (Exception e) {

		}
		return result;
	}

}
