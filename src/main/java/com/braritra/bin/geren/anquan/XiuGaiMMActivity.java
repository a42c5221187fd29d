/*
 * Lets the user change their password. The two new-password fields must match before anything is
 * sent to the ResetPwd endpoint. The Volley request is built once as a field, and its getParams
 * reads the uid, oldpwd and newpwd fields only when the request is sent. That is why the save
 * handler must fill these fields before adding the request to the queue. On a successful reply the
 * new password is written to the preferences returned by peiZhi and the page closes; any other
 * reply shows the server's message.
 */
package com.braritra.bin.geren.anquan;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.braritra.bin.jiaju.GongJuActivity;
import com.braritra.bin.jiaju.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改密码
 *
 */
public class XiuGaiMMActivity extends GongJuActivity {

    RelativeLayout layout;
    RelativeLayout layout2;
    EditText editText;
    EditText editText2;
    EditText editText3;

    String uid;
    /**
     * Set on every save click, whether or not the two new entries match.
     */
    String oldpwd;
    /**
     * Set only when both new-password entries are equal, just before the request is queued.
     */
    String newpwd;

    SharedPreferences sharedPreferences;

    RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mimasz);
        uid = getIntent().getStringExtra("uid");
        // One queue per activity instance; it only ever carries the stringRequest field below.
        mQueue = Volley.newRequestQueue(context);

        editText = (EditText) findViewById(R.id.mmsz_ysmm);
        editText2 = (EditText) findViewById(R.id.mmsz_xmm);
        editText3 = (EditText) findViewById(R.id.mmsz_cfxmm);
        layout = (RelativeLayout) findViewById(R.id.mmsz_ht);
        layout2 = (RelativeLayout) findViewById(R.id.mmsz_bc);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oldpwd = editText.getText().toString();
                // Exact string comparison, so two empty entries count as matching and an empty new
                // password is sent.
                if(editText2.getText().toString().equals(editText3.getText().toString())){
                    newpwd = editText2.getText().toString();
                    mQueue.add(stringRequest);
                }else{
                    msg("您2次输入的密码不一致");
                }
            }
        });
    }

    /**
     * A field initializer runs when the activity object is constructed, before onCreate, so the
     * URL is fixed at that point.
     */
    StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST,
            path()+"api/Public/ResetPwd", new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            System.out.println(response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                if(jsonObject.getString("success").equals("true")){
                    String msg = jsonObject.getString("msg");
                    msg(decodeUnicode(msg));
                    // Keeps the stored "password" entry in step with what the server accepted; it
                    // is written only after a success reply.
                    sharedPreferences = peiZhi();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("password",newpwd);
                    editor.commit();
                    finish();
                }else{
                    // Failure replies carry their text under "redirect"; if that key is missing,
                    // the throw lands in the catch below and the generic failure message is shown.
                    String msg = jsonObject.getJSONObject("redirect").getString("msg");
                    msg(decodeUnicode(msg));
                }
            }catch (Exception e){
                msg("访问失败");
            }

        }
    }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            msg("访问失败");
        }
    }) {
        @Override
        protected Map<String, String> getParams() {
            Map<String, String> map = new HashMap<String, String>();
            map.put("uid", uid);
            map.put("oldPwd", oldpwd);
            map.put("newPwd", newpwd);
            return map;
        }
    };
}
