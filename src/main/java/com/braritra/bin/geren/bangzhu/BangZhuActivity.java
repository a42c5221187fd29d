/*
 * Shows a help list. On creation the screen posts to api/User/userHelp under path(). Each element
 * of the response's data array becomes a BangZhuInfo built from its question and answer values and
 * is added to list. The list is bound to the ListView only in onFinish, which runs after either
 * the success or the failure callback, so the adapter is given the list once the response has been
 * handled. A false success flag shows the server's redirect.msg through decodeUnicode and msg,
 * while network or JSON errors show a fixed failure message.
 */
package com.braritra.bin.geren.bangzhu;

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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BangZhuActivity extends GongJuActivity {
    RelativeLayout layout;//回退按钮
    ListView listView;
    String uid;

    AsyncHttpClient client;
    /**
     * Created in onCreate before the request starts, so the callbacks never see it null. Only the
     * success callback adds to it, and only MyApr reads it.
     */
    List<BangZhuInfo> list;//项目
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bangzhu);
        layout = (RelativeLayout)findViewById(R.id.bz_ht);
        listView = (ListView)findViewById(R.id.bz_list);

        uid = getIntent().getStringExtra("uid");
        client = new AsyncHttpClient();
        list = new ArrayList<>();

        // The response arrives asynchronously, so the ListView has no adapter until onFinish runs.
        getBangZhu(path()+"api/User/userHelp");

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();//关闭本窗口
            }
        });

    }

    private void getBangZhu(String path){
        //拿到服务器返回的JSon数组
        client.post(path,  new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                System.out.println(content);
                try {
                    JSONObject object = new JSONObject(content);
                    // A response without a success key makes getString throw, and the catch below
                    // shows the failure message.
                    if (object.getString("success").equals("true")){
                        // 获取Json数组
                        JSONArray array = object.getJSONArray("data");
                        // Every element needs both question and answer. If one is missing,
                        // getString throws partway through the loop, the items added so far stay
                        // in list, and the catch shows the failure message.
                        for (int i = 0; i < array.length(); i++) {//for循环遍历
                            JSONObject jo = array.getJSONObject(i);//再获取JSON对象
                            //解析出json
                            String wenti = jo.getString("question");
                            String huida = jo.getString("answer");

                            // 把解析出来的json内容 保存至列表
                            BangZhuInfo hp = new BangZhuInfo(wenti, huida);
                            list.add(hp);

                        }
                    }else{
                        // On a false flag the text shown comes from redirect.msg after
                        // decodeUnicode. A response without redirect or msg throws into the catch
                        // instead.
                        JSONObject msgo = object.getJSONObject("redirect");//里面msg
                        String msg = msgo.getString("msg");//获取失败提示的msg
                        msg(decodeUnicode(msg));

                    }

                } catch (Exception e) {
                    msg("访问失败");
                }
                super.onSuccess(statusCode, content);

            }

            @Override
            public void onFailure(Throwable throwable, String content) {
                msg("访问失败");
                super.onFailure(throwable, content);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish follows both onSuccess and onFailure, so the list is bound once per
                // request whatever the outcome. After a failure the list is empty or partly
                // filled.
                listView.setAdapter(new MyApr());
            }
        });


    }

    /**
     * Reads the activity's list directly and uses the position as the item id.
     */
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
            // A new row inflates bangzhu_mb without a parent and keeps its two TextViews in a
            // ViewHolder stored as the view's tag. A recycled row reads that tag back instead of
            // searching again.
            ViewHolder viewHolder = null;
            //如果view没有被初始化
            if (view == null){
                viewHolder = new ViewHolder();
                //加载item布局
                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                view = inflater.inflate(R.layout.bangzhu_mb,  null);
                //将item对象找出并赋值
                viewHolder.wentiView = (TextView)view.findViewById(R.id.bz_wt);
                viewHolder.huidaView = (TextView)view.findViewById(R.id.bz_hd);

                view.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)view.getTag();
            }

            // Both texts are set on every call, because a recycled row still shows the previous
            // item's question and answer.
            viewHolder.wentiView.setText(list.get(position).getWenti());
            viewHolder.huidaView.setText(list.get(position).getHuida());

            return view;
        }
    }
    /**
     * 帮助列表项的控件
     */
    class ViewHolder  {
        TextView wentiView,huidaView;
    }

}
