/*
 * A billing stand-in for com.tsy.pay.weixin.WXPay (a WeChat Pay helper, not served here), with only
 * the members the app calls. It hands the pay request to the real WeChat SDK (com.tencent.mm.opensdk),
 * which finds no WeChat installed here, so a payment answers unpaid: onError(1).
 */
package com.tsy.pay.weixin;

import android.content.Context;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPay {
	public static final int NO_OR_LOW_WX = 1;	// WeChat not installed or too old
	public static final int ERROR_PAY_PARAM = 2;
	public static final int ERROR_PAY = 3;

	private static WXPay wxPay;
	private IWXAPI api;

	private WXPay(Context context, String appId) {
		api = WXAPIFactory.createWXAPI(context, null);
		api.registerApp(appId);
	}

	public static void init(Context context, String appId) {
		wxPay = new WXPay(context, appId);
	}

	public static WXPay getInstance() {
		return wxPay;
	}

	public void doPay(PayReq req, WXPayResultCallBack callback) {
		if (!api.isWXAppInstalled() || api.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {
			callback.onError(NO_OR_LOW_WX);
		} else if (req == null || !req.checkArgs()) {
			callback.onError(ERROR_PAY_PARAM);
		} else if (!api.sendReq(req)) {
			callback.onError(ERROR_PAY);
		}
	}

	public interface WXPayResultCallBack {
		void onSuccess();

		void onError(int error_code);

		void onCancel();
	}
}
