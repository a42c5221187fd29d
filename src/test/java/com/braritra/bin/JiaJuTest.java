package com.braritra.bin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.braritra.bin.jiaju.GongJuActivity;
import com.braritra.bin.jiaju.MainActivity;
import com.braritra.bin.jiaju.YinDaoActivity;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.FuWuQi;
import vstc2.nativecaller.NativeCaller;

/** Base of the tests: a fresh server stand-in per test, with the app's server setting pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class JiaJuTest {
	protected FuWuQi server;

	@Before
	public void startServer() throws Exception {
		server = FuWuQi.start(0);
		System.setProperty("server", "http://127.0.0.1:" + server.getPort() + "/");
		// the cameras, too, start from their seed
		Method seed = NativeCaller.class.getDeclaredMethod("zhongZi");
		seed.setAccessible(true);
		seed.invoke(null);
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("server");
	}

	/** Runs the paused main looper until the condition holds (network answers come from other threads). */
	protected static boolean idleUntil(Callable<Boolean> condition) throws Exception {
		return idleUntil(condition, 20000);
	}

	/** Lets answers on their way arrive: runs the main looper for half a second. */
	protected static void settle() throws Exception {
		idleUntil(() -> false, 500);
	}

	private static boolean idleUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
		long deadline = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.call()) {
				return true;
			}
			Thread.sleep(10);
		}
		return condition.call();
	}

	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		if (!idleUntil(condition)) {
			throw new AssertionError("timed out waiting for " + what);
		}
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Waits for the next activity the app starts and returns its intent. */
	protected static Intent started() throws Exception {
		final Intent[] next = new Intent[1];
		waitFor("an activity to start", () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Creates, starts and resumes the activity that an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) throws Exception {
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	protected static <T extends Activity> T open(Class<T> c, String... extras) {
		Intent intent = new Intent(app(), c);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Waits for the next activity started and opens it; fails when it is not of the given class. */
	protected static <T extends Activity> T next(Class<T> c) throws Exception {
		Intent intent = started();
		if (!c.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + c.getName() + " but started " + intent.getComponent().getClassName());
		}
		return open(intent);
	}

	/** The first launch: fills the city table from assets/area.json, as the spinners of the order screens need. */
	protected static void firstLaunch() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		next(YinDaoActivity.class);
	}

	/** Taps a button of the dialog on top (the framework's or the support library's). */
	protected static void dialog(int button) {
		Dialog d = ShadowDialog.getLatestDialog();
		(d instanceof AlertDialog ? ((AlertDialog) d).getButton(button)
				: ((android.support.v7.app.AlertDialog) d).getButton(button)).performClick();
	}

	protected static void waitToast(final String text) throws Exception {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void tap(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
	}

	/** Asks the server stand-in directly (form POST), to see what the app left there. */
	protected String post(String path, String... form) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(GongJuActivity.path() + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		return in.hasNext() ? in.next() : "";
	}

	/** A row of a list as the list's own adapter makes it. */
	protected static View row(Activity a, int listId, int position) {
		AdapterView<?> list = a.findViewById(listId);
		return list.getAdapter().getView(position, null, list);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The text of view id in each row of a list or grid, as its adapter makes the rows. */
	protected static List<String> rows(AdapterView<?> l, int id) {
		List<String> r = new ArrayList<String>();
		Adapter a = l.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			r.add(text(a.getView(i, null, l), id));
		}
		return r;
	}
}
