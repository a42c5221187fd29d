/*
 * Tests the account flows: automatic login from saved preferences, manual login, registration with
 * an SMS code, password recovery, and changing the password and phone. The automatic-login tests
 * seed the jiaju preferences through savedLogin and then start MainActivity. Where the UI gives no
 * proof, the tests log in through the API with post and look for a uid in the reply.
 */
package com.braritra.bin.jiaju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.braritra.bin.JiaJuTest;
import com.braritra.bin.geren.anquan.XiuGaiMMActivity;
import com.braritra.bin.geren.anquan.XiuGaiSJActivity;
import com.braritra.bin.shouye.ShouYeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The account: later launch, login, register, recover, security. */
public class ZhangHuTest extends JiaJuTest {
	private SharedPreferences prefs() {
		return app().getSharedPreferences("jiaju", Context.MODE_PRIVATE);
	}

	private void savedLogin(String password) {
		// isload = 1 makes MainActivity treat the launch as a later one and log in with the saved
		// username and password. commit writes synchronously, so the launch that follows sees
		// them.
		prefs().edit().putInt("isload", 1).putString("username", "demo").putString("password", password).commit();
	}

	@Test
	public void laterLaunchLogsInWithTheSavedLogin() throws Exception {
		savedLogin("123456");
		Robolectric.buildActivity(MainActivity.class).setup();
		ShouYeActivity home = next(ShouYeActivity.class);
		assertEquals("1", home.getUid());
	}

	@Test
	public void laterLaunchWithARefusedLoginOpensLogin() throws Exception {
		savedLogin("wrong");
		Robolectric.buildActivity(MainActivity.class).setup();
		next(DengLuActivity.class);
	}

	@Test
	public void laterLaunchWithTheServerUnreachableSaysSo() throws Exception {
		savedLogin("123456");
		// With the server stopped before the launch, the saved login cannot be sent, and the
		// failure toast must appear.
		server.stop();
		Robolectric.buildActivity(MainActivity.class).setup();
		waitToast("访问失败");
	}

	@Test
	public void loginSavesTheAccountAndOpensHome() throws Exception {
		DengLuActivity login = open(DengLuActivity.class);
		type(login, R.id.denglu_yhm, "13800138000");
		type(login, R.id.denglu_mm, "123456");
		tap(login, R.id.denglu_dl);
		ShouYeActivity home = next(ShouYeActivity.class);
		assertEquals("1", home.getUid());
		// A successful login saves the uid and the password it used.
		assertEquals("1", prefs().getString("uid", ""));
		assertEquals("123456", prefs().getString("password", ""));
	}

	@Test
	public void loginWithAWrongPasswordShowsTheServersMessage() throws Exception {
		DengLuActivity login = open(DengLuActivity.class);
		type(login, R.id.denglu_yhm, "demo");
		type(login, R.id.denglu_mm, "654321");
		tap(login, R.id.denglu_dl);
		waitToast("用户名或密码错误");
		// A refused login keeps the login screen open.
		assertTrue(!login.isFinishing());
	}

	private void fillRegister(ZhuCeActivity zc, String code) {
		type(zc, R.id.zhuce_yhm, "wangwu");
		type(zc, R.id.zhuce_mm, "abc123");
		type(zc, R.id.zhuce_qrmm, "abc123");
		type(zc, R.id.zhuce_yzm, code);
		type(zc, R.id.zhuce_tgm, "TG0001");
	}

	@Test
	public void registerWithTheSmsCodeThenLogIn() throws Exception {
		ZhuCeActivity zc = open(ZhuCeActivity.class);
		type(zc, R.id.zhuce_sjhm, "13700137000");
		tap(zc, R.id.zhuce_fsyzm);
		waitFor("the SMS", () -> server.duanXin("13700137000") != null);
		// Lets the screen finish handling the send reply before the form is filled.
		settle();
		// The wrong code is chosen so it always differs from the real one: if duanXin reports
		// 000000 the test types 000001, and otherwise it types 000000.
		fillRegister(zc, "000000".equals(server.duanXin("13700137000")) ? "000001" : "000000");
		tap(zc, R.id.zhuce_zc);
		waitToast("验证码不正确");

		fillRegister(zc, server.duanXin("13700137000"));
		tap(zc, R.id.zhuce_zc);
		waitToast("注册成功");
		next(DengLuActivity.class);
		// Logging in through the API with the new number and password proves the account was
		// stored.
		assertTrue(post("api/public/login", "username", "13700137000", "password", "abc123").contains("\"uid\""));
	}

	@Test
	public void recoverThePassword() throws Exception {
		ZhaoHuiMM zh = open(ZhaoHuiMM.class);
		type(zh, R.id.zhmm_sjhm, "13800138000");
		tap(zh, R.id.zhmm_fsyzm);
		waitFor("the SMS", () -> server.duanXin("13800138000") != null);
		settle();
		type(zh, R.id.zhmm_yzm, server.duanXin("13800138000"));
		type(zh, R.id.zhmm_xmm, "newpass");
		type(zh, R.id.zhmm_twoxmm, "newpass");
		tap(zh, R.id.zhmm_tj);
		// Submission is asynchronous, so the login is retried until the new password is accepted.
		waitFor("the new password", () -> post("api/public/login", "username", "demo", "password", "newpass").contains("\"uid\""));
	}

	@Test
	public void changeThePasswordAndThePhone() throws Exception {
		XiuGaiMMActivity mm = open(XiuGaiMMActivity.class, "uid", "1");
		type(mm, R.id.mmsz_ysmm, "123456");
		type(mm, R.id.mmsz_xmm, "qwerty");
		type(mm, R.id.mmsz_cfxmm, "qwerty");
		tap(mm, R.id.mmsz_bc);
		waitToast("密码修改成功");
		// The new password replaces the saved one in the preferences.
		assertEquals("qwerty", prefs().getString("password", ""));

		XiuGaiSJActivity sj = open(XiuGaiSJActivity.class, "uid", "1");
		// The old number goes in sjsz_sjhm and the new one in sjsz_xsjhm; the SMS is awaited on
		// the new number.
		type(sj, R.id.sjsz_sjhm, "13800138000");
		type(sj, R.id.sjsz_xsjhm, "13600136000");
		tap(sj, R.id.sjsz_fsyzm);
		waitFor("the SMS", () -> server.duanXin("13600136000") != null);
		settle();
		type(sj, R.id.sjsz_yzm, server.duanXin("13600136000"));
		tap(sj, R.id.sjsz_bc);
		waitToast("更换成功");
		assertEquals("13600136000", prefs().getString("username", ""));
		// The new number together with the password from the first step must log in, which proves
		// both changes reached the server.
		assertTrue(post("api/public/login", "username", "13600136000", "password", "qwerty").contains("\"uid\""));
	}
}
