/*
 * Checks the My orders screens through Robolectric against the local server: the repair, exchange
 * and install order lists with their tabs, rating an order, confirming receipt, deleting in edit
 * mode, and the labels of the points log. Most tests enter through DingDanActivity with uid 1 and
 * tap one of its rows to reach a list. They switch tabs and call shows to wait until the rows
 * match, then open an order's detail. Rating or confirming an order changes it on the server for
 * the rest of that test, so a later visit to the done tab finds the order there.
 */
package com.braritra.bin.geren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.ListView;

import com.braritra.bin.JiaJuTest;
import com.braritra.bin.geren.dingdan.BZDDAZZActivity;
import com.braritra.bin.geren.dingdan.BZDDWCActivity;
import com.braritra.bin.geren.dingdan.BaoZhuangDDActivity;
import com.braritra.bin.geren.dingdan.DHDDPSActivity;
import com.braritra.bin.geren.dingdan.DingDanActivity;
import com.braritra.bin.geren.dingdan.DuiHuanDDActivity;
import com.braritra.bin.geren.dingdan.WXDDWCActivity;
import com.braritra.bin.geren.dingdan.WXDDWXZActivity;
import com.braritra.bin.geren.dingdan.WeiXiuDDActivity;
import com.braritra.bin.geren.jifenjilu.JiFenJLActivity;
import com.braritra.bin.jiaju.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** My orders (repair, exchange, install lists; rating; receipt; edit mode) and the points log's labels. */
public class DingDanTest extends JiaJuTest {

	/** My orders as GeRenFragment opens it (extra uid), then the list behind one of its rows. */
	private static <T extends Activity> T orders(int row, Class<T> c) throws Exception {
		// The DingDanActivity is not kept; only the activity its row starts is returned, after
		// next has checked its class.
		tap(open(DingDanActivity.class, "uid", "1"), row);
		return next(c);
	}

	/** Waits until the list shows these rows (in any order). */
	private static void shows(final ListView l, final int id, String... want) throws Exception {
		// The wanted texts are copied and sorted, and so is each reading of the list, so the order
		// the server returns rows in does not matter. With no texts given, the wait is for an
		// empty list; an adapter that is not set yet also reads as empty.
		final List<String> w = new ArrayList<String>(Arrays.asList(want));
		Collections.sort(w);
		waitFor(w + " in the list", () -> {
			List<String> r = rows(l, id);
			Collections.sort(r);
			return r.equals(w);
		});
	}

	private static int row(ListView l, int id, String text) {
		// Returns -1 when no row has the text.
		return rows(l, id).indexOf(text);
	}

	/** Types the worker number, submits, taps the n-th star in pingfen_dialog and confirms. */
	private static void rate(Activity a, int worker, int submit, String no, int star) throws Exception {
		type(a, worker, no);
		tap(a, submit);
		android.support.v7.app.AlertDialog d = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		// star counts from 1, so 4 picks bzddbzz_four; the repair and install details both use
		// this dialog.
		d.findViewById(new int[] {R.id.bzddbzz_one, R.id.bzddbzz_tow, R.id.bzddbzz_three, R.id.bzddbzz_four,
				R.id.bzddbzz_five}[star - 1]).performClick();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A successful rating shows this toast and closes the detail.
		waitToast("感谢您的评分");
		assertTrue(a.isFinishing());
	}

