/*
 * Changes the account's phone number in two steps that share state through fields. The send-code
 * button starts a 60-second countdown on itself and posts uid, the old number and the new number
 * to ResetMobile; a success reply stores the returned "SMScode" in xtyzm. The save row compares
 * the typed code with xtyzm and, only if they are equal, posts uid and the new number to
 * updateMobile. A success reply to that second request stores the new number in preferences. Both
 * requests go through the one AsyncHttpClient created in onCreate.
 */
package com.braritra.bin.geren.anquan;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.braritra.bin.jiaju.GongJuActivity;
import com.braritra.bin.jiaju.R;
import com.braritra.bin.jiaju.TimeCountUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 修改手机号码
 *
 */
public class XiuGaiSJActivity extends GongJuActivity {

    RelativeLayout layout;
    RelativeLayout layout2;
    Button button;
    EditText editText;
    EditText editText2;
    EditText editText3;

    String uid;
    /**
     * Captured when send-code is pressed; later edits to the number fields are not seen unless the
     * code is requested again.
     */
    String oldsjhm;
    String newsjhm;
    /**
     * Stays null until a successful ResetMobile reply, and yzm.equals(null) is false, so saving
     * before then always shows the code error.
     */
    String xtyzm;//系统返回的手机验证码
    String yzm;//你输入的验证码

    SharedPreferences sharedPreferences;

    AsyncHttpClient client;//网络，异步POST请求

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xiugaisj);
        uid = getIntent().getStringExtra("uid");

        client = new AsyncHttpClient();

        editText = (EditText) findViewById(R.id.sjsz_sjhm);
        editText2 = (EditText) findViewById(R.id.sjsz_yzm);
        editText3 = (EditText) findViewById(R.id.sjsz_xsjhm);

        layout = (RelativeLayout) findViewById(R.id.sjsz_ht);
        layout2 = (RelativeLayout) findViewById(R.id.sjsz_bc);
        button = (Button) findViewById(R.id.sjsz_fsyzm);

        layout.setOnClickListener(new MyClick());
        layout2.setOnClickListener(new MyClick());
        button.setOnClickListener(new MyClick());
    }

    /**
     * 修改手机点击响应类
     *
     */
    private class MyClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.sjsz_ht) {
                finish();
            }
            if (v.getId() == R.id.sjsz_fsyzm) {
                oldsjhm = editText.getText().toString();
                newsjhm = editText3.getText().toString();
                if (!oldsjhm.equals("") && !newsjhm.equals("")) {
                    // Built with the button, a 60000 ms total and 1000 ms steps, i.e. sixty
                    // one-second ticks.
                    TimeCountUtil timer = new TimeCountUtil(XiuGaiSJActivity.this, 60000L, 1000L, button);
                    timer.start();
                    getYanZhengMa(path()+"api/Public/ResetMobile");
                } else if (oldsjhm.equals("")) {
                    msg("请输入原手机号码");
                } else if (newsjhm.equals("")) {
                    msg("请输入新手机号码");
                }
            }
            if (v.getId() == R.id.sjsz_bc) {
                yzm = editText2.getText().toString();
                // The code is checked locally against the value the server returned; updateMobile
                // is never sent the code.
                if(yzm.equals(xtyzm)){
                    getXSJHM(path()+"api/Public/updateMobile");
                    // The page closes as soon as the update is posted; the reply is still handled
                    // by the callback in getXSJHM.
                    finish();
                }else{
                    msg("您的验证码错误");
                }

            }
        }
    }

    /**
     * 获取验证码网络请求
     *
     */
    private void getYanZhengMa(String url) {
        RequestParams params = new RequestParams();
        // Exceptions while filling params are swallowed, and the post still goes out with whatever
        // was added.
        try {
            params.put("uid", uid);
            params.put("oldMobile", oldsjhm);
            params.put("newMobile", newsjhm);
        } catch (Exception e) {
        }
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                try{
                    JSONObject jsonObject = new JSONObject(content);
                    if(jsonObject.getString("success").equals("true")){
                        // Kept only in memory for the comparison made when save is tapped; a new
                        // send-code request overwrites it.
                        xtyzm = jsonObject.getString("SMScode");

                    }else{
                        // Failure replies carry their text under "redirect"; a missing key falls
                        // through to the generic message in the catch.
                        String msg = jsonObject.getJSONObject("redirect").getString("msg");
                        msg(decodeUnicode(msg));
                    }

                }catch(Exception e){
                    msg("访问失败");
                }
                super.onSuccess(statusCode, content);
            }

            @Override
            public void onFailure(Throwable throwable, String content) {
                msg("访问失败");
                super.onFailure(throwable, content);
            }
        });
    }

    /**
     * 修改手机号码网络请求
     */
    private void getXSJHM(String url) {
        RequestParams params = new RequestParams();
        try {
            params.put("uid", uid);
            // Uses newsjhm as it was captured at send-code time, not the current text of the
            // field.
            params.put("newMobile", newsjhm);
        } catch (Exception e) {
        }
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                System.out.println(content);

                try{
                    JSONObject jsonObject = new JSONObject(content);
                    if(jsonObject.getString("success").equals("true")){
                        msg("更换成功");
                        sharedPreferences = peiZhi();
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // The stored "username" is replaced with the new phone number, and only
                        // after the server reports success.
                        editor.putString("username",newsjhm);
                        editor.commit();
                    }else{
                        String msg = jsonObject.getJSONObject("redirect").getString("msg");
                        msg(decodeUnicode(msg));
                    }

                }catch(Exception e){
                    msg("访问失败");
                }
                super.onSuccess(statusCode, content);
            }

            @Override
            public void onFailure(Throwable throwable, String content) {
                msg("访问失败");
                super.onFailure(throwable, content);
            }
        });
    }
}
