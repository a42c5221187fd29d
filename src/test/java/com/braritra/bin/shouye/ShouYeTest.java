/*
 * Robolectric tests drive ShouYeActivity, started with uid "1", through its tabs, camera list,
 * arming, live view and sensor screens. Each test begins with home(), which waits until the list's
 * asynchronous load is done. The tests then tap rows, buttons and tab views, wait on later answers
 * with waitFor, and check texts, drawable resource ids, the visible fragment and the activity
 * opened next. The helpers background() and shown() turn a view's background and the fragment
 * manager's state into values these checks can compare.
 */
package com.braritra.bin.shouye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.braritra.bin.JiaJuTest;
import com.braritra.bin.bianmin.BianMinFragment;
import com.braritra.bin.geren.GeRenFragment;
import com.braritra.bin.geren.shebeishizhi.SheBeiSZActivity;
import com.braritra.bin.geren.shebeishizhi.shexiangji.SheXiangJActivity;
import com.braritra.bin.geren.shebeishizhi.shexiangji.WaiJiaActivity;
import com.braritra.bin.jiaju.R;
import com.braritra.bin.jifen.JiFenFragment;
import com.braritra.bin.shouye.baozhuang.BaoZhuangActivity;
import com.braritra.bin.shouye.shipin.ShiPinActivity;
import com.braritra.bin.shouye.tianjiashebei.TianJiaSBActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ShouYeTest extends JiaJuTest {

	/**
	 * setup() takes the activity through its lifecycle to resumed. The wait then holds until the
	 * list has three rows and the first two show "在线", so every test starts after the cameras have
	 * answered.
	 */
	private static ActivityController<ShouYeActivity> home() throws Exception {
		ActivityController<ShouYeActivity> c = Robolectric.buildActivity(ShouYeActivity.class,
				new Intent(app(), ShouYeActivity.class).putExtra("uid", "1")).setup();
		final ShouYeActivity a = c.get();
		waitFor("both cameras online", () -> ((ListView) a.findViewById(R.id.sy_list)).getCount() == 3
				&& "在线".equals(text(row(a, R.id.sy_list, 0), R.id.shouye_zt))
				&& "在线".equals(text(row(a, R.id.sy_list, 1), R.id.shouye_zt)));
		return c;
	}

	/**
	 * Returns the resource id the background drawable was created from, so a row's arm state can
	 * be compared with R.drawable ids.
	 */
	private static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/**
	 * Returns the first visible fragment in the manager's order, or null when none is visible.
	 * Since isInstance(null) is false, a waitFor on this keeps waiting rather than failing early.
	 */
	private static Fragment shown(ShouYeActivity a) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f.isVisible()) return f;
		}
		return null;
	}

	/** The home tab lists the user's cameras (state, place, expiry, picture); add entry, 报装, tabs, back twice. */
	@Test
	public void homeTabListsCamerasAndLeadsOn() throws Exception {
		final ShouYeActivity a = home().get();
		View r = row(a, R.id.sy_list, 0);
		assertEquals("客厅", text(r, R.id.shouye_sbmc));
		assertEquals("北京市朝阳区建国路1号", text(r, R.id.shouye_didian));
		// The expected date is built at run time with the same pattern from the millisecond value
		// rather than written as fixed text, so it follows the default time zone of the machine
		// running the test.
		assertEquals("使用期限：" + new SimpleDateFormat("yyyy年MM月dd日").format(new Date(1830268800000L)), text(r, R.id.shouye_qixian));
		assertEquals(R.drawable.bufang_25, background(r.findViewById(R.id.shouye_bufang)));
		// The two camera rows start in different arm states; armingChangesTheCamerasState expects
		// row 0 to move from bufang_25 to cefang_25.
		assertEquals(R.drawable.cefang_25, background(row(a, R.id.sy_list, 1).findViewById(R.id.shouye_bufang)));
		final ImageView pic = r.findViewById(R.id.shouye_shipin);
		// The picture starts as kong_03 and is replaced later, so the test waits for any other
		// resource.
		waitFor("the camera's picture", () -> shadowOf(pic.getDrawable()).getCreatedFromResId() != R.drawable.kong_03);

		ListView list = a.findViewById(R.id.sy_list);
		// The third row, position 2, is not a camera: clicking it opens TianJiaSBActivity with the
		// same uid.
		list.performItemClick(row(a, R.id.sy_list, 2), 2, 2);
		assertEquals("1", next(TianJiaSBActivity.class).getIntent().getStringExtra("uid"));
		tap(a, R.id.sy_bz);
		next(BaoZhuangActivity.class);

		// Tabs and fragments are paired by index, and the last pair returns to the home fragment
		// before the back-key check.
		int[] tabs = {R.id.shouye_jf, R.id.shouye_bm, R.id.shouye_gr, R.id.shouye_sy};
		Class<?>[] fragments = {JiFenFragment.class, BianMinFragment.class, GeRenFragment.class, ShouYeFragment.class};
		for (int i = 0; i < tabs.length; i++) {
			tap(a, tabs[i]);
			final Class<?> f = fragments[i];
			waitFor(f.getSimpleName(), () -> f.isInstance(shown(a)));
		}

		// The same ACTION_DOWN event is sent twice: the first press only shows the toast and
		// leaves the activity running, the second finishes it.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		waitToast("再按一次就退出");
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(a.isFinishing());
	}

	/** The home tab after the screen is recreated from saved state (rotation, process restore): each tab still switches. */
	@Test
	public void tabsSwitchAfterRecreate() throws Exception {
		final ShouYeActivity a = home().recreate().get();
		int[] tabs = {R.id.shouye_gr, R.id.shouye_jf, R.id.shouye_sy};
		Class<?>[] fragments = {GeRenFragment.class, JiFenFragment.class, ShouYeFragment.class};
		for (int i = 0; i < tabs.length; i++) {
			tap(a, tabs[i]);
			final Class<?> f = fragments[i];
			waitFor(f.getSimpleName(), () -> f.isInstance(shown(a)));
		}
		// Only the home, GeRen and JiFen fragments were shown, so a count of three means the
		// recreated activity reused the restored fragments instead of adding duplicates.
		assertEquals(3, a.getSupportFragmentManager().getFragments().size());
	}

	/** The arm button arms the disarmed camera; the list, reloaded, shows the camera's new state. */
	@Test
	public void armingChangesTheCamerasState() throws Exception {
		ActivityController<ShouYeActivity> c = home();
		final ShouYeActivity a = c.get();
		row(a, R.id.sy_list, 0).findViewById(R.id.shouye_bufang).performClick();
		// No tab was tapped yet, so the visible fragment is the home one and the cast holds.
		final ShouYeFragment f = (ShouYeFragment) shown(a);
		waitFor("the camera's answer", () -> "1".equals(f.map2.get("VSTA100001ABCDE")));

		// Pausing and resuming makes the fragment reload the list, and the arm state is then read
		// from the redrawn row.
		c.pause().resume();
		f.map2.clear();//the reload answers anew
		waitFor("the reloaded arm state", () -> f.map2.containsKey("VSTA100001ABCDE"));
		assertEquals(R.drawable.cefang_25, background(row(a, R.id.sy_list, 0).findViewById(R.id.shouye_bufang)));
	}

	/** The camera's picture opens live view, which shows the camera's frames. */
	@Test
	public void liveViewShowsAFrame() throws Exception {
		ShouYeActivity a = home().get();
		row(a, R.id.sy_list, 0).findViewById(R.id.shouye_shipin).performClick();
		// The live-view activity is built from the intent given by started(), not from a fresh
		// intent.
		ActivityController<ShiPinActivity> c = Robolectric.buildActivity(ShiPinActivity.class, started()).setup();
		final ShiPinActivity s = c.get();
		assertEquals("VSTA100001ABCDE", ((TextView) s.findViewById(R.id.sp_bt)).getText().toString());
		final ImageView tp = s.findViewById(R.id.sp_tp);
		waitFor("a frame", () -> tp.getDrawable() instanceof BitmapDrawable);
		Bitmap b = ((BitmapDrawable) tp.getDrawable()).getBitmap();
		assertTrue(b.getWidth() > 0 && b.getHeight() > 0);
		// Once a frame is shown, sp_ts is expected to be hidden.
		assertEquals(View.GONE, s.findViewById(R.id.sp_ts).getVisibility());
		c.pause().stop().destroy();
	}

	/** Device settings -> a camera's sensors by type; deleting a door sensor removes it from the camera. */
	@Test
	public void sensorsListedAndOneDeleted() throws Exception {
		final ShouYeActivity a = home().get();
		tap(a, R.id.shouye_gr);
		waitFor("personal tab", () -> a.findViewById(R.id.gr_sbsz) != null);
		tap(a, R.id.gr_sbsz);
		final SheBeiSZActivity sz = next(SheBeiSZActivity.class);
		// This list has two rows, one per camera, with no extra row like the home list has.
		waitFor("the cameras", () -> ((ListView) sz.findViewById(R.id.sbsz_list)).getCount() == 2);
		row(sz, R.id.sbsz_list, 0).findViewById(R.id.sbsz_xyb).performClick();
		ActivityController<SheXiangJActivity> c = Robolectric.buildActivity(SheXiangJActivity.class, started()).setup();
		final SheXiangJActivity x = c.get();
		waitFor("the sensors", () -> "1个".equals(text(x.getWindow().getDecorView(), R.id.sxj_qgsl)));
		assertEquals("2个", text(x.getWindow().getDecorView(), R.id.sxj_mcsl));
		assertEquals("1个", text(x.getWindow().getDecorView(), R.id.sxj_ygsl));

		tap(x, R.id.sxj_mc);
		WaiJiaActivity w = next(WaiJiaActivity.class);
		assertEquals(2, ((ListView) w.findViewById(R.id.wj_list)).getCount());
		View r = row(w, R.id.wj_list, 0);
		assertEquals("前门", text(r, R.id.wj_sbmc));
		r.findViewById(R.id.wj_sbsc).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final ListView wj = w.findViewById(R.id.wj_list);
		waitFor("the row removed", () -> wj.getAdapter().getCount() == 1);

		c.pause().resume();//back from the list: asks the camera again
		// After the reload, the count in sxj_mcsl should drop from 2 to 1 while sxj_qgsl stays at
		// 1.
		waitFor("the sensors again", () -> "1个".equals(text(x.getWindow().getDecorView(), R.id.sxj_qgsl)));
		assertEquals("1个", text(x.getWindow().getDecorView(), R.id.sxj_mcsl));
		tap(x, R.id.sxj_mc);
		w = next(WaiJiaActivity.class);
		assertEquals(1, ((ListView) w.findViewById(R.id.wj_list)).getCount());
		// The remaining sensor is 后门, which confirms that row 0, 前门, was the one deleted.
		assertEquals("后门", text(row(w, R.id.wj_list, 0), R.id.wj_sbmc));
	}
}
