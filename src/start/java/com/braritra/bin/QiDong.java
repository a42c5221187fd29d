package com.braritra.bin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.SpinnerAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.braritra.bin.jiaju.MainActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: the app under Robolectric for a person, who drives its screens with typed commands (README, "Start").
 * It does the host's part only: starts MainActivity, runs the looper, brings up the activities the app starts,
 * hands taps, text and keys to the screens, and shows them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi", shadows = QiDong.Kamera.class)
public class QiDong {
	static final String BANGZHU = "commands: tap <id|text>[#n] | type <id|hint> <text> | pick <spinner> <item> | "
			+ "swipe left|right|up|down [id|text] | back | gps <lat> <lon> | qr <text> | open | show | shot [file.png] | wait [ms] | quit";

	public static void main(String[] args) throws Exception {
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		String s = System.getProperty("server");
		if (s == null) {
			System.err.println("set the server stand-in's address: -Dserver=http://127.0.0.1:PORT/");
			System.exit(2);
		}
		System.setProperty("server", s.endsWith("/") ? s : s + "/");
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result r = new JUnitCore().run(QiDong.class);
		for (Failure f : r.getFailures()) {
			f.getException().printStackTrace();
		}
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	/** An activity on the back stack: its controller, the request code it was started for, its state. */
	static class Ye {
		ActivityController<? extends Activity> c;
		int req = -1, zt; // zt: 0 stopped, 1 paused, 2 resumed
		Activity a() {
			return c.get();
		}
	}

	List<Ye> zhan = new ArrayList<Ye>();
	List<String> tusi = new ArrayList<String>();
	int tusiShu, zhen;
	PrintStream out = System.out;

	@Test
	public void yunXing() throws Exception {
		out.println("server: " + System.getProperty("server") + "\n" + BANGZHU);
		kaiJi();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = in.readLine()) != null;) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (System.console() == null) {
				out.println("> " + line);
			}
			String[] w = line.split("\\s+", 3);
			String c = w[0], x = w.length > 1 ? w[1] : "", rest = line.substring(c.length()).trim();
			long ms = 1000;
			try {
				if (c.equals("quit")) {
					break;
				} else if (c.equals("open")) {
					if (zhan.isEmpty()) {
						kaiJi();
					} else {
						out.println("(the app is open)");
					}
					continue;
				} else if (zhan.isEmpty()) {
					out.println("(no activity left: open starts the app again)");
					continue;
				} else if (c.equals("tap")) {
					View v = zhao(rest);
					if (v != null) {
						hua(v, "");
					}
				} else if (c.equals("type") && w.length > 1) {
					TextView v = (TextView) zhao(x);
					if (v != null) {
						v.requestFocus();
						v.setText(w.length > 2 ? w[2] : "");
					}
				} else if (c.equals("pick") && w.length > 2) {
					xuan(x, w[2]);
				} else if (c.equals("swipe")) {
					View v = w.length > 2 ? zhao(w[2]) : chuangKou();
					if (v != null) {
						hua(v, x);
					}
				} else if (c.equals("gps") && w.length > 2) { // the device's position fix
					Location g = new Location(LocationManager.GPS_PROVIDER);
					g.setLatitude(Double.parseDouble(x));
					g.setLongitude(Double.parseDouble(w[2]));
					ShadowLocationManager m = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
					m.setLastKnownLocation(LocationManager.GPS_PROVIDER, g);
					m.simulateLocation(g);
				} else if (c.equals("qr") && !rest.isEmpty()) {
					zhaoXiang(rest);
				} else if (c.equals("back")) {
					fanHui();
				} else if (c.equals("shot")) {
					pai(x.isEmpty() ? "screen.png" : x);
				} else if (c.equals("wait")) {
					ms = x.isEmpty() ? 3000 : Long.parseLong(x);
				} else if (!c.equals("show")) {
					out.println(BANGZHU);
					continue;
				}
				deng(ms);
			} catch (Throwable e) {
				out.println("!! " + e);
				e.printStackTrace(out);
			}
			xianShi();
		}
	}

	/** Taps the launcher icon: starts MainActivity in this sandbox, its settings and database kept from before. */
	void kaiJi() throws Exception {
		kai(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app(), MainActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		deng(3000); // a later launch shows the splash for 2 s, then logs in
		xianShi();
	}

	/** The phone's camera: notes the one whose preview frames the app listens to. */
	@Implements(Camera.class)
	public static class Kamera extends ShadowCamera {
		static Kamera kai;
		@RealObject
		Camera zhen;

		@Override
		@Implementation
		protected void setPreviewCallback(Camera.PreviewCallback cb) {
			super.setPreviewCallback(cb);
			kai = cb == null ? null : this;
		}
	}

	/** Holds a printed QR code of the text before the open camera: one NV21 preview frame at its preview size. */
	void zhaoXiang(String text) throws Exception {
		Kamera k = Kamera.kai;
		if (k == null || k.isReleased()) {
			out.println("(no camera is open)");
			return;
		}
		Camera.Size size = k.zhen.getParameters().getPreviewSize();
		int w = size.width, h = size.height, bian = Math.min(w, h) * 3 / 4;
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, bian, bian,
				Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		byte[] frame = new byte[w * h * 3 / 2]; // Y: white paper, the code's modules black; UV: no colour
		Arrays.fill(frame, (byte) 255);
		Arrays.fill(frame, w * h, frame.length, (byte) 128);
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				if (m.get(x, y)) {
					frame[(y + (h - m.getHeight()) / 2) * w + x + (w - m.getWidth()) / 2] = 0;
				}
			}
		}
		k.invokePreviewCallback(frame);
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	Ye ding() {
		return zhan.isEmpty() ? null : zhan.get(zhan.size() - 1);
	}

	/** Brings up an activity the app started, as the system would: pause the old one, show the new, stop the old. */
	void kai(Intent i) {
		Class<?> k = null;
		try {
			k = Class.forName(i.getComponent().getClassName());
		} catch (Exception e) {
		}
		if (k == null || !Activity.class.isAssignableFrom(k)) {
			out.println("\n(the app asks the system for " + i.getAction() + " " + i.getDataString() + ")");
			return;
		}
		Ye d = ding(), y = new Ye();
		if (d != null) {
			ShadowActivity.IntentForResult f = shadowOf(d.a()).getNextStartedActivityForResult();
			if (f != null && f.intent.filterEquals(i)) {
				y.req = f.requestCode;
			}
			if (d.zt == 2) {
				d.c.pause();
				d.zt = 1;
			}
		}
		y.c = Robolectric.buildActivity(k.asSubclass(Activity.class), i).setup();
		y.zt = 2;
		zhan.add(y);
		if (d != null && !d.a().isFinishing()) {
			d.c.stop();
			d.zt = 0;
		}
	}

	/** Starts what the app asked for, ends the activities that finished, resumes the one on top; true on a change. */
	boolean gengXin() {
		boolean bian = false;
		for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; bian = true) {
			kai(i);
		}
		Ye alt = ding();
		for (Ye y : new ArrayList<Ye>(zhan)) {
			if (y.a().isFinishing()) {
				if (y.zt == 2) {
					y.c.pause();
				}
				if (y.zt >= 1) {
					y.c.stop();
				}
				y.c.destroy();
				zhan.remove(y);
				bian = true;
			}
		}
		Ye neu = ding();
		if (neu != null && neu.zt < 2) {
			if (alt != neu && alt.req >= 0) {
				ShadowActivity s = shadowOf(alt.a());
				shadowOf(neu.a()).callOnActivityResult(alt.req, s.getResultCode(), s.getResultIntent());
			}
			if (neu.zt == 0) {
				neu.c.restart();
			}
			neu.c.resume();
			neu.zt = 2;
		}
		if (ShadowToast.shownToastCount() != tusiShu) {
			tusiShu = ShadowToast.shownToastCount();
			tusi.add(ShadowToast.getTextOfLatestToast());
		}
		return bian;
	}

	/** Runs the paused main looper in 10 ms steps for about ms of real time, longer while activities change. */
	void deng(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms, max = end + 8000;
		while (!zhan.isEmpty() && System.currentTimeMillis() < Math.min(end, max)) {
			try {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			} catch (RuntimeException e) {
				out.println("!! app error: " + e);
				e.printStackTrace(out);
			}
			if (gengXin()) {
				end = Math.max(end, System.currentTimeMillis() + 600);
			}
			if (zhan.isEmpty()) {
				out.println("(no activity left: the app has closed)");
			}
			if (!zhan.isEmpty() && ++zhen % 4 == 0) { // a display frame: drawing runs the views' scrolls and animations
				View d = chuangKou();
				d.draw(new Picture().beginRecording(Math.max(1, d.getWidth()), Math.max(1, d.getHeight())));
			}
			Thread.sleep(10);
		}
	}

	/** The shown dialogs of the activity on top, the newest last. */
	List<Dialog> chuang() {
		List<Dialog> l = new ArrayList<Dialog>();
		for (Dialog g : ShadowDialog.getShownDialogs()) {
			Context c = g.getContext();
			while (c instanceof ContextWrapper && !(c instanceof Activity)) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			if (g.isShowing() && (!(c instanceof Activity) || c == ding().a())) {
				l.add(g);
			}
		}
		return l;
	}

	/** The window a person sees on top: the newest dialog, else the activity. */
	View chuangKou() {
		List<Dialog> l = chuang();
		return (l.isEmpty() ? ding().a().getWindow() : l.get(l.size() - 1).getWindow()).getDecorView();
	}

	static String ming(View v) {
		try {
			return v.getId() <= 0 ? null : v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}

	static boolean kanJian(View v) {
		Rect r = new Rect();
		return v.isShown() && v.getGlobalVisibleRect(r) && !r.isEmpty();
	}

	/** The views on screen worth naming: texts, and the views with an id that a person can act on. */
	static void shiTu(View v, List<View> l) {
		if (v.getVisibility() != View.VISIBLE || !kanJian(v)) {
			return;
		}
		String id = ming(v);
		boolean own = id != null && !"android".equals(v.getResources().getResourcePackageName(v.getId()));
		if (v instanceof TextView ? id != null || ((TextView) v).length() > 0 || ((TextView) v).getHint() != null
				: own && (v.isClickable() || !(v instanceof ViewGroup))) {
			l.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				shiTu(((ViewGroup) v).getChildAt(i), l);
			}
		}
	}

	static String hang(View v) {
		StringBuilder b = new StringBuilder("  [" + v.getClass().getSimpleName().replaceFirst("^AppCompat", "") + "]");
		String id = ming(v);
		if (id != null) {
			b.append(' ').append(id);
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String s = t.getText().toString().replaceAll("\\s+", " ");
			b.append(s.length() > 0 ? " \"" + (s.length() > 60 ? s.substring(0, 60) + "..." : s) + "\""
					: t.getHint() != null ? " (hint: " + t.getHint() + ")" : "");
		}
		if (v instanceof Checkable) {
			b.append(((Checkable) v).isChecked() ? " [x]" : " [ ]");
		}
		return b.append(v.isClickable() ? " *" : "").toString();
	}

	/** Prints the screen: the activity, its shown fragments, its views, its dialogs, the toasts since last time. */
	void xianShi() {
		if (zhan.isEmpty()) {
			return;
		}
		Activity a = ding().a();
		StringBuilder b = new StringBuilder("== " + a.getClass().getName().replace("com.braritra.bin.", ""));
		if (a instanceof FragmentActivity) {
			for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
				if (f != null && f.isVisible()) {
					b.append(" / ").append(f.getClass().getSimpleName());
				}
			}
		}
		out.println(b);
		List<View> l = new ArrayList<View>();
		shiTu(a.getWindow().getDecorView(), l);
		for (Dialog g : chuang()) {
			l.add(null);
			shiTu(g.getWindow().getDecorView(), l);
		}
		for (View v : l) {
			out.println(v == null ? "  -- dialog:" : hang(v));
		}
		for (String t : tusi) {
			out.println("  toast: " + t);
		}
		tusi.clear();
	}

	/** Finds a view on the top window by id name, else by text (or hint), else by a part of its text. */
	View zhao(String s) {
		int n = 1, j = s.lastIndexOf('#');
		if (s.matches(".+#\\d+")) { // name#n: the n-th
			n = Integer.parseInt(s.substring(j + 1));
			s = s.substring(0, j);
		}
		List<View> l = new ArrayList<View>();
		shiTu(chuangKou(), l);
		for (int k = 0; k < 3; k++) { // by id, by text (or hint), by a part of the text: those that take a tap first
			List<View> a = new ArrayList<View>(), b = new ArrayList<View>();
			for (View v : l) {
				String t = v instanceof TextView ? ((TextView) v).getText().toString().trim() : null;
				CharSequence h = v instanceof TextView ? ((TextView) v).getHint() : null;
				boolean chu = false;
				for (Object p = v; p instanceof View && !chu; p = ((View) p).getParent()) {
					chu = ((View) p).isClickable();
				}
				if (k == 0 ? s.equals(ming(v)) : k == 1 ? s.equals(t) || h != null && s.equals(h.toString())
						: t != null && t.contains(s)) {
					(chu ? a : b).add(v);
				}
			}
			a.addAll(b);
			if (a.size() >= n) {
				return a.get(n - 1);
			}
		}
		out.println("(no view \"" + s + "\" on screen)");
		return null;
	}

	/** A finger on the middle of the view: a tap (dir ""), or a drag where left/right turns pages, up/down scrolls. */
	static void hua(View v, String dir) {
		Rect r = new Rect();
		v.getGlobalVisibleRect(r);
		float dx = dir.equals("left") ? -1 : dir.equals("right") ? 1 : 0, dy = dir.equals("up") ? -1 : dir.equals("down") ? 1 : 0;
		dx *= r.width() * 0.3f;
		dy *= r.height() * 0.3f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 10; i++) {
			int act = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			float f = (i - 5) / 5f;
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, act, r.exactCenterX() + f * dx, r.exactCenterY() + f * dy, 0);
			v.getRootView().dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** Chooses a spinner's item by its text, as a person does from its list. */
	void xuan(String s, String item) {
		View v = zhao(s);
		if (!(v instanceof Spinner)) {
			return;
		}
		SpinnerAdapter a = ((Spinner) v).getAdapter();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++) {
			if (item.equals(String.valueOf(a.getItem(i)))) {
				((Spinner) v).setSelection(i);
				return;
			}
			b.append(i > 0 ? ", " : "").append(a.getItem(i));
		}
		out.println("(no item \"" + item + "\"; items: " + b + ")");
	}

	/** The back key, to the dialog on top, else to the activity. */
	void fanHui() {
		List<Dialog> l = chuang();
		Window.Callback w = l.isEmpty() ? ding().a() : l.get(l.size() - 1);
		w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Saves a PNG picture of the screen: the activity's window, and its dialogs over it. */
	void pai(String name) throws Exception {
		View d = ding().a().getWindow().getDecorView();
		Bitmap bm = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bm);
		d.draw(c);
		for (Dialog g : chuang()) {
			View w = g.getWindow().getDecorView();
			c.drawARGB(0x80, 0, 0, 0);
			c.save();
			c.translate((d.getWidth() - w.getWidth()) / 2f, (d.getHeight() - w.getHeight()) / 2f);
			w.draw(c);
			c.restore();
		}
		File f = new File(name).getAbsoluteFile();
		FileOutputStream o = new FileOutputStream(f);
		bm.compress(Bitmap.CompressFormat.PNG, 100, o);
		o.close();
		out.println("(saved " + f + ", " + bm.getWidth() + "x" + bm.getHeight() + ")");
	}
}
