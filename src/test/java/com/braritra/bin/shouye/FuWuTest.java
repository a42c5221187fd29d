/*
 * Tests the services reached from the home list: renewal, repair, members and rights, adding a
 * camera, the install order and payment. Each test opens home for a user, taps a button in a
 * camera row, follows the intent that starts, and checks both the screen and the record the server
 * stored. tapRow builds a fresh row through the adapter, and db reads one value from the server by
 * table and id. field reads a private field, which tells when a rights screen has its data, and
 * pick selects a spinner entry by its text. day formats epoch seconds the way the app shows dates.
 */
package com.braritra.bin.shouye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.braritra.bin.JiaJuTest;
import com.braritra.bin.jiaju.R;
import com.braritra.bin.jiaju.SlideSwitch;
import com.braritra.bin.shouye.baozhuang.BaoZhuangActivity;
import com.braritra.bin.shouye.baozhuang.FuKuanActivity;
import com.braritra.bin.shouye.baozhuang.HuTouAcitivty;
import com.braritra.bin.shouye.baozhuang.KaiHuActivity;
import com.braritra.bin.shouye.quanxian.QXFenPeiActivity;
import com.braritra.bin.shouye.quanxian.QuanXianActivity;
import com.braritra.bin.shouye.tianjiashebei.TianJiaSBActivity;
import com.braritra.bin.shouye.weixiu.WeiXiuActivity;
import com.braritra.bin.shouye.xufei.XuFeiActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Renew, repair, members, add camera, install order and payment, from the home list. */
public class FuWuTest extends JiaJuTest {
	/** The home screen of a user, once its camera list has come. */
	private static ActivityController<ShouYeActivity> shouYe(String uid) throws Exception {
		ActivityController<ShouYeActivity> c = Robolectric.buildActivity(ShouYeActivity.class, new Intent(app(), ShouYeActivity.class).putExtra("uid", uid)).setup();
		final ListView l = c.get().findViewById(R.id.sy_list);
		// Waits for more than one row, so the seeded cameras have arrived.
		waitFor("the cameras", () -> l.getAdapter().getCount() > 1);
		return c;
	}

	/** The home tab's camera list of a user. */
	private static ListView home(String uid) throws Exception {
		return shouYe(uid).get().findViewById(R.id.sy_list);
	}

	/** Taps a view in a row of a list, as the row shows it. */
	private static void tapRow(ListView l, int row, int id) {
		// getView with no convertView binds a new row to that position, so it can be clicked even
		// if it is not on screen.
		l.getAdapter().getView(row, null, l).findViewById(id).performClick();
	}

