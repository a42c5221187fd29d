/*
 * Checks the convenience-store screens through Robolectric against the local server that JiaJuTest
 * starts fresh for each test: the store list sorted by distance, a store's detail with its
 * pictures and call button, QR scanning from a camera frame, bus routes and their steps, and how
 * the detail behaves when its data is partial or never arrives. Each test opens a screen through
 * an intent, then calls waitFor to run the paused main looper until the network answer has been
 * shown. After that it checks the rows, the intents the screen started or the latest toast.
 */
package com.braritra.bin.bianmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.braritra.bin.JiaJuTest;
import com.braritra.bin.bianmin.activity.CaptureActivity;
import com.braritra.bin.bianmin.daohang.DaoHangActivity;
import com.braritra.bin.bianmin.daohang.GongJiaoXQActivity;
import com.braritra.bin.jiaju.R;
import com.braritra.bin.shouye.ShouYeActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class BianMinTest extends JiaJuTest {
	// the phone's place as the list hands it to a store's detail: Tian'anmen
	static final double LAT = 39.9087, LON = 116.3975;

	/** A store's detail screen as the list opens it, the phone at (LAT, LON). */
	private static ShangJiaXQActivity detail(String id) throws Exception {
		// The extras are the ones the list passes to a store's detail, with the distance already
		// formatted as text.
		Intent intent = new Intent(app(), ShangJiaXQActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("juli", "1.00");
		intent.putExtra("lat", LAT);
		intent.putExtra("lon", LON);
		final ShangJiaXQActivity a = open(intent);
		// The wait ends only when the store object is loaded and its phone field has been filled,
		// so callers get a screen that is fully bound.
		waitFor("the store", () -> a.jiaInfo != null && text(a.getWindow().getDecorView(), R.id.sjxq_sjdh).contains("0106"));
		return a;
	}

	private static boolean shown(ImageView v) {
		// A null drawable, or the kong_03 placeholder resource, counts as not shown, so this is
		// true only once a real picture has replaced the empty default.
		return v.getDrawable() != null && shadowOf(v.getDrawable()).getCreatedFromResId() != R.drawable.kong_03;
	}

	@Test
	public void storesByDistanceToDetail() throws Exception {
		// The last known GPS fix has to be set before the home screen opens the list, because the
		// order and the 0.84km distance asserted below are worked out from it.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9085); // Yong'anli, nearest to the second store
		here.setLongitude(116.4500);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		Intent intent = new Intent(app(), ShouYeActivity.class).putExtra("uid", "1");
		final ShouYeActivity home = Robolectric.buildActivity(ShouYeActivity.class, intent).setup().get();
		tap(home, R.id.shouye_bm);
		final ListView[] shown = new ListView[1];
		// The one-element array lets the lambda pass out the list it found; the wait holds until
		// that view exists and has exactly three stores.
		waitFor("the stores", () -> (shown[0] = home.findViewById(R.id.bm_list)) != null
				&& shown[0].getAdapter().getCount() == 3);
		ListView list = shown[0];
		// nearest first
		assertEquals("朝阳安防服务中心", text(list.getAdapter().getView(0, null, list), R.id.bmmb_mc));
		assertEquals("0.84km", text(list.getAdapter().getView(0, null, list), R.id.bmmb_jl));
		assertEquals("海淀智能家居馆", text(list.getAdapter().getView(2, null, list), R.id.bmmb_mc));

		// A null view is enough here; position 0 is the nearest store.
		list.performItemClick(null, 0, 0);
		final ShangJiaXQActivity xq = next(ShangJiaXQActivity.class);
		final View root = xq.getWindow().getDecorView();
		waitFor("the detail", () -> text(root, R.id.sjxq_spmc).equals("朝阳安防服务中心"));
		assertEquals("0.84km", text(root, R.id.sjxq_jl));
		// The detail receives the phone's longitude through its intent, not the store's, which
		// shows that the fix set above reached it.
		assertEquals(116.45, xq.getIntent().getDoubleExtra("lon", 0), 1e-9);
		assertTrue(text(root, R.id.sjxq_sjzk).contains(" 8 折"));
		waitFor("the pictures", () -> shown((ImageView) root.findViewById(R.id.sjxq_sjtpjs))
				&& shown((ImageView) root.findViewById(R.id.sjxq_sjtpjstwo)));

		tap(xq, R.id.sjxq_dhtp);
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:01065120002", call.getDataString());
	}

	@Test
	public void scanQrCodeFromCameraFrame() throws Exception {
		// NV21 is a full luma plane of width*height bytes followed by interleaved chroma at half
		// that size; a 640x480 preview, for example, gives 307200 + 153600 = 460800 bytes.
		ShangJiaXQActivity xq = detail("1");
		tap(xq, R.id.sjxq_sm);
		ShadowActivity.IntentForResult forResult = shadowOf(xq).getNextStartedActivityForResult();
		CaptureActivity scan = open(forResult.intent);
		Field f = CaptureActivity.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(scan);
		Camera.Size size = camera.getParameters().getPreviewSize();

		// an NV21 frame: white, then the same with a QR code in it
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
		// The blank frame is passed as a copy so the QR drawing below cannot reach it; with
		// nothing to decode, the scanner must stay open.
		shadowOf(camera).invokePreviewCallback(frame.clone());
		assertFalse(scan.isFinishing());

		BitMatrix qr = new QRCodeWriter().encode("优惠券:8888", BarcodeFormat.QR_CODE, 200, 200,
				Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				if (qr.get(x, y)) {
					// Each dark module becomes luma 0 at an offset of 40 columns and 20 rows in
					// the luma plane (index = row*width + column), so the preview must be at least
					// 240 wide and 220 high.
					frame[(y + 20) * size.width + x + 40] = 0;
				}
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(scan.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());

		// The scanner's result is passed back to the detail by hand, and the detail then shows the
		// decoded text in a toast.
		shadowOf(xq).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
		waitToast("解析结果：优惠券:8888");
	}

	@Test
	public void routeToSteps() throws Exception {
		ShangJiaXQActivity xq = detail("2");
		tap(xq, R.id.sjxq_dh);
		DaoHangActivity dh = next(DaoHangActivity.class);
		final ListView plans = dh.findViewById(R.id.dh_list);
		waitFor("the plans", () -> plans.getAdapter().getCount() > 0);
		assertEquals("1路", text(plans.getAdapter().getView(0, null, plans), R.id.dhmb_xl));

		plans.performItemClick(null, 0, 0);
		GongJiaoXQActivity steps = next(GongJiaoXQActivity.class);
		ListView list = steps.findViewById(R.id.gjxq_list);
		// Position 1 is the bus ride, between the walking step at 0 and a third step.
		assertEquals(3, list.getAdapter().getCount());
		View ride = list.getAdapter().getView(1, null, list);
		assertEquals("天安门东上车", text(ride, R.id.zhuanche_sc));
		assertEquals("4站", text(ride, R.id.zhuanche_zs));
		assertEquals("国贸下车", text(ride, R.id.zhuanche_xc));
		assertTrue(text(list.getAdapter().getView(0, null, list), R.id.buxingmb_jl).matches("步行\\d+米"));
		// a layout after a change of data hands every row to the list's recycler by its view type
		settle();
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		settle();
		// After the data change and a looper run, child 1 must still be bound with the ride
		// layout, which holds only if rows are recycled by their view type.
		assertEquals("国贸下车", text(list.getChildAt(1), R.id.zhuanche_xc));
	}

	@Test
	public void storeWithOnePicture() throws Exception {
		// the store's second showcase picture gone from the server
		server.kan("stores", "1").getJSONArray("store_show_id").remove(1);
		// The detail must still show the first picture when the server's record lists only one.
		final View root = detail("1").getWindow().getDecorView();
		waitFor("the picture", () -> shown((ImageView) root.findViewById(R.id.sjxq_sjtpjs)));
	}

	@Test
	public void navigateOrCallBeforeTheStore() throws Exception {
		// With the server stopped the store never loads, so the navigate and call taps below must
		// not start any activity.
		server.stop();
		ShangJiaXQActivity xq = open(new Intent(app(), ShangJiaXQActivity.class).putExtra("id", "1"));
		waitToast("访问失败");
		tap(xq, R.id.sjxq_dh);
		tap(xq, R.id.sjxq_dhtp);
		assertNull(shadowOf(app()).getNextStartedActivity());
	}
}
