/*
 * Drives the home screen's personal tab and the screens it opens, under Robolectric, against the
 * server kept by JiaJuTest. Most tests start from personalTab, which opens home as uid 1, switches
 * to the tab and waits for the profile to arrive. The tests then cover the avatar upload round
 * trip, logout, the points, alarm and help logs, and a refused upload. Two more tests tear a
 * screen down or pause it while its work is still pending, and pass if nothing throws and the row
 * tap still opens its screen.
 */
package com.braritra.bin.geren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.braritra.bin.JiaJuTest;
import com.braritra.bin.geren.bangzhu.BangZhuActivity;
import com.braritra.bin.geren.baojingjilu.BaoJingJLActivity;
import com.braritra.bin.geren.jifenjilu.JiFenJLActivity;
import com.braritra.bin.geren.shebeishizhi.SheBeiSZActivity;
import com.braritra.bin.jiaju.DengLuActivity;
import com.braritra.bin.jiaju.GongJuActivity;
import com.braritra.bin.jiaju.R;
import com.braritra.bin.shouye.ShouYeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The personal tab and the logs it opens: points, alarms, help. */
public class GeRenTest extends JiaJuTest {
	/**
	 * Opens home as uid 1 and switches to the personal tab. The tab's views exist only after the
	 * tap, and the profile comes back asynchronously. The wait therefore needs both the username
	 * view and the seeded phone number in it; returning earlier would let callers read empty text.
	 */
	private ShouYeActivity personalTab() throws Exception {
		ShouYeActivity home = open(ShouYeActivity.class, "uid", "1");
		tap(home, R.id.shouye_gr);
		waitFor("the profile", () -> home.findViewById(R.id.gr_yhm) != null && "13800138000".equals(text(home.getWindow().getDecorView(), R.id.gr_yhm)));
		return home;
	}

	@Test
	public void profileAndAvatarUpload() throws Exception {
		// the first launch copied the avatars to external storage
		File dir = new File(Environment.getExternalStorageDirectory(), "jiaju");
		// Puts the asset in the jiaju folder on external storage, where the upload looks for it.
		// The bytes are kept in png so they can be compared with what the server later serves.
		dir.mkdirs();
		InputStream in = app().getAssets().open("touxiang04_03.png");
		byte[] png = new byte[in.available()];
		in.read(png);
		new FileOutputStream(new File(dir, "touxiang04_03.png")).write(png);

		ShouYeActivity home = personalTab();
		assertEquals("积分: 500", text(home.getWindow().getDecorView(), R.id.gr_yhjf));
		tap(home, R.id.gr_yhtp);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		GridView grid = dialog.findViewById(R.id.tx_grid);
		// Cell 2 of the avatar grid is the asset copied above. getView with no convertView builds
		// that cell fresh, so it can be clicked even if it is not laid out.
		grid.getAdapter().getView(2, null, grid).findViewById(R.id.tx_tp).performClick();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast("上传成功");
		// The regex keeps only the avatar_url value from the JSON reply. If the key is missing,
		// the whole reply stays and the startsWith check fails with the reply as its message.
		String avatar = post("api/User/getProfile", "uid", "1").replaceAll(".*\"avatar_url\":\"([^\"]*)\".*", "$1");
		assertTrue(avatar, avatar.startsWith("Uploads/"));
		InputStream served = new URL(GongJuActivity.path() + avatar).openStream();
		// The buffer is one byte longer than the picture, so an over-long download shows up as a
		// wrong count. The loop stops at end of stream (-1) or when the buffer is full (read of
		// 0). Example: a 1000-byte png gives a 1001-byte buffer; 1000 bytes served gives n = 1000
		// and passes, while 1001 or more gives n = 1001 and fails.
		byte[] back = new byte[png.length + 1];
		int n = 0;
		for (int r; (r = served.read(back, n, back.length - n)) > 0;) {
			n += r;
		}
		assertEquals(png.length, n);
	}

