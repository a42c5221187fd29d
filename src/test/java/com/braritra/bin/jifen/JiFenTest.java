/*
 * Tests the points shop tab, goods detail, cart, exchange order and buying points for uid 1, who
 * has 500 points and two cart lines: 150 points (row 0) and 280 points (row 1). shop builds the
 * home screen in a controller kept in the home field, so later steps can cycle its lifecycle. cart
 * starts from the shop's cart button and builds the cart screen from the intent that button
 * starts. The helpers read cart rows only after the list is laid out, idle the main looper between
 * clicks, and recompute the total from the rows that are chosen.
 */
package com.braritra.bin.jifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.braritra.bin.JiaJuTest;
import com.braritra.bin.geren.jifenjilu.JiFenJLActivity;
import com.braritra.bin.jiaju.MyGrid;
import com.braritra.bin.jiaju.R;
import com.braritra.bin.jifen.shangpinxiangqing.ShangPinSQActivity;
import com.braritra.bin.jifen.shangpinxiangqing.gouwuche.GouWuCheActivity;
import com.braritra.bin.jifen.shangpinxiangqing.gouwuche.duihuan.DuiHuanActivity;
import com.braritra.bin.shouye.ShouYeActivity;
import com.braritra.bin.shouye.baozhuang.FuKuanActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The points shop tab, goods detail, cart, exchange order and buying points; then the cart's rules. */
public class JiFenTest extends JiaJuTest {
	/**
	 * Set by every call to shop; tests that restart or destroy the home screen use it.
	 */
	ActivityController<ShouYeActivity> home;

	/** The home screen as the login opens it, on the points shop tab, its goods loaded. */
	private ShouYeActivity shop() throws Exception {
		home = Robolectric.buildActivity(ShouYeActivity.class, new Intent(app(), ShouYeActivity.class).putExtra("uid", "1")).setup();
		final ShouYeActivity a = home.get();
		tap(a, R.id.shouye_jf);
		// The shop is ready once the grid shows eight prices.
		waitFor("the goods", () -> a.findViewById(R.id.jf_grid) != null && goods(a).length == 8);
		return a;
	}

	/** The prices the grid shows. */
	private static String[] goods(Activity a) {
		// Uses the inherited rows that collects each cell's text for a view id, not the local
		// rows(Activity, int).
		return rows(a.<MyGrid>findViewById(R.id.jf_grid), R.id.jf_spjg).toArray(new String[0]);
	}

	/** The cart as the tab's cart control opens it, with demo's two lines shown. */
	private ActivityController<GouWuCheActivity> cart() throws Exception {
		tap(shop(), R.id.jifen_gwc);
		Intent in = started();
		// The cart's intent carries the user's points as the string "500".
		assertEquals("500", in.getStringExtra("jifen"));
		// Built from the intent rather than taken with next, so the test holds the cart's
		// controller.
		ActivityController<GouWuCheActivity> c = Robolectric.buildActivity(GouWuCheActivity.class, in).setup();
		rows(c.get(), 2);
		return c;
	}

	private static ListView rows(final Activity c, final int n) throws Exception {
		final ListView l = c.findViewById(R.id.gwc_list);
		// Rows are read with getChildAt, so both the adapter count and the children drawn must
		// reach n.
		waitFor(n + " cart rows", () -> l.getAdapter() != null && l.getAdapter().getCount() == n && l.getChildCount() == n);
		return l;
	}

	private static View row(Activity c, int i) {
		// Idling first lets the last click's redraw happen before the child is read.
		frame();
		return ((ListView) c.findViewById(R.id.gwc_list)).getChildAt(i);
	}

