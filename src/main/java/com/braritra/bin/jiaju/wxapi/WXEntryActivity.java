/*
 * Handles WeChat SDK callbacks. onCreate builds an IWXAPI and passes the launching intent to
 * handleIntent with this activity as handler, so the SDK calls onReq or onResp. onResp turns the
 * result code into a "fenxiang" extra for TuiGuangActivity: "1" for ERR_OK, "2" for
 * ERR_USER_CANCEL and "3" for ERR_AUTH_DENIED. It then starts that activity and finishes.
 */
package com.braritra.bin.jiaju.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.braritra.bin.geren.tuiguang.TuiGuangActivity;
import com.braritra.bin.jiaju.GongJuActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信客户端回调activity
 */
public class WXEntryActivity extends GongJuActivity implements IWXAPIEventHandler {

	private IWXAPI api;



	@Override
	protected void onCreate(Bundle savedInstanceState) {

		api = WXAPIFactory.createWXAPI(this,"WX_APP_ID_PLACEHOLDER", false);
		api.handleIntent(getIntent(), this);
		super.onCreate(savedInstanceState);
	}



	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			System.out.println("成功+00000000000000000000000000000");
			Intent intent2=new Intent(this,TuiGuangActivity.class);
			intent2.putExtra("fenxiang","1");
			startActivity(intent2);
			finish();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			System.out.println("取消+00000000000000000000000000000");
			Intent intent3=new Intent(this,TuiGuangActivity.class);
			intent3.putExtra("fenxiang","2");
			startActivity(intent3);
			finish();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			System.out.println("拒绝+00000000000000000000000000000");
			Intent intent=new Intent(this,TuiGuangActivity.class);
			intent.putExtra("fenxiang","3");
			startActivity(intent);
			finish();

			break;
		// Any other result code starts nothing and does not call finish, so this activity stays
		// open.
		default:
			break;
		}

	}
}
