package com.braritra.bin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.FuWuQi;

/** Base of the tests: a fresh server stand-in per test, with the app's server setting pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class JiaJuTest {
	protected FuWuQi server;

	@Before
	public void startServer() throws Exception {
		server = FuWuQi.start(0);
		System.setProperty("server", "http://127.0.0.1:" + server.getPort() + "/");
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("server");
	}

	/** Runs the paused main looper until the condition holds (network answers come from other threads). */
	protected static boolean idleUntil(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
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

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
