/*
 * Scans camera preview frames for a QR code and returns the first decoded text. kaiQi opens the
 * camera on each resume, and guanBi releases it on pause. The camera and the SurfaceView's surface
 * can arrive in either order, so `hasSurface` records whether surfaceCreated has run, and
 * whichever comes second attaches the display. Each frame reaches onPreviewFrame, which decodes
 * its luminance plane with zxing's QRCodeReader.
 */
package com.braritra.bin.bianmin.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.braritra.bin.jiaju.GongJuActivity;
import com.braritra.bin.jiaju.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Hashtable;

/**
 * 扫一扫: reads the camera's preview frames until one holds a QR code, then returns its text as
 * extra "result" with RESULT_OK.
 */
public class CaptureActivity extends GongJuActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {
	RelativeLayout layout;
	SurfaceView surfaceView;
	SurfaceHolder holder;
	boolean hasSurface;
	Camera camera;
	/**
	 * Preview size in pixels, read in kaiQi; onPreviewFrame needs it to cut the luminance plane
	 * out of each frame.
	 */
	int width, height;
	QRCodeReader reader = new QRCodeReader();
	Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		layout = (RelativeLayout) findViewById(R.id.capture_ht);
		surfaceView = (SurfaceView) findViewById(R.id.capture_sv);
		holder = surfaceView.getHolder();
		holder.addCallback(this);
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
		layout.setOnClickListener(new MyClick());
	}

	@Override
	protected void onResume() {
		super.onResume();
		kaiQi();
	}

	@Override
	protected void onPause() {
		// The camera is released before the pause completes and is opened again on the next
		// onResume.
		guanBi();
		super.onPause();
	}

	private void kaiQi() {
		try {
			camera = Camera.open();
			Camera.Size size = camera.getParameters().getPreviewSize();
			width = size.width;
			height = size.height;
			// Rotates only what the screen shows; frames handed to onPreviewFrame keep the
			// sensor's orientation.
			camera.setDisplayOrientation(90);
			if (hasSurface) {
				camera.setPreviewDisplay(holder);
			}
			camera.setPreviewCallback(this);
			// without a surface yet, frames start once surfaceCreated hands one over
			camera.startPreview();
		} catch (Exception e) {
			// Releases a camera that was opened before the failure.
			guanBi();
			msg("无法打开摄像头");
		}
	}

	private void guanBi() {
		if (camera != null) {
			// The callback is cleared first so no frame reaches this activity once the camera
			// stops. Setting `camera` to null makes a second guanBi do nothing.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// the luminance (Y) plane leads the NV21 frame
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
				width, height, false);
		Result result = null;
		try {
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
		} catch (Exception e) {
			// no code in this frame: wait for the next
		} finally {
			// Clears the reader's state so each frame is decoded on its own.
			reader.reset();
		}
		if (result != null) {
			// Stops the camera before finishing so no further frame produces a second result.
			guanBi();
			Intent intent = new Intent();
			intent.putExtra("result", result.getText());
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		hasSurface = true;
		try {
			if (camera != null) {
				camera.setPreviewDisplay(surfaceHolder);
			}
		} catch (Exception e) {
			msg("无法打开摄像头");
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int w, int h) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// Cleared so a camera opened later is not given this destroyed holder.
		hasSurface = false;
	}

	private class MyClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.capture_ht) {
				finish();
			}
		}
	}
}