	private static void stars(final Activity a, int lit, int... ids) throws Exception {
		// The wait watches for the first star to turn lanxing_26 as the sign that the order has
		// been bound, so lit must be at least 1. For lit = 2, stars 1 and 2 must be lanxing_26 and
		// stars 3 to 5 huixing_26.
		waitFor("the stars", () -> shadowOf(((ImageView) a.findViewById(ids[0])).getDrawable()).getCreatedFromResId() == R.drawable.lanxing_26);
		for (int i = 0; i < ids.length; i++) {
			assertEquals("star " + (i + 1), i < lit ? R.drawable.lanxing_26 : R.drawable.huixing_26,
					shadowOf(((ImageView) a.findViewById(ids[i])).getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void repairListsRatingAndDoneView() throws Exception {
		WeiXiuDDActivity wx = orders(R.id.dd_wxdd, WeiXiuDDActivity.class);
		ListView l = wx.findViewById(R.id.wxdd_list);
		shows(l, R.id.wxdd_lx, "视频故障");
		tap(wx, R.id.wxdd_ywc);
		shows(l, R.id.wxdd_lx, "电源故障");
		tap(wx, R.id.wxdd_wxz);
		shows(l, R.id.wxdd_lx, "报警故障");
		// The repair list reacts to a click on the row view itself, while the other lists below
		// use performItemClick.
		l.getAdapter().getView(0, null, l).performClick();
		final WXDDWXZActivity doing = next(WXDDWXZActivity.class);
		waitFor("the order", () -> text(doing.getWindow().getDecorView(), R.id.wxddwxz_sbbh).equals("设备编号：VSTA100002FGHIJ"));
		assertEquals("布防后不报警", text(doing.getWindow().getDecorView(), R.id.wxddwxz_wtmsxq));
		rate(doing, R.id.wxddwxz_yggh, R.id.wxddwxz_tj, "A3003", 4);

		tap(wx, R.id.wxdd_ywc);
		// The rated order now appears in the done tab alongside the order already there.
		shows(l, R.id.wxdd_lx, "报警故障", "电源故障");
		l.getAdapter().getView(row(l, R.id.wxdd_lx, "报警故障"), null, l).performClick();
		WXDDWCActivity done = next(WXDDWCActivity.class);
		stars(done, 4, R.id.wxddwc_one, R.id.wxddwc_two, R.id.wxddwc_three, R.id.wxddwc_four, R.id.wxddwc_five);
		assertEquals("A3003", text(done.getWindow().getDecorView(), R.id.wxddwc_yggh));
	}

	@Test
	public void exchangeListsAndConfirmReceipt() throws Exception {
		DuiHuanDDActivity dh = orders(R.id.dd_dhdd, DuiHuanDDActivity.class);
		ListView l = dh.findViewById(R.id.dhdd_list);
		shows(l, R.id.dh_spm, "商品名称：烟雾报警器");
		tap(dh, R.id.dhdd_ywc);
		shows(l, R.id.dh_spm, "商品名称：智能插座");
		tap(dh, R.id.dhdd_psz);
		shows(l, R.id.dh_spm, "商品名称：烟雾报警器");
		l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
		final DHDDPSActivity ps = next(DHDDPSActivity.class);
		final View v = ps.getWindow().getDecorView();
		waitFor("the order", () -> text(v, R.id.dhddps_ddbh).equals("订单编号：4"));
		assertEquals("收货人：张三", text(v, R.id.dhddps_shr));
		assertEquals(Arrays.asList("商品名称：烟雾报警器"), rows((ListView) ps.findViewById(R.id.dhddps_list), R.id.dhddps_spmc));
		tap(ps, R.id.dhddps_sh);
		// Confirming receipt moves the order to the done tab, which the check at the end of this
		// test relies on.
		waitToast("确认收货完成");
		assertTrue(ps.isFinishing());

		tap(dh, R.id.dhdd_ywc);
		shows(l, R.id.dh_spm, "商品名称：烟雾报警器", "商品名称：智能插座");
	}

	@Test
	public void installListsRatingAndDoneView() throws Exception {
		BaoZhuangDDActivity bz = orders(R.id.dd_bzdd, BaoZhuangDDActivity.class);
		ListView l = bz.findViewById(R.id.bzdd_list);
		shows(l, R.id.bz_spm, "报装人：王五");
		tap(bz, R.id.bzdd_ywc);
		shows(l, R.id.bz_spm, "报装人：张三");
		tap(bz, R.id.bzdd_azz);
		shows(l, R.id.bz_spm, "报装人：赵六");
		l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
		final BZDDAZZActivity doing = next(BZDDAZZActivity.class);
		waitFor("the order", () -> text(doing.getWindow().getDecorView(), R.id.bzddazz_spmc).equals("报装人：赵六"));
		assertEquals("年限：X2", text(doing.getWindow().getDecorView(), R.id.bzddazz_spfwsj));
		rate(doing, R.id.bzddazz_yggh, R.id.bzddazz_tj, "A4004", 2);

		tap(bz, R.id.bzdd_ywc);
		shows(l, R.id.bz_spm, "报装人：赵六", "报装人：张三");
		// The row is looked up by text because the two done rows can come in either order.
		int i = row(l, R.id.bz_spm, "报装人：赵六");
		l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
		BZDDWCActivity done = next(BZDDWCActivity.class);
		stars(done, 2, R.id.bzddwc_one, R.id.bzddwc_two, R.id.bzddwc_three, R.id.bzddwc_four, R.id.bzddwc_five);
		assertEquals("A4004", text(done.getWindow().getDecorView(), R.id.bzddwc_yggh));
	}

	@Test
	public void editModeRemovesARow() throws Exception {
		WeiXiuDDActivity wx = orders(R.id.dd_wxdd, WeiXiuDDActivity.class);
		ListView l = wx.findViewById(R.id.wxdd_list);
		// The edit button is hidden on the first tab, and on the done tab each row's delete icon
		// stays invisible until edit mode is turned on.
		assertEquals(View.GONE, wx.findViewById(R.id.wxdd_bj).getVisibility());
		tap(wx, R.id.wxdd_ywc);
		shows(l, R.id.wxdd_lx, "电源故障");
		assertEquals(View.INVISIBLE, l.getAdapter().getView(0, null, l).findViewById(R.id.wx_sc).getVisibility());
		tap(wx, R.id.wxdd_bj);
		View del = l.getAdapter().getView(0, null, l).findViewById(R.id.wx_sc);
		assertEquals(View.VISIBLE, del.getVisibility());
		del.performClick();
		// Once the deletion is confirmed, the empty shows call waits for the list to have no rows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shows(l, R.id.wxdd_lx);
	}

	/** A tab tapped twice while the first load is on its way, then another tab while its answer is on its way. */
	private static void tabs(Activity a, int list, int id, int tab, String rows, int back, String first) throws Exception {
		ListView l = a.findViewById(list);
		tap(a, tab);
		tap(a, tab);
		// Gives the answers to both taps time to arrive before the rows are checked.
		settle();
		shows(l, id, rows);
		assertTrue(l.getChildCount() > 0);
		tap(a, back);
		// the next frame's layout pass, before the answer: the left tab's rows must not stay to be tapped
		l.measure(MeasureSpec.makeMeasureSpec(l.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(l.getHeight(), MeasureSpec.EXACTLY));
		// Measure and layout run by hand at the current size without idling the looper, so no
		// answer can arrive in between; the left tab's rows must already be gone.
		l.layout(l.getLeft(), l.getTop(), l.getRight(), l.getBottom());
		assertEquals(0, l.getChildCount());
		shows(l, id, first);
	}

	@Test
	public void tabTapsBeforeTheAnswers() throws Exception {
		tabs(orders(R.id.dd_bzdd, BaoZhuangDDActivity.class), R.id.bzdd_list, R.id.bz_spm, R.id.bzdd_azz, "报装人：赵六",
				R.id.bzdd_pdz, "报装人：王五");
		tabs(orders(R.id.dd_dhdd, DuiHuanDDActivity.class), R.id.dhdd_list, R.id.dh_spm, R.id.dhdd_ywc, "商品名称：智能插座",
				R.id.dhdd_psz, "商品名称：烟雾报警器");
		tabs(orders(R.id.dd_wxdd, WeiXiuDDActivity.class), R.id.wxdd_list, R.id.wxdd_lx, R.id.wxdd_wxz, "报警故障",
				R.id.wxdd_shz, "视频故障");
	}

	/** Rating the same install order again (its row stays in the list): the server's refusal is shown. */
	@Test
	public void refusedRatingIsShown() throws Exception {
		BaoZhuangDDActivity bz = orders(R.id.dd_bzdd, BaoZhuangDDActivity.class);
		ListView l = bz.findViewById(R.id.bzdd_list);
		shows(l, R.id.bz_spm, "报装人：王五");
		tap(bz, R.id.bzdd_azz);
		shows(l, R.id.bz_spm, "报装人：赵六");
		l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
		// The first rating succeeds, but the order's row stays in the in-progress list, so tapping
		// it again opens the same order.
		rate(next(BZDDAZZActivity.class), R.id.bzddazz_yggh, R.id.bzddazz_tj, "A4004", 2);
		l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
		BZDDAZZActivity again = next(BZDDAZZActivity.class);
		type(again, R.id.bzddazz_yggh, "A4004");
		tap(again, R.id.bzddazz_tj);
		ShadowDialog.getLatestDialog().findViewById(R.id.bzddbzz_tow).performClick();
		// The server turns down the second rating: the failure toast appears and the detail stays
		// open.
		dialog(DialogInterface.BUTTON_POSITIVE);
		waitToast("访问失败");
		assertTrue(!again.isFinishing());
	}

	@Test
	public void pointsLogLabelsEachType() throws Exception {
		ListView l = open(JiFenJLActivity.class, "uid", "1").findViewById(R.id.jfjl_list);
		// The adapter is checked for null because the log's list has none until the answer
		// arrives.
		waitFor("the log", () -> l.getAdapter() != null);
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View v = l.getAdapter().getView(i, null, l);
			r.add(text(v, R.id.jfjl_yy) + " " + text(v, R.id.jfjl_jf));
		}
		Collections.sort(r);
		// Each entry is its reason followed by its signed points; both lists are sorted because
		// the log's order is not fixed.
		List<String> want = Arrays.asList("邀请好友奖励 +50", "充值 +300", "报装下单奖励 +100", "兑换消费 -300", "微信分享奖励 +10");
		Collections.sort(want);
		assertEquals(want, r);
	}
}
