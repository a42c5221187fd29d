/*
 * Shows the user's alarm records. On creation the screen posts the uid from the launching Intent
 * to api/User/callPoliceMessage under path(). Each element of the response's data array becomes a
 * JiLuInfo built from its e_id, content and createtime values. Records collect in list, which is
 * bound to the ListView through MyApr only in onFinish, after the success or failure callback has
 * run. A false success flag shows redirect.msg through decodeUnicode and msg, while network and
 * JSON errors show a fixed failure message.
 */
package com.braritra.bin.geren.baojingjilu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braritra.bin.jiaju.GongJuActivity;
import com.braritra.bin.jiaju.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaoJingJLActivity  extends GongJuActivity{
    RelativeLayout layout;//回退按钮
    ListView listView;
    String uid;

    AsyncHttpClient client;
    /**
     * Created in onCreate before the request, filled only by the success callback, and read by
     * MyApr.
     */
    List<JiLuInfo> list;//项目
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baojingjilu);
        layout = (RelativeLayout)findViewById(R.id.bzjilu_ht);
        listView = (ListView)findViewById(R.id.bj_list);

        // uid is the request's only parameter. If the Intent carries no uid extra, it stays null.
        uid = getIntent().getStringExtra("uid");
        client = new AsyncHttpClient();
        list = new ArrayList<>();

        getBaoJingJL(path()+"api/User/callPoliceMessage");

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();//关闭本窗口
            }
        });

    }

    private void getBaoJingJL(String path){
        /*
            uid：用户id
         */
        RequestParams params = new RequestParams();
        // Any exception from put is swallowed, so the post is sent even if the parameter was not
        // added.
        try {
            params.put("uid",uid);
        }catch (Exception e){}
        //拿到服务器返回的JSon数组

        client.post(path,params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                System.out.println(response);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("success").equals("true")){
                        // 获取Json数组
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {//for循环遍历
                            JSONObject jo = array.getJSONObject(i);//再获取JSON对象
                            //解析出json
                            String name = jo.getString("e_id");
                            String content = jo.getString("content");
                            String time = jo.getString("createtime");

                            // 把解析出来的json内容 保存至列表
                            JiLuInfo bjjl = new JiLuInfo(name, content , time);
                            // The constructor takes name, content, time, while getView shows them
                            // in the order name, time, content.
                            list.add( bjjl );

                        }
                    }else{
                        JSONObject msgo = object.getJSONObject("redirect");//里面msg
                        String msg = msgo.getString("msg");//获取失败提示的msg
                        // A false flag shows redirect.msg after decodeUnicode. If redirect or msg
                        // is absent, the catch shows the fixed message instead.
                        msg(decodeUnicode(msg));

                    }

                } catch (Exception e) {
                    msg("访问失败");
                }
                super.onSuccess(statusCode, response);

            }

            @Override
            public void onFailure(Throwable throwable, String content) {
                msg("访问失败");
                super.onFailure(throwable, content);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after either callback, so the ListView is bound once per request. After a
                // failure the list is empty or holds only the records parsed before the error.
                listView.setAdapter(new MyApr());
            }
        });


    }

    private class MyApr extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent)  {
            // Rows are recycled. A new one inflates baojingmb and caches its three TextViews in a
            // ViewHolder tag, and a reused one reads the tag back.
            ViewHolder viewHolder = null;
            //如果view没有被初始化
            if (view == null){
                viewHolder = new ViewHolder();
                //加载item布局
                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                view = inflater.inflate(R.layout.baojingmb, null);
                //将item对象找出并赋值
                viewHolder.nameView = (TextView)view.findViewById(R.id.bj_mc);
                viewHolder.timeView = (TextView)view.findViewById(R.id.bj_sj);
                viewHolder.contentView = (TextView)view.findViewById(R.id.bj_yy);
                view.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)view.getTag();
            }

            // All three texts are set on every call so a recycled row never keeps the previous
            // record's values. The time text is createtime exactly as the server sent it.
            viewHolder.nameView.setText(list.get(position).getName());
            viewHolder.timeView.setText(list.get(position).getTime());
            viewHolder.contentView.setText(list.get(position).getContent());


            return view;
        }
    }
    /**
     * 报警记录列表项的控件
     */
    class ViewHolder {
        TextView nameView,timeView,contentView;
    }

}