	private static void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static String t(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The total shown is the sum of the rows shown chosen. */
	private static void totalMatchesChosen(Activity c) {
		ListView l = c.findViewById(R.id.gwc_list);
		frame();
		int sum = 0;
		for (int i = 0; i < l.getChildCount(); i++) {
			View r = l.getChildAt(i);
			if (((CheckBox) r.findViewById(R.id.gwc_dx)).isChecked()) {
				// The price text loses its 积分 suffix and is multiplied by the row's count; for
				// example, 150 × 2 adds 300.
				sum += Integer.parseInt(text(r, R.id.gwc_jg).replace("积分", "")) * Integer.parseInt(text(r, R.id.gwc_sl));
			}
		}
		assertEquals(sum + "积分", t(c, R.id.gwc_zj));
	}

	/** Taps + on a row and waits for the cart to come back reloaded. */
	private static void more(Activity c, int i) throws Exception {
		final ListView l = c.findViewById(R.id.gwc_list);
		// A reload installs a new adapter. Waiting for a different adapter, with every row drawn,
		// keeps the test from reading the old list.
		final Object before = l.getAdapter();
		row(c, i).findViewById(R.id.gwc_jia).performClick();
		waitFor("the cart reloaded", () -> l.getAdapter() != before && l.getChildCount() == l.getAdapter().getCount());
	}

	private static void choose(Activity c, int i) {
		row(c, i).findViewById(R.id.gwc_dx).performClick();
	}

	@Test
	public void shopTabShowsProfileBannerGoodsFiltersAndLinks() throws Exception {
		final ShouYeActivity a = shop();
		assertEquals("13800138000", t(a, R.id.jifen_yhm));
		assertEquals("积分: 500", t(a, R.id.jifen_yhjf));
		assertEquals(3, ((ViewPager) a.findViewById(R.id.jifen_pager)).getAdapter().getCount());
		LinearLayout dots = a.findViewById(R.id.jifen_dotLayout_lt);
		assertEquals(3, dots.getChildCount());
		// The first banner dot is drawn highlighted and the others plain.
		assertEquals(R.drawable.shouye_lan_03, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.shouye_bai_03, shadowOf(dots.getChildAt(2).getBackground()).getCreatedFromResId());

		int[] filters = {R.id.jifen_one, R.id.jifen_two, R.id.jifen_three, R.id.jifen_four};
		// Each filter keeps exactly two goods, in rising price bands.
		final String[][] want = {{"150积分", "280积分"}, {"450积分", "700积分"}, {"1200积分", "1800积分"}, {"2600积分", "5000积分"}};
		for (int i = 0; i < 4; i++) {
			tap(a, filters[i]);
			final int k = i;
			waitFor("filter " + i, () -> java.util.Arrays.equals(want[k], goods(a)));
		}
		tap(a, R.id.jifen_qb);
		waitFor("all goods", () -> goods(a).length == 8);

		tap(a, R.id.jifen_hqjf);
		assertEquals("1", next(ChongZhiActivity.class).getIntent().getStringExtra("uid"));
	}

	@Test
	public void detailCountsAndAddsToCart() throws Exception {
		ShouYeActivity a = shop();
		MyGrid g = a.findViewById(R.id.jf_grid);
		// Cell 2 is the smoke alarm at 450 points.
		g.getAdapter().getView(2, null, g).findViewById(R.id.jf_tp).performClick();
		final ShangPinSQActivity d = next(ShangPinSQActivity.class);
		waitFor("the goods", () -> t(d, R.id.spxq_spm).equals("烟雾报警器") && t(d, R.id.spxq_spjg).equals("积分：450"));
		// The count starts at 1, so +1, +1, −1 leaves 2.
		tap(d, R.id.spxq_jia);
		tap(d, R.id.spxq_jia);
		tap(d, R.id.spxq_jian);
		assertEquals("2", t(d, R.id.spxq_sl));
		tap(d, R.id.spxq_gwc);
		GouWuCheActivity c = next(GouWuCheActivity.class);
		assertTrue(d.isFinishing());
		// The added goods becomes a third cart row, at index 2.
		View r = rows(c, 3).getChildAt(2);
		assertEquals("烟雾报警器", text(r, R.id.gwc_spm));
		assertEquals("2", text(r, R.id.gwc_sl));
	}

	@Test
	public void cartChoosesChangesDeletesAndExchanges() throws Exception {
		GouWuCheActivity c = cart().get();
		choose(c, 0);
		assertEquals("150积分", t(c, R.id.gwc_zj));
		// The select-all button toggles: the first tap chooses both lines (150 + 280 = 430), and
		// the second tap clears them.
		tap(c, R.id.gwc_qx);
		assertEquals("430积分", t(c, R.id.gwc_zj));
		tap(c, R.id.gwc_qx);

		more(c, 0);
		assertEquals("2", text(row(c, 0), R.id.gwc_sl));

		// Edit mode shows each row's delete button.
		tap(c, R.id.gwc_bj);
		assertEquals(View.VISIBLE, row(c, 1).findViewById(R.id.gwc_sc).getVisibility());
		row(c, 1).findViewById(R.id.gwc_sc).performClick();
		dialog(DialogInterface.BUTTON_POSITIVE);
		waitToast("删除成功");
		// Deleting row 1 leaves one row, the 150-point line.
		assertEquals("智能插座", text(rows(c, 1).getChildAt(0), R.id.gwc_spm));

		choose(c, 0);
		// The remaining line now has a count of 2: 150 × 2 = 300.
		assertEquals("300积分", t(c, R.id.gwc_zj));
		tap(c, R.id.gwc_dh);
		DuiHuanActivity d = next(DuiHuanActivity.class);
		// carId holds the ids of the lines chosen.
		assertEquals("1", d.getIntent().getStringExtra("carId"));
	}

	@Test
	public void exchangeChecksThenOrderTakesThePoints() throws Exception {
		// The address spinners below need the city table, which the first launch fills.
		firstLaunch();
		GouWuCheActivity c = cart().get();
		tap(c, R.id.gwc_qx);
		tap(c, R.id.gwc_dh);
		DuiHuanActivity d = next(DuiHuanActivity.class);
		// With both lines chosen, their ids are joined by a comma.
		assertEquals("1,2", d.getIntent().getStringExtra("carId"));

		// Each tap names the first missing field, in order: receiver, phone, address, then
		// province, city and district.
		tap(d, R.id.dh_dh);
		waitToast("请输入收货人");
		type(d, R.id.dh_shr, "张三");
		tap(d, R.id.dh_dh);
		waitToast("请输入联系电话");
		type(d, R.id.dh_dz, "13800138000");
		tap(d, R.id.dh_dh);
		waitToast("请输入详细地址");
		type(d, R.id.dh_xxdz, "中山路1号");
		tap(d, R.id.dh_dh);
		waitToast("请选择省");
		String[] said = {"请选择市", "请选择区", "兑换成功"};
		int[] spinners = {R.id.dh_dzsheng, R.id.dh_dzshi, R.id.dh_dzqu};
		for (int i = 0; i < 3; i++) {
			((Spinner) d.findViewById(spinners[i])).setSelection(1);
			frame();
			tap(d, R.id.dh_dh);
			waitToast(said[i]);
		}
		assertTrue(d.isFinishing());

		// Cycling the home screen through restart reloads the profile: 500 − 430 leaves 70.
		home.pause().stop().restart().start().resume();
		final ShouYeActivity a = home.get();
		waitFor("the points left", () -> t(a, R.id.jifen_yhjf).equals("积分: 70"));
		tap(a, R.id.shouye_gr);
		waitFor("the personal tab", () -> a.findViewById(R.id.gr_jfjl) != null);
		tap(a, R.id.gr_jfjl);
		JiFenJLActivity log = next(JiFenJLActivity.class);
		ListView l = log.findViewById(R.id.jfjl_list);
		// Six rows: the five seeded ones plus the exchange.
		waitFor("the log", () -> l.getAdapter() != null && l.getAdapter().getCount() == 6);
		boolean seen = false;
		for (int i = 0; i < 6; i++) {
			View r = l.getAdapter().getView(i, null, l);
			// The |= keeps seen true once any row matches.
			seen |= text(r, R.id.jfjl_yy).equals("兑换消费") && text(r, R.id.jfjl_jf).equals("-430");
		}
		assertTrue("兑换消费 -430 in the log", seen);
	}

	@Test
	public void eachPackageOpensPaymentForItsOrder() throws Exception {
		tap(shop(), R.id.jifen_hqjf);
		ChongZhiActivity cz = next(ChongZhiActivity.class);
		int[] packs = {R.id.cz_san, R.id.cz_wu, R.id.cz_bai};
		String[] money = {"30", "50", "100"}, points = {"300", "500", "1000"};
		for (int i = 0; i < 3; i++) {
			tap(cz, packs[i]);
			Intent in = started();
			assertEquals(FuKuanActivity.class.getName(), in.getComponent().getClassName());
			// The payment intent's id is used to look up the order the server stored for this
			// package.
			JSONObject o = server.kan("orders", in.getStringExtra("id"));
			assertEquals("1", o.getString("uid"));
			assertEquals(money[i], o.getString("money"));
			assertEquals(points[i], o.getString("points"));
			// fangs is "2" for every points package.
			assertEquals("2", in.getStringExtra("fangs"));
			// The payment screen is opened so its startup runs for each package.
			open(in);
		}
	}

	@Test
	public void cartTotalFollowsTheChosenRows() throws Exception {
		ActivityController<GouWuCheActivity> cc = cart();
		GouWuCheActivity c = cc.get();
		choose(c, 0);
		choose(c, 1);
		assertEquals("430积分", t(c, R.id.gwc_zj));
		choose(c, 0);
		assertEquals("280积分", t(c, R.id.gwc_zj));
		tap(c, R.id.gwc_qx);
		assertEquals("430积分", t(c, R.id.gwc_zj));
		totalMatchesChosen(c);
		tap(c, R.id.gwc_qx);
		assertEquals("0积分", t(c, R.id.gwc_zj));

		// minus at one asks to delete; cancelling leaves the count and the total
		choose(c, 0);
		choose(c, 1);
		// Minus at a count of 1 asks to delete the row; the negative button answers no.
		row(c, 0).findViewById(R.id.gwc_jian).performClick();
		dialog(DialogInterface.BUTTON_NEGATIVE);
		// Clearing row 1 leaves only row 0 in the total.
		choose(c, 1);
		totalMatchesChosen(c);

		// deleting a row leaves the total matching what is chosen
		tap(c, R.id.gwc_bj);
		row(c, 0).findViewById(R.id.gwc_sc).performClick();
		dialog(DialogInterface.BUTTON_POSITIVE);
		waitToast("删除成功");
		rows(c, 1);
		totalMatchesChosen(c);

		// back from the exchange screen the cart is shown afresh
		tap(c, R.id.gwc_qx);
		// The stop and restart make the cart load again, as it does when the user comes back to
		// it.
		cc.pause().stop().restart().start().resume();
		rows(c, 1);
		totalMatchesChosen(c);
	}

	@Test
	public void exchangeRefusedWithNothingChosenOrTooFewPoints() throws Exception {
		GouWuCheActivity c = cart().get();
		tap(c, R.id.gwc_dh);
		// Having nothing chosen gets the same refusal as having too few points.
		waitToast("您的积分不够或您没有选择商品");
		// Row 1 goes to a count of 2: 150 + 2 × 280 = 710 > 500, so the exchange is refused.
		// Clearing row 1 leaves 150, which goes through with carId "1".
		more(c, 1);
		choose(c, 0);
		choose(c, 1);
		assertEquals("710积分", t(c, R.id.gwc_zj));
		tap(c, R.id.gwc_dh);
		waitToast("您的积分不够或您没有选择商品");
		choose(c, 1);
		tap(c, R.id.gwc_dh);
		assertEquals("1", next(DuiHuanActivity.class).getIntent().getStringExtra("carId"));
	}

	@Test
	public void quickFiltersShowTheLastAndLeavingTheTabStopsItsWork() throws Exception {
		final ShouYeActivity a = shop();
		tap(a, R.id.jifen_one);
		// The pause lets the first filter's request be on its way when the second is tapped; only
		// the second filter's goods may end up shown.
		Thread.sleep(300);
		tap(a, R.id.jifen_two);
		final String[] want = {"450积分", "700积分"};
		waitFor("the second filter's goods alone", () -> java.util.Arrays.equals(want, goods(a)));

		// the home screen closes with a filter on its way and the banner turning
		ViewPager p = a.findViewById(R.id.jifen_pager);
		int page = p.getCurrentItem();
		tap(a, R.id.jifen_qb);
		// The home screen is destroyed with the all-goods request still pending.
		home.pause().stop().destroy();
		settle();
		// Nine seconds of main-looper time; the banner page staying the same shows its turning
		// stopped with the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertEquals(page, p.getCurrentItem());
	}

	@Test
	public void editBeforeTheCartLoadsThenDeleteLeavesChooseAllRight() throws Exception {
		tap(shop(), R.id.jifen_gwc);
		Intent in = started();
		GouWuCheActivity c;
		// Edit mode is turned on before the cart's rows arrive.
		synchronized (server) { // the stand-in answers nothing meanwhile: edit is tapped before the cart comes
			c = open(in);
			tap(c, R.id.gwc_bj);
		}
		row(c, 0).findViewById(R.id.gwc_sc).performClick();
		dialog(DialogInterface.BUTTON_POSITIVE);
		waitToast("删除成功");
		rows(c, 1);
		tap(c, R.id.gwc_qx);
		// After the delete, select-all must give the 280 of the one remaining row.
		assertEquals("280积分", t(c, R.id.gwc_zj));
	}

	@Test
	public void countChangesReloadOnceAndMoveOnlyTheChosenTotal() throws Exception {
		GouWuCheActivity c = cart().get();
		View r = row(c, 0);
		// Two quick pluses on the same row view; after the wait, the list must still hold exactly
		// two rows.
		r.findViewById(R.id.gwc_jia).performClick();
		r.findViewById(R.id.gwc_jia).performClick();
		Thread.sleep(500);
		settle();
		rows(c, 2);

		// minus on a row not chosen leaves the chosen 560 too many points
		more(c, 1);
		choose(c, 1);
		row(c, 0).findViewById(R.id.gwc_jian).performClick();
		tap(c, R.id.gwc_dh);
		assertEquals("您的积分不够或您没有选择商品", ShadowToast.getTextOfLatestToast());
	}
}
