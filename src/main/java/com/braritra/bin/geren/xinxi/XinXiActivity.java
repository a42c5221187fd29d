/*
 * Loads the message list for the uid passed in the intent and shows each message's title, content
 * and time. A single post to messageList adds parsed entries to `list` in onSuccess, and onFinish
 * then sets a fresh adapter, so rows appear only after the request ends. After a failure the
 * adapter is still set, and it shows an empty list.
 */
package com.braritra.bin.geren.xinxi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braritra.bin.geren.baojingjilu.JiLuInfo;
import com.braritra.bin.jiaju.GongJuActivity;
import com.braritra.bin.jiaju.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息中心
 */
public class XinXiActivity extends GongJuActivity {
    RelativeLayout layout;//回退按钮
    ListView listView;
    String uid;

    AsyncHttpClient client;
    List<JiLuInfo> list;//消息：标题，内容，时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xinxi);
        layout = (RelativeLayout) findViewById(R.id.xinxi_ht);
        listView = (ListView) findViewById(R.id.xinxi_list);

        // uid comes from the launching intent and is null when the caller leaves the extra out.
        uid = getIntent().getStringExtra("uid");
        client = new AsyncHttpClient();
        list = new ArrayList<>();

        // The request runs once per creation; the list is not reloaded on resume.
        getXinXi(path() + "api/User/messageList");

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();//关闭本窗口
            }
        });
    }

    private void getXinXi(String path) {
        RequestParams params = new RequestParams();
        try {
            params.put("uid", uid);
        } catch (Exception e) {
        }
        client.post(path, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                System.out.println(response);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("success").equals("true")) {
                        JSONArray array = object.getJSONArray("data");
                        // A parse error partway through keeps the entries added before it, and
                        // since onFinish still sets the adapter, those entries are shown.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jo = array.getJSONObject(i);
                            // The title goes into JiLuInfo's name slot and createtime into its
                            // time slot.
                            list.add(new JiLuInfo(jo.getString("title"), jo.getString("content"), jo.getString("createtime")));
                        }
                    } else {
                        // When success is not "true", the reason is under redirect.msg and no
                        // entries are added.
                        JSONObject msgo = object.getJSONObject("redirect");
                        msg(decodeUnicode(msgo.getString("msg")));
                    }
                } catch (Exception e) {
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
                // A new adapter is set after every request, replacing any earlier one.
                listView.setAdapter(new MyApr());
            }
        });
    }

    /**
     * Reads the `list` field on every call and indexes it by row position.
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
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (view == null) {
                viewHolder = new ViewHolder();
                // Inflated once per recycled row; the holder kept in the tag saves repeated
                // findViewById calls.
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.xinximb, null);
                viewHolder.titleView = (TextView) view.findViewById(R.id.xinxi_bt);
                viewHolder.contentView = (TextView) view.findViewById(R.id.xinxi_nr);
                viewHolder.timeView = (TextView) view.findViewById(R.id.xinxi_sj);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.titleView.setText(list.get(position).getName());
            viewHolder.contentView.setText(list.get(position).getContent());
            // The raw createtime is passed through times() before it is shown.
            viewHolder.timeView.setText(times(list.get(position).getTime()));
            return view;
        }
    }

    /**
     * 消息列表项的控件
     */
    class ViewHolder {
        /**
         * Cached row views, filled fresh in every getView call.
         */
        TextView titleView, contentView, timeView;
    }
}