	/** What the stand-in keeps, e.g. db("orders:9", "paid"): what the app left there. */
	private String db(String row, String key) {
		// "orders:9" splits into table "orders" and id "9"; the result is null when there is no
		// such row.
		JSONObject r = server.kan(row.split(":")[0], row.split(":")[1]);
		return r == null ? null : r.getString(key);
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		// setAccessible lets it read private fields such as e_id.
		f.setAccessible(true);
		return f.get(o);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	private static void pick(Activity a, int id, String item) {
		Spinner s = a.findViewById(id);
		// There is no break, so the last matching position wins, and no match leaves the selection
		// as it was. The idle afterwards lets the selection listeners run.
		for (int i = 0; i < s.getCount(); i++) {
			if (item.equals(s.getItemAtPosition(i))) {
				s.setSelection(i);
			}
		}
		idle();
	}

	private static String day(long seconds) {
		// Uses the system default zone and the pattern yyyy年MM月dd日.
		return DateTimeFormatter.ofPattern("yyyy年MM月dd日").withZone(ZoneId.systemDefault()).format(Instant.ofEpochSecond(seconds));
	}

	@Test
	public void renewFromHomeOpensPayment() throws Exception {
		tapRow(home("1"), 0, R.id.shouye_xufei);
		Intent i = started();
		assertEquals("VSTA100001ABCDE", i.getStringExtra("sbbh"));
		// The expiry extra is the seeded end time of camera 1, as date text.
		assertEquals(day(1830268800L), i.getStringExtra("sbdqsj"));
		XuFeiActivity xf = open(i);
		assertEquals("VSTA100001ABCDE", text(xf.getWindow().getDecorView(), R.id.xf_sbbh));
		tap(xf, R.id.xf_jia);
		tap(xf, R.id.xf_jia);
		// Two pluses from 1 year give 3 years: 3 × 365 = 1095.
		assertEquals("1095元", text(xf.getWindow().getDecorView(), R.id.xf_xfjg));
		tap(xf, R.id.xf_fk);
		waitToast("下单成功");
		Intent fk = started();
		assertEquals(FuKuanActivity.class.getName(), fk.getComponent().getClassName());
		String id = fk.getStringExtra("id");
		assertEquals("3", db("orders:" + id, "time"));
		assertEquals("1095", db("orders:" + id, "money"));
		assertEquals("1", db("orders:" + id, "cam"));
		// Cash payment is hidden for renewals.
		assertEquals(View.INVISIBLE, open(fk).findViewById(R.id.fukuan_xj).getVisibility());
	}

	@Test
	public void repairSaysWhatIsMissingThenSends() throws Exception {
		// Row 1 is camera 2.
		tapRow(home("1"), 1, R.id.shouye_weihu);
		WeiXiuActivity wx = next(WeiXiuActivity.class);
		tap(wx, R.id.weixiu_tj);
		waitToast("请对问题简单描述");
		type(wx, R.id.weixiu_yy, "门口画面发黑");
		tap(wx, R.id.weixiu_tj);
		waitToast("请选择维修类型");
		tap(wx, R.id.weixiu_dh);
		Intent call = started();
		// The phone button starts a call to the service number.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008008888", call.getDataString());
		// This picks the alarm fault type, which lets the form submit.
		tap(wx, R.id.weixiu_bj);
		tap(wx, R.id.weixiu_tj);
		waitToast("提交成功");
		assertTrue(wx.isFinishing());
		// The repair is stored as order 101, with the chosen type and camera 2.
		assertEquals("报警故障", db("orders:101", "wx_type"));
		assertEquals("2", db("orders:101", "cam"));
	}

	@Test
	public void membersOnlineAllowPasswordHandOverAndDelete() throws Exception {
		// Logging demo in through the API is what makes the admin show as online.
		post("api/public/login", "username", "demo", "password", "123456");
		tapRow(home("1"), 0, R.id.shouye_quanxian);
		QuanXianActivity qx = next(QuanXianActivity.class);
		final ListView l = qx.findViewById(R.id.sbcy_list);
		waitFor("the members", () -> l.getAdapter() != null && l.getAdapter().getCount() == 1);
		View root = qx.getWindow().getDecorView();
		assertEquals("demo(在线)", text(root, R.id.sbcy_admin) + text(root, R.id.sbcy_adzt));
		View row = l.getAdapter().getView(0, null, l);
		assertEquals("lisi(离线)", text(row, R.id.sbcy_cym) + text(row, R.id.sbcy_cyzt));

		row.findViewById(R.id.sbcy_cy).performClick();
		Intent i = started();
		final QXFenPeiActivity fp = open(i);
		// e_id is set once the rights screen has its member record; the test waits for it before
		// tapping.
		waitFor("the rights", () -> field(fp, "e_id") != null);
		tap(fp, R.id.qx_mm);
		dialog(DialogInterface.BUTTON_POSITIVE);
		waitToast("允许修改密码");
		assertEquals("1", db("members:1", "is_setPwd"));

		// Opening the same intent again reloads the rights, which now show password changes
		// allowed.
		final QXFenPeiActivity fp2 = open(i);
		waitFor("the rights", () -> field(fp2, "e_id") != null);
		assertTrue(((SlideSwitch) fp2.findViewById(R.id.qx_mm)).getToggleState());
		tap(fp2, R.id.qx_zr);
		dialog(DialogInterface.BUTTON_POSITIVE);
		waitToast("转让管理员成功");
		// After the hand-over, camera 1 belongs to uid 2.
		assertEquals("2", db("cameras:1", "uid"));

		// the new admin deletes the old one, now a member
		tapRow(home("2"), 0, R.id.shouye_quanxian);
		QuanXianActivity qx2 = next(QuanXianActivity.class);
		final ListView l2 = qx2.findViewById(R.id.sbcy_list);
		waitFor("the members", () -> l2.getAdapter() != null && l2.getAdapter().getCount() == 1);
		l2.getAdapter().getView(0, null, l2).findViewById(R.id.sbcy_cy).performClick();
		final QXFenPeiActivity fp3 = next(QXFenPeiActivity.class);
		waitFor("the rights", () -> field(fp3, "e_id") != null);
		tap(fp3, R.id.qx_sc);
		dialog(DialogInterface.BUTTON_POSITIVE);
		waitToast("删除成功");
		// The member row is gone from the server.
		assertEquals(null, db("members:1", "uid"));
	}

	@Test
	public void memberTappedBeforeTheReloadAnswers() throws Exception {
		ActivityController<QuanXianActivity> c = Robolectric.buildActivity(QuanXianActivity.class, new Intent(app(), QuanXianActivity.class).putExtra("uid", "1").putExtra("id", "1")).setup();
		final ListView l = c.get().findViewById(R.id.sbcy_list);
		waitFor("the members", () -> l.getChildCount() == 1);
		c.pause().stop();// a member's rights on top, then back while the list reloads
		System.setProperty("server", "http://127.0.0.1:1/");// the reload stays on its way (it fails only after its retries)
		c.restart().resume();
		l.getChildAt(0).findViewById(R.id.sbcy_cy).performClick();
		// After resume, the row tap must still start the rights screen with member id 1.
		assertEquals("1", started().getStringExtra("id"));
	}

	@Test
	public void addCameraRefusedThenAdded() throws Exception {
		ActivityController<ShouYeActivity> sy = shouYe("1");
		final ListView l = sy.get().findViewById(R.id.sy_list);
		// Scrolls so row 2, the add-camera entry, is laid out before the item click.
		l.setSelection(2);
		settle();
		l.performItemClick(null, 2, 2);
		TianJiaSBActivity tj = next(TianJiaSBActivity.class);
		// The home screen is stopped while the add screen is on top; restarting it later reloads
		// the list.
		sy.pause().stop();
		type(tj, R.id.tjsb_id, "VSTA100003KLMNO");
		type(tj, R.id.tjsb_mm, "000000");
		tap(tj, R.id.tjsb_tj);
		// A wrong device password is refused and the screen stays open for another try.
		waitToast("设备密码错误");
		type(tj, R.id.tjsb_mm, "555555");
		tap(tj, R.id.tjsb_tj);
		waitToast("添加成功");
		assertTrue(tj.isFinishing());
		sy.restart().resume();
		waitFor("书房 in the home list", () -> {
			for (int i = 0; i < l.getChildCount(); i++) {
				TextView name = l.getChildAt(i).findViewById(R.id.shouye_sbmc);
				if (name != null && "书房".equals(name.getText().toString())) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void installOrderFromAccountsToCash() throws Exception {
		firstLaunch();
		// getRootView reaches the install button, which sits in the home layout outside the list.
		home("1").getRootView().findViewById(R.id.sy_bz).performClick();
		Intent bzi = started();
		BaoZhuangActivity bz = open(bzi);
		final ListView l = bz.findViewById(R.id.bz_list);
		// One account is seeded.
		waitFor("the accounts", () -> l.getAdapter() != null && l.getAdapter().getCount() == 1);
		l.getAdapter().getView(0, null, l).findViewById(R.id.bz_ht).performClick();
		HuTouAcitivty ht = next(HuTouAcitivty.class);
		final ListView d = ht.findViewById(R.id.ht_list);
		waitFor("the devices", () -> d.getAdapter() != null && d.getAdapter().getCount() == 2);
		assertEquals("张三", text(ht.getWindow().getDecorView(), R.id.ht_yhm));
		assertEquals("大门", text(d.getAdapter().getView(1, null, d), R.id.ht_sbm));

		tap(bz, R.id.bz_xz);
		KaiHuActivity kh = next(KaiHuActivity.class);
		type(kh, R.id.kh_hzxm, "钱七");
		type(kh, R.id.kh_hzdh, "13500135000");
		type(kh, R.id.kh_hzdzx, "中山路8号");
		pick(kh, R.id.kh_dzsheng, "浙江");
		pick(kh, R.id.kh_dzshi, "宁波");
		pick(kh, R.id.kh_dzqu, "慈溪");
		// A 2-year term: 2 × 365 = 730.
		pick(kh, R.id.kh_nxxz, "2");
		tap(kh, R.id.kh_qrkh);
		Intent fk = started();
		// fangs is "3" for install orders.
		assertEquals("3", fk.getStringExtra("fangs"));
		String id = fk.getStringExtra("id");
		// Province, city and district are stored joined by commas.
		assertEquals("浙江,宁波,慈溪", db("orders:" + id, "address"));
		assertEquals("730", db("orders:" + id, "money"));

		FuKuanActivity pay = open(fk);
		// Cash payment is shown for install orders.
		assertEquals(View.VISIBLE, pay.findViewById(R.id.fukuan_xj).getVisibility());
		tap(pay, R.id.fukuan_xj);
		waitToast("开户成功");
		assertEquals("1", db("orders:" + id, "paid"));
		BaoZhuangActivity bz2 = open(bzi);
		final ListView l2 = bz2.findViewById(R.id.bz_list);
		waitFor("the new account", () -> l2.getAdapter() != null && l2.getAdapter().getCount() == 2);
		// The new account's row shows the stored address followed by the street.
		assertEquals("浙江,宁波,慈溪中山路8号", text(l2.getAdapter().getView(1, null, l2), R.id.bz_htmc));
	}

	@Test
	public void alipayNotOpenWechatUnpaid() throws Exception {
		FuKuanActivity pay = open(FuKuanActivity.class, "uid", "1", "id", "9", "type", "2", "fangs", "1");
		tap(pay, R.id.fukuan_zfb);
		waitToast("暂未开通");
		tap(pay, R.id.fukuan_wx);
		waitToast("支付失败: 未安装微信或微信版本过低");
		// Neither payment choice marks order 9 as paid.
		assertEquals("0", db("orders:9", "paid"));
	}

	@Test
	public void kaiHuChecksInOrderAndPriceTimesTerm() throws Exception {
		firstLaunch();
		KaiHuActivity kh = open(KaiHuActivity.class, "uid", "1");
		idle();
		// Each step fills the field whose absence the previous toast named, then taps confirm; the
		// toast must name the next missing field. Step 0 fills nothing. For example, step 1 types
		// 钱七 as the name and expects the prompt for a phone number.
		String[][] steps = { { "请填写姓名", "" }, { "请填写手机号码", "钱七" }, { "请填写详细地址", "13500135000" },
				{ "请选择省", "中山路8号" }, { "请选择市", "浙江" }, { "请选择区", "宁波" } };
		int[] fields = { 0, R.id.kh_hzxm, R.id.kh_hzdh, R.id.kh_hzdzx, R.id.kh_dzsheng, R.id.kh_dzshi };
		for (int s = 0; s < steps.length; s++) {
			// Province and city are spinners, picked by their text; the other fields are typed.
			if (fields[s] == R.id.kh_dzsheng || fields[s] == R.id.kh_dzshi) {
				pick(kh, fields[s], steps[s][1]);
			} else if (fields[s] != 0) {
				type(kh, fields[s], steps[s][1]);
			}
			tap(kh, R.id.kh_qrkh);
			waitToast(steps[s][0]);
		}
		View root = kh.getWindow().getDecorView();
		// The default term is 1 year: 365元.
		assertEquals("365元", text(root, R.id.kh_hzzj));
		for (String t : new String[] { "3", "2", "1" }) {
			pick(kh, R.id.kh_nxxz, t);
			// The price is 365 per year of term; for example, 3 years gives 1095元.
			assertEquals(365 * Integer.parseInt(t) + "元", text(root, R.id.kh_hzzj));
		}
	}

	@Test
	public void xuFeiNeverBelowOneYear() throws Exception {
		XuFeiActivity xf = open(XuFeiActivity.class, "uid", "1", "id", "2", "sbbh", "VSTA100002FGHIJ", "sbdqsj", day(1800000000L));
		View root = xf.getWindow().getDecorView();
		// Minus at 1 year stays at 1, and so does +1 followed by two minuses.
		tap(xf, R.id.xf_jian);
		assertEquals("1 365元", text(root, R.id.xf_sl) + " " + text(root, R.id.xf_xfjg));
		tap(xf, R.id.xf_jia);
		tap(xf, R.id.xf_jian);
		tap(xf, R.id.xf_jian);
		assertEquals("1 365元", text(root, R.id.xf_sl) + " " + text(root, R.id.xf_xfjg));
		tap(xf, R.id.xf_fk);
		Intent fk = started();
		// The order stores the 1-year term.
		assertEquals("1", db("orders:" + fk.getStringExtra("id"), "time"));
	}

	@Test
	public void myListShowsEachExpiry() throws Exception {
		ListView l = home("1");
		assertEquals("使用期限：" + day(1830268800L), text(l.getAdapter().getView(0, null, l), R.id.shouye_qixian));
		assertEquals("使用期限：" + day(1800000000L), text(l.getAdapter().getView(1, null, l), R.id.shouye_qixian));
	}

	@Test
	public void myListShowsACameraWithoutExpiry() throws Exception {
		// Camera 2's end_time is set before home opens, so its row shows the label with no date.
		server.kan("cameras", "2").put("end_time", "null");// as the server sends a camera with no term yet
		ListView l = home("1");
		assertEquals("使用期限：", text(l.getAdapter().getView(1, null, l), R.id.shouye_qixian));
	}
}
