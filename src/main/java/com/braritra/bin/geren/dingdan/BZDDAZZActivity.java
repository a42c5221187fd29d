/*
 * Shows one installation order and lets the user rate the worker who served it. onCreate takes uid
 * and the order id from the Intent and sends a GET to api/user/orderInfo with type 3. A successful
 * response fills string fields with the picture path and the userinfo name, address, price,
 * service time and creation time, and onFinish copies them into the TextViews and loads the
 * picture through Volley's ImageLoader. The submit layout requires an employee number and then
 * opens a five-star dialog whose stars set pingfen. Confirming with a score posts user_id, score
 * and id to api/user/order_commit, and a successful reply closes the screen.
 */
package com.braritra.bin.geren.dingdan;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.braritra.bin.jiaju.GongJuActivity;
import com.braritra.bin.jiaju.R;
import com.braritra.bin.shouye.BitmapCache;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class BZDDAZZActivity extends GongJuActivity {
    //图片
    ImageView imageView;
    //员工工号输入框
    EditText editText;
    //返回按钮、提交按钮
    RelativeLayout layout,layout2;
    TextView reporterView, priceView, yearView,addressView;
    TextView orderTimeView;
    /**
     * The Volley queue backs imageLoader, which keeps decoded bitmaps in a BitmapCache. Both are
     * created in onCreate before the detail request whose onFinish uses them.
     */
    RequestQueue queue;
    ImageLoader imageLoader;


    AsyncHttpClient client;
    String uid;
    String id;
    //服务评分
    String pingfen;
    /**
     * Set only when the detail response parses with a true flag, and read in onFinish. user_id is
     * the employee number taken from editText when submit is pressed.
     */
    String ddtp,ddspm,dddz,dddj,ddsl,ddxdsj,user_id;//订单信息及员工工号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dingdanxq);
        Intent i = getIntent();
        uid = i.getStringExtra("uid");
        // The same order id goes into the detail request and the rating post, so both refer to one
        // order.
        id = i.getStringExtra("id");
        client = new AsyncHttpClient();
        queue = Volley.newRequestQueue(this);
        imageLoader = new ImageLoader(queue, new BitmapCache(this));
        // Views are looked up and listeners attached before the request starts, since onFinish
        // writes into these views.
        findView();
        implem();

        getDDXQInfo(path()+"api/user/orderInfo");
    }

    private void findView(){
        imageView = (ImageView)findViewById(R.id.bzddazz_sptp);
        editText = (EditText)findViewById(R.id.bzddazz_yggh);
        layout = (RelativeLayout)findViewById(R.id.bzddazz_ht);
        layout2 = (RelativeLayout)findViewById(R.id.bzddazz_tj);
        reporterView = (TextView)findViewById(R.id.bzddazz_spmc);
        priceView = (TextView)findViewById(R.id.bzddazz_spdj);
        yearView = (TextView)findViewById(R.id.bzddazz_spfwsj);
        addressView = (TextView)findViewById(R.id.bzddazz_spht);
        orderTimeView = (TextView)findViewById(R.id.bzddazz_spxdsj);


    }

    /**
     * Both layouts share MyClick, which branches on the clicked view's id.
     */
    private void implem(){
        layout.setOnClickListener(new MyClick());
        layout2.setOnClickListener(new MyClick());
    }

    private void getDDXQInfo(String path){
        /*
            uid：用户id
         */
        RequestParams params = new RequestParams();
        try {
            params.put("uid",uid);
            // type is the fixed string 3, sent with the user and order ids. Exceptions from put
            // are swallowed and the request still goes out.
            params.put("type","3");
            params.put("id",id);
        }catch (Exception e){}
        //拿到服务器返回的JSon数据

        client.get(path,params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                System.out.println(content);
                try {
                    JSONObject object = new JSONObject(content);
                    // Only a true flag reads data. A false flag or any JSON error is ignored
                    // without a message, leaving the fields as they were.
                    if (object.getString("success").equals("true")){
                        // 获取data对象
                        JSONObject data = object.getJSONObject("data");
                        // pic is appended to path() when the image is requested in onFinish.
                        ddtp = data.getString("pic");
                        //获取userinfo对象
                        JSONObject userinfo = data.getJSONObject("userinfo");
                        ddspm = userinfo.getString("name");
                        // The address joins address and address_detail with no separator, so "A"
                        // and "B" give "AB".
                        dddz = userinfo.getString("address") + userinfo.getString("address_detail");
                        dddj = userinfo.getString("service_price");
                        ddsl = userinfo.getString("service_time");
                        ddxdsj = userinfo.getString("createtime");



                    }

                } catch (Exception e) {
                }
                super.onSuccess(statusCode, content);

            }

            @Override
            public void onFailure(Throwable throwable, String content) {
                // A failed GET shows a toast, and onFinish still runs after it.
                Toast.makeText(context,"访问失败",Toast.LENGTH_SHORT).show();
                super.onFailure(throwable, content);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish also runs after a failure or an ignored response, so the labels are
                // written even when nothing was parsed. String concatenation renders an unset
                // field as the text null.
                reporterView.setText("报装人：" + ddspm);
                priceView.setText("单价：￥" + dddj);
                yearView.setText("年限：X" + ddsl);
                addressView.setText("户头：" + dddz);
                // After this label, the picture is requested from path() plus pic, with kong_03
                // shown while loading and on error, and CENTER_CROP is applied to whatever the
                // ImageView displays.
                orderTimeView.setText("下单时间：" + times(ddxdsj));

                //这里new的ImageListener里面就是记录了 显示的View 等待图 错误图
                ImageLoader.ImageListener image = ImageLoader.getImageListener(imageView, R.drawable.kong_03, R.drawable.kong_03);
                //通过图片地址 异步加载图片 并且显示
                imageLoader.get(path()+ ddtp,  image);
                //将加载好的图片以CENTER_CROP的方式缩放
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        });
    }

    /**
     * Handles both back and submit with two separate id checks. A click from any other view does
     * nothing.
     */
    private class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.bzddazz_ht){
                finish();
            }
            if (view.getId() == R.id.bzddazz_tj){//提交给工人服务评分
                // The employee number is read once here, before the dialog opens, so edits made
                // while the dialog is showing are not sent.
                user_id = editText.getText().toString();
                // Only an exactly empty string is rejected. Text made only of spaces passes.
                if (user_id.equals("")){
                    msg("请您输入员工工号");
                }else{
                    //评分对话框
                    final View fwpf = LayoutInflater.from(BZDDAZZActivity.this).inflate(R.layout.pingfen_dialog,  null);
                    // A new dialog view is inflated on every submit, so the stars start from the
                    // layout's own images. pingfen is an activity field, so it keeps a score
                    // chosen in any earlier dialog.
                    final ImageView one = (ImageView)fwpf.findViewById(R.id.bzddbzz_one);
                    final ImageView two = (ImageView)fwpf.findViewById(R.id.bzddbzz_tow);
                    final ImageView three = (ImageView)fwpf.findViewById(R.id.bzddbzz_three);
                    final ImageView four = (ImageView)fwpf.findViewById(R.id.bzddbzz_four);
                    final ImageView five = (ImageView)fwpf.findViewById(R.id.bzddbzz_five);
                    final TextView pingfenView = (TextView)fwpf.findViewById(R.id.bzddazz_pl);

                    // Each star sets pingfen to its rank and a label, then lights itself and every
                    // lower star with lanxing_26 and greys the higher ones with huixing_26. For
                    // example, tapping the third star gives score 3 with three stars lit and two
                    // grey.
                    one.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            pingfen = "1";
                            pingfenView.setText("很差");
                            one.setImageResource(R.drawable.lanxing_26);
                            two.setImageResource(R.drawable.huixing_26);
                            three.setImageResource(R.drawable.huixing_26);
                            four.setImageResource(R.drawable.huixing_26);
                            five.setImageResource(R.drawable.huixing_26);
                        }
                    });
                    two.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            pingfen = "2";
                            pingfenView.setText("差");
                            one.setImageResource(R.drawable.lanxing_26);
                            two.setImageResource(R.drawable.lanxing_26);
                            three.setImageResource(R.drawable.huixing_26);
                            four.setImageResource(R.drawable.huixing_26);
                            five.setImageResource(R.drawable.huixing_26);
                        }
                    });
                    three.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            pingfenView.setText("一般");
                            pingfen = "3";
                            one.setImageResource(R.drawable.lanxing_26);
                            two.setImageResource(R.drawable.lanxing_26);
                            three.setImageResource(R.drawable.lanxing_26);
                            four.setImageResource(R.drawable.huixing_26);
                            five.setImageResource(R.drawable.huixing_26);
                        }
                    });
                    four.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            pingfen = "4";
                            pingfenView.setText("好");
                            one.setImageResource(R.drawable.lanxing_26);
                            two.setImageResource(R.drawable.lanxing_26);
                            three.setImageResource(R.drawable.lanxing_26);
                            four.setImageResource(R.drawable.lanxing_26);
                            five.setImageResource(R.drawable.huixing_26);
                        }
                    });
                    five.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            pingfen = "5";
                            pingfenView.setText("满意");
                            one.setImageResource(R.drawable.lanxing_26);
                            two.setImageResource(R.drawable.lanxing_26);
                            three.setImageResource(R.drawable.lanxing_26);
                            four.setImageResource(R.drawable.lanxing_26);
                            five.setImageResource(R.drawable.lanxing_26);
                        }
                    });

                    AlertDialog.Builder fwpfdialog = new AlertDialog.Builder(BZDDAZZActivity.this);
                    fwpfdialog.setTitle("请对服务评分：").setIcon(android.R.drawable.ic_dialog_info).setView(fwpf);
                    // The confirm button only checks that a score exists. The dialog closes when
                    // pressed either way, so a missing score means pressing submit again.
                    fwpfdialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // pingfen starts null and is set only by a star tap, so this check is
                            // what stops an unrated post.
                            if (pingfen == null){
                                msg("请您打分");
                            }else{
                                // Posts the user_id captured at submit time together with the
                                // current pingfen.
                                postDDXQInfo(path()+"api/user/order_commit");
                            }

                        }
                    });
                    fwpfdialog.show();
                }
            }
        }
    }

    private void postDDXQInfo(String path){
        /*
            user_id：员工工号
            score：评分，1到5
            id：订单编号
         */
        RequestParams params = new RequestParams();
        // Any exception from put is swallowed and the post still proceeds with whatever parameters
        // were added.
        try {
            params.put("user_id",user_id);
            params.put("score",pingfen);
            params.put("id",id);
        }catch (Exception e){}
        //拿到服务器返回的JSon数据

        client.post(path,params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                System.out.println(content);
                try {
                    JSONObject object = new JSONObject(content);
                    // Only a true flag thanks the user and closes the screen. A false flag or an
                    // unparsable reply shows the failure message and leaves the screen open for
                    // another try.
                    if (object.getString("success").equals("true")){
                       msg("感谢您的评分");
                        finish();

                    }else{
                        msg("访问失败");
                    }

                } catch (Exception e) {
                    msg("访问失败");
                }
                super.onSuccess(statusCode, content);

            }

            @Override
            public void onFailure(Throwable throwable, String content) {
                // A network failure shows a toast through context. This handler has no onFinish,
                // so nothing else reacts.
                Toast.makeText(context,"访问失败",Toast.LENGTH_SHORT).show();
                super.onFailure(throwable, content);
            }

        });
    }

}