	@Test
	public void logOutForgetsThePasswordAndOpensLogin() throws Exception {
		ShouYeActivity home = personalTab();
		tap(home, R.id.gr_tc);
		next(DengLuActivity.class);
		// After logout the saved password must read "bbbbb", and the home screen must be
		// finishing.
		assertEquals("bbbbb", app().getSharedPreferences("jiaju", Context.MODE_PRIVATE).getString("password", ""));
		assertTrue(home.isFinishing());
	}

	@Test
	public void pointsAlarmAndHelpLogs() throws Exception {
		ShouYeActivity home = personalTab();
		tap(home, R.id.gr_jfjl);
		JiFenJLActivity points = next(JiFenJLActivity.class);
		// Five rows is the points log seeded for uid 1.
		waitFor("the points log", () -> points.<android.widget.ListView>findViewById(R.id.jfjl_list).getAdapter() != null
				&& points.<android.widget.ListView>findViewById(R.id.jfjl_list).getAdapter().getCount() == 5);

		// Each log screen is started from the same home view, which stays usable after the
		// previous screen opened.
		tap(home, R.id.gr_bjjl);
		BaoJingJLActivity alarms = next(BaoJingJLActivity.class);
		waitFor("the alarms", () -> alarms.<android.widget.ListView>findViewById(R.id.bj_list).getAdapter() != null);
		View first = row(alarms, R.id.bj_list, 0);
		assertEquals("VSTA100001ABCDE", text(first, R.id.bj_mc));
		assertTrue(text(first, R.id.bj_yy).contains("报警"));

		tap(home, R.id.gr_bz);
		BangZhuActivity help = next(BangZhuActivity.class);
		waitFor("the help", () -> help.<android.widget.ListView>findViewById(R.id.bz_list).getAdapter() != null);
		assertEquals("如何添加摄像头？", text(row(help, R.id.bz_list, 0), R.id.bz_wt));
	}

	@Test
	public void avatarRefusedIsNotSaved() throws Exception {
		// the avatar file is not in external storage: the upload is refused, no picture id comes back
		ShouYeActivity home = personalTab();
		tap(home, R.id.gr_yhtp);
		// The dialog is confirmed without picking any avatar.
		dialog(DialogInterface.BUTTON_POSITIVE);
		waitToast("访问失败");
		// Settling first makes sure no later toast, such as a success message, replaced the
		// failure.
		settle();
		assertEquals("访问失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingBeforeTheProfileFailsDoesNotCrash() throws Exception {
		// The controller is built by hand so the test can drive home's lifecycle. The first settle
		// lets the initial loads finish before the server goes down, so only the personal tab's
		// profile request fails.
		ActivityController<ShouYeActivity> c = Robolectric.buildActivity(ShouYeActivity.class, new Intent(app(), ShouYeActivity.class).putExtra("uid", "1")).setup();
		settle();
		server.stop();
		tap(c.get(), R.id.shouye_gr);
		// Runs the tab switch now, so the profile request is on its way before the activity is
		// destroyed; the test passes if the late failure does not throw.
		c.get().getSupportFragmentManager().executePendingTransactions();
		c.pause().stop().destroy();
		settle();
	}

	@Test
	public void deviceListPausedWhileShownStillOpensARow() throws Exception {
		ActivityController<SheBeiSZActivity> c = Robolectric.buildActivity(SheBeiSZActivity.class, new Intent(app(), SheBeiSZActivity.class).putExtra("uid", "1")).setup();
		ListView l = c.get().findViewById(R.id.sbsz_list);
		waitFor("the cameras", () -> l.getChildCount() == 2);
		// paused while still shown (multi-window); the tap on its row resumes it first
		c.pause().resume();
		l.getChildAt(0).findViewById(R.id.sbsz_xyb).performClick();
		assertEquals("VSTA100001ABCDE", started().getStringExtra("id"));
	}
}
