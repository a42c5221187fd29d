/*
 * Buys points. The back row closes the screen, and each of the other three rows posts the user id
 * and a tier code to buyScore. When the reply carries success "true", the order id from
 * data.orderid goes to FuKuanActivity for payment, together with uid and the fixed type and fangs
 * values. path() and context come from GongJuActivity.
 */
package com.braritra.bin.jifen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.braritra.bin.jiaju.GongJuActivity;
import com.braritra.bin.jiaju.R;
import com.braritra.bin.shouye.baozhuang.FuKuanActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ChongZhiActivity extends GongJuActivity {
    RelativeLayout layout,layout2,layout3,layout4;
    /**
     * uid arrives in the launching intent; types is set by the tapped row just before each
     * request; id holds the order id from the latest successful reply.
     */
    String uid,types,id;
    /**
     * type and fangs never change here and are passed to FuKuanActivity as given.
     */
    String type="1";
    String fangs="2";

    AsyncHttpClient client;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chongzhi);
        layout= (RelativeLayout) findViewById(R.id.cz_ht);
        layout2= (RelativeLayout) findViewById(R.id.cz_san);
        layout3= (RelativeLayout) findViewById(R.id.cz_wu);
        layout4= (RelativeLayout) findViewById(R.id.cz_bai);
        uid=getIntent().getStringExtra("uid");
        client=new AsyncHttpClient();
        layout.setOnClickListener(new MyClick());
        layout2.setOnClickListener(new MyClick());
        layout3.setOnClickListener(new MyClick());
        layout4.setOnClickListener(new MyClick());
    }
    /**
     * One listener serves all four rows and branches on view id; cz_san, cz_wu and cz_bai map to
     * types "1", "2" and "3".
     */
    private class MyClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId()==R.id.cz_ht){
                 finish();
            }
            if (v.getId()==R.id.cz_san){
                types="1";
                getChongZhi(path()+"api/Index/buyScore");
            }
            if (v.getId()==R.id.cz_wu){
                types="2";
                getChongZhi(path()+"api/Index/buyScore");
            }
            if (v.getId()==R.id.cz_bai){
                types="3";
                getChongZhi(path()+"api/Index/buyScore");
            }
        }
    }
    private void getChongZhi(String path){
        RequestParams params=new RequestParams();
        try{
            params.put("uid",uid);
            params.put("types",types);

        }
        catch (Exception e){}
        System.out.println("requestUrl: " + path);
        System.out.println("postData: " + params.toString());
        client.post(path, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content){
                System.out.println("respose: " +content);
                try{
                    JSONObject jsonObject=new JSONObject(content);
                    // A reply without success "true", or one lacking success, data or orderid,
                    // leads to no navigation and no message; after starting payment this activity
                    // is not finished, so it stays underneath.
                    if (jsonObject.getString("success").equals("true")){
                           JSONObject jsonObject2=jsonObject.getJSONObject("data");
                           id=jsonObject2.getString("orderid");
                           Intent intent=new Intent(ChongZhiActivity.this,FuKuanActivity.class);
                           intent.putExtra("uid",uid);
                           intent.putExtra("id",id);
                           intent.putExtra("type",type);
                           intent.putExtra("fangs",fangs);
                           startActivity(intent);
                    }
                }
                catch (Exception e){

                }
                super.onSuccess(statusCode, content);
            }
            @Override
            public void onFailure(Throwable error, String content){
                // Network or HTTP failures show a short toast and leave the screen as it is.
                Toast.makeText(context, "访问失败", Toast.LENGTH_SHORT).show();
                super.onFailure(error, content);
            }
        });
    }
}
