/*
 * Tests the promotion screen with WeChat share replies, plus the messages screen, the about screen
 * and the push alias set at login. weChatAnswers sends a share reply the way the WeChat app would
 * and returns the promotion screen that the entry activity starts. shareRewards opens a new points
 * log each time, so a test can count share rewards before and after a reply.
 */
package com.braritra.bin.geren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.braritra.bin.JiaJuTest;
import com.braritra.bin.geren.guanyu.GuanYuActivity;
import com.braritra.bin.geren.jifenjilu.JiFenJLActivity;
import com.braritra.bin.geren.tuiguang.TuiGuangActivity;
import com.braritra.bin.geren.xinxi.XinXiActivity;
import com.braritra.bin.jiaju.DengLuActivity;
import com.braritra.bin.jiaju.R;
import com.braritra.bin.jiaju.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.Collections;

import org.junit.Test;

public class TuiGuangTest extends JiaJuTest {

	/** WeChat answers a share, as the WeChat app does: an intent to .wxapi.WXEntryActivity. */
	private TuiGuangActivity weChatAnswers(int errCode) throws Exception {
		// The reply's errCode is written into a bundle with the SDK's own toBundle.
		SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
		resp.errCode = errCode;
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = app().getPackageName();
		args.bundle = new Bundle();
		resp.toBundle(args.bundle);
		args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
		// The wrapper overrides only getPackageName, so the message goes out as from
		// com.tencent.mm while every other call goes to the app context.
		MMessageActV2.send(new ContextWrapper(app()) {
			@Override
			public String getPackageName() {
				return "com.tencent.mm";
			}
		}, args);
		WXEntryActivity entry = next(WXEntryActivity.class);
		// The entry activity must finish itself after handing on the reply.
		assertTrue(entry.isFinishing());
		return next(TuiGuangActivity.class);
	}

	private static int shareRewards() throws Exception {
		final ListView log = open(JiFenJLActivity.class, "uid", "1").findViewById(R.id.jfjl_list);
		waitFor("the points log", () -> log.getAdapter() != null);
		// Counts the log rows whose reason is exactly the WeChat share reward text.
		return Collections.frequency(rows(log, R.id.jfjl_yy), "微信分享奖励");
	}

	@Test
	public void promotionCodeShareAndReward() throws Exception {
		// The screen is opened with only a fenxiang extra, so uid 1 is saved in the jiaju
		// preferences first, synchronously through commit.
		app().getSharedPreferences("jiaju", Context.MODE_PRIVATE).edit().putString("uid", "1").commit();
		final TuiGuangActivity tg = open(TuiGuangActivity.class, "fenxiang", "0");
		waitFor("the code", () -> text(tg.getWindow().getDecorView(), R.id.tuiguang_tgm).equals("TG0001"));
		tap(tg, R.id.tuiguang_fx);
		// Robolectric has no WeChat app installed, so the share button only shows the
		// not-installed toast.
		waitToast("您还未安装微信客户端");

		int before = shareRewards();
		final TuiGuangActivity done = weChatAnswers(BaseResp.ErrCode.ERR_OK);
		// One successful reply adds 10 points: 500 becomes 510, and the log gains exactly one
		// reward row.
		waitFor("the reward", () -> text(done.getWindow().getDecorView(), R.id.tuiguang_jf).equals("积分: 510"));
		waitToast("分享成功，获得10积分");
		assertEquals(before + 1, shareRewards());

		// Cancelled and denied replies each get their own toast; no points are checked after them.
		weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
		waitToast("分享已取消");
		weChatAnswers(BaseResp.ErrCode.ERR_AUTH_DENIED);
		waitToast("分享被拒绝");
	}

	@Test
	public void messages() throws Exception {
		XinXiActivity xx = open(XinXiActivity.class, "uid", "1");
		final ListView list = xx.findViewById(R.id.xinxi_list);
		waitFor("the messages", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertEquals(2, list.getAdapter().getCount());
		// Of the two messages, exactly one has the renewal reminder title.
		assertEquals(1, Collections.frequency(rows(list, R.id.xinxi_bt), "续费提醒"));
		tap(xx, R.id.xinxi_ht);
		assertTrue(xx.isFinishing());
	}

	@Test
	public void about() {
		GuanYuActivity gy = open(GuanYuActivity.class);
		// The name shown must be the application's label as the package manager reports it.
		assertEquals(app().getApplicationInfo().loadLabel(app().getPackageManager()).toString(),
				text(gy.getWindow().getDecorView(), R.id.guanyu_mc));
		assertEquals("版本号: 1.2.0", text(gy.getWindow().getDecorView(), R.id.guanyu_bb));
		tap(gy, R.id.guanyu_ht);
		assertTrue(gy.isFinishing());
	}

	@Test
	public void loginSetsPushAlias() throws Exception {
		// The alias is cleared first, so the wait below cannot pass on a value left from an
		// earlier login.
		JPushInterface.setAliasAndTags(app(), "", null, null);
		DengLuActivity dl = open(DengLuActivity.class);
		type(dl, R.id.denglu_yhm, "demo");
		type(dl, R.id.denglu_mm, "123456");
		tap(dl, R.id.denglu_dl);
		waitFor("the push alias", () -> "demo".equals(JPushInterface.getAlias()));
	}
}
