/*
 * Shows one camera's live picture: while started it registers a frame listener, starts the
 * library's stream for the sbid it was opened with, and hands frames from the library thread to a
 * main-thread handler that turns RGB bytes into a bitmap. Stopping ends the stream, unregisters
 * the listener and drops pending frames.
 */
package com.braritra.bin.shouye.shipin;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braritra.bin.jiaju.BridgeService;
import com.braritra.bin.jiaju.GongJuActivity;
import com.braritra.bin.jiaju.R;

import vstc2.nativecaller.NativeCaller;

/**
 * 实时视频
 */
public class ShiPinActivity extends GongJuActivity {
	RelativeLayout layout;//返回
	TextView textView, textView2;//标题，提示
	ImageView imageView;
	String uid, id, sbid;

	//一帧：arg1 宽，arg2 高，obj CustomBufferData（RGB）
	Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			CustomBufferData shuju = (CustomBufferData) msg.obj;
			int[] colors = new int[msg.arg1 * msg.arg2];
			// Stops at the pixel count or at the reported byte length, whichever ends first;
			// pixels not reached stay 0.
			for (int i = 0; i < colors.length && i * 3 + 2 < shuju.head.length; i++) {
				// Masking with 0xff undoes byte sign extension; for example bytes 0x12, 0x34, 0x56
				// give opaque 0xFF123456.
				colors[i] = 0xff000000 | (shuju.data[i * 3] & 0xff) << 16 | (shuju.data[i * 3 + 1] & 0xff) << 8 | (shuju.data[i * 3 + 2] & 0xff);
			}
			imageView.setImageBitmap(Bitmap.createBitmap(colors, msg.arg1, msg.arg2, Bitmap.Config.ARGB_8888));
			textView2.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shipin);
		uid = getIntent().getStringExtra("uid");
		id = getIntent().getStringExtra("id");
		sbid = getIntent().getStringExtra("sbid");
		layout = (RelativeLayout) findViewById(R.id.sp_ht);
		textView = (TextView) findViewById(R.id.sp_bt);
		textView2 = (TextView) findViewById(R.id.sp_ts);
		imageView = (ImageView) findViewById(R.id.sp_tp);
		textView.setText(sbid);
		layout.setOnClickListener(new MyClick());
	}

	@Override
	protected void onStart() {
		super.onStart();
		BridgeService.setPlayInterface(new BridgeService.PlayInterface() {
			public void shiPin(String did, byte[] data, int len, int width, int height) {
				// Filtering on did keeps frames of other devices out of this page.
				if (!sbid.equals(did)) return;
				CustomBufferData shuju = new CustomBufferData();
				shuju.head = new CustomBufferHead();
				shuju.head.length = len;
				shuju.data = data;
				handler.removeMessages(1);//只显示最新一帧
				handler.obtainMessage(1, width, height, shuju).sendToTarget();
			}
		});
		NativeCaller.StartPPPPLivestream(sbid, 10);
	}

	@Override
	protected void onStop() {
		super.onStop();
		NativeCaller.StopPPPPLivestream(sbid);
		BridgeService.setPlayInterface(null);
		// Clears any frame already queued, so the handler does not draw after the page stops.
		handler.removeMessages(1);
	}

	private class MyClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.sp_ht) {
				finish();
			}
		}
	}
}
