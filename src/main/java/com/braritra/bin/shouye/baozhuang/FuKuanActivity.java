/*
 * Shows a payment screen with four tappable rows and reads the user id, order id, type and the
 * fangs value from the launching Intent in onCreate, which must run before any tap because the
 * fields and the shared HTTP client are set there. The WeChat row posts the order to the paytype
 * endpoint, parses the reply into a WxPayEntity, has genPayReq copy its signed fields into a
 * PayReq and passes that to doWXPay, which starts the WXPay SDK. The cash row posts a status
 * update and closes the screen when the server reports success. The Alipay row only shows a
 * message, and the first row closes the screen.
 */
package com.braritra.bin.shouye.baozhuang;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.braritra.bin.entity.WxPayEntity;
import com.braritra.bin.jiaju.GongJuActivity;
import com.braritra.bin.jiaju.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tsy.pay.weixin.WXPay;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/*
 * 付款界面
 */

public class FuKuanActivity extends GongJuActivity {

    /**
     * Rows fukuan_ht, fukuan_zfb, fukuan_wx and fukuan_xj in that order; MyClick tells them apart
     * by view id, not by these fields.
     */
    RelativeLayout layout, layout2, layout3, layout4;
    /**
     * Copied from Intent extras; id is sent as orderid by postFuKuai2 and as id by postFuKuai.
     */
    String uid, id, type, fangs;
    AsyncHttpClient client;
    /**
     * Replaced with a new buffer on every genPayReq call and filled only with the sign text.
     */
    StringBuffer sb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fukuan);

        layout = (RelativeLayout) findViewById(R.id.fukuan_ht);
        layout2 = (RelativeLayout) findViewById(R.id.fukuan_zfb);
        layout3 = (RelativeLayout) findViewById(R.id.fukuan_wx);
        layout4 = (RelativeLayout) findViewById(R.id.fukuan_xj);

        Intent intent = getIntent();
        uid = intent.getStringExtra("uid");
        id = intent.getStringExtra("id");
        type = intent.getStringExtra("type");
        fangs = intent.getStringExtra("fangs");

        // One client serves both payment requests.
        client = new AsyncHttpClient();

        // Only fangs equal to "3" keeps the cash row visible, and an invisible row gets no taps.
        // fangs must be present in the Intent because it is dereferenced directly.
        if (!fangs.equals("3")) {
            layout4.setVisibility(View.INVISIBLE);
        }

        layout.setOnClickListener(new MyClick());
        layout2.setOnClickListener(new MyClick());
        layout3.setOnClickListener(new MyClick());
        layout4.setOnClickListener(new MyClick());

    }


    // 网络请求付款
    private void postFuKuai2(String url) {
        // ptype and otype are fixed at "2" for the WeChat flow; only the order id varies.
        RequestParams params = new RequestParams();
        try {
            params.put("ptype", "2");
            params.put("otype", "2");
            params.put("orderid", id);
        } catch (Exception e) {

        }

        final String requestUrl = url;
        final String postData = params.toString();
        System.out.println("requestUrl: " + requestUrl);
        System.out.println("postData: " + postData);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int status, String content) {
                System.out.println("respose: " + content);
                try {
                    // The "success" field is compared as the text "true". A reply that is not JSON
                    // or has no such key falls into the empty catch and the user sees no message.
                    JSONObject jsonObject = new JSONObject(content);
                    if (jsonObject.getString("success").equals("true")) {
                        WxPayEntity sigin = JSON.parseObject(content, WxPayEntity.class);
                        // 支付订单
                        PayReq prePayReq = genPayReq(sigin);
                        doWXPay(sigin, prePayReq);
                    } else {
                        msg("支付失败");
                    }
                } catch (Exception e) {

                }
                super.onSuccess(status, content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Network or HTTP failure only shows a toast; nothing is retried.
                Toast.makeText(context, "访问失败", Toast.LENGTH_SHORT).show();
                super.onFailure(error, content);
            }
        });
    }

    // 网络请求付款状态
    private void postFuKuai(String url) {
        // Reports the order as paid by cash: status is always "1" and types comes from the Intent.
        RequestParams params = new RequestParams();
        try {
            params.put("uid", uid);
            params.put("id", id);
            params.put("types", type);
            params.put("status", "1");

            System.out.println(id);
            System.out.println(uid);
            System.out.println(type);
        } catch (Exception e) {

        }
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int status, String content) {
                System.out.println(content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // On success the screen closes; any other value leaves it open with a failure
                    // message.
                    if (jsonObject.getString("success").equals("true")) {
                        msg("开户成功");
                        finish();
                    } else {
                        msg("支付失败");
                    }
                } catch (Exception e) {

                }
                super.onSuccess(status, content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Toast.makeText(context, "访问失败", Toast.LENGTH_SHORT).show();
                super.onFailure(error, content);
            }
        });
    }


    private class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // The four ids are distinct, so at most one branch runs per tap.
            if (v.getId() == R.id.fukuan_ht) {
                finish();
            }

            if (v.getId() == R.id.fukuan_zfb) {
                msg("暂未开通");
            }

            if (v.getId() == R.id.fukuan_wx) {
                // path() supplies the server base that each relative API path is appended to.
                postFuKuai2(path()+"api/index/paytype");
            }

            if (v.getId() == R.id.fukuan_xj) {
                postFuKuai(path()+"api/Index/savePayStatus");
            }

        }

    }


    private void doWXPay(WxPayEntity sign, PayReq prePayReq) {
        // The app id comes from the server reply, and WXPay.init must run with it before
        // getInstance().doPay.
        final String APP_ID = sign.getData().getSigndata().getAppid();     //如果有appid 可以在这里传入appid
        WXPay.init(getApplicationContext(), APP_ID);   //要在支付前调用
        WXPay.getInstance().doPay(prePayReq, new WXPay.WXPayResultCallBack() { //genPayReq 为生成订单方法
            @Override
            public void onSuccess() {
                msg("支付成功");
            }

            @Override
            public void onError(int error_code) {
                // Codes 1 to 3 each map to a message; any other code shows nothing.
                switch (error_code) {
                    case 1:
                        msg("支付失败: 未安装微信或微信版本过低");
                        break;
                    case 2:
                        msg("支付失败: 参数错误");
                        break;
                    case 3:
                        msg("支付失败");
                        break;

                }
            }

            @Override
            public void onCancel() {
                msg("支付失败: 支付被取消");
            }
        });
    }

    /**
     * Builds the request only from fields the server already signed: no signature is computed
     * here, and req.sign is taken as given. Example: a numeric timestamp 1700000000 becomes the
     * string "1700000000" via String.valueOf.
     */
    private PayReq genPayReq(WxPayEntity mUserInfo) {
        PayReq req = new PayReq();
        sb = new StringBuffer();
        req.appId = mUserInfo.getData().getSigndata().getAppid();
        req.partnerId = mUserInfo.getData().getSigndata().getPartnerid();
        req.prepayId = mUserInfo.getData().getSigndata().getPrepayid();
        // The package field is the fixed value "Sign=WXPay" rather than a value from the reply.
        req.packageValue = "Sign=WXPay";
        req.nonceStr = mUserInfo.getData().getSigndata().getNoncestr();
        req.timeStamp = String.valueOf(mUserInfo.getData().getSigndata().getTimestamp());

        List<NameValuePair> signParams = new LinkedList<>();
        signParams.add(new BasicNameValuePair("appid", req.appId));
        signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
        signParams.add(new BasicNameValuePair("package", req.packageValue));
        signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
        signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
        signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
        req.sign = mUserInfo.getData().getSigndata().getSign();
        sb.append("sign\n" + req.sign + "\n\n");
        return req;
    }

}
