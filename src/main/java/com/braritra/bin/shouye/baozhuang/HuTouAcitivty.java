/*
 * Shows one account's owner details and device list, fetched from accountInfo for the uid and id
 * passed in the Intent. onResume fetches again each time the screen becomes visible, so the data
 * is refreshed after returning to it. The response handler refills the shared list and sets four
 * text fields. onFinish then attaches a fresh MyApr adapter, which reads that same list. The ht_ht
 * row closes the screen.
 */
package com.braritra.bin.shouye.baozhuang;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.bin.jiaju.GongJuActivity;
import com.braritra.bin.jiaju.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 户投
 */

public class HuTouAcitivty extends GongJuActivity {

    TextView textView, textView2, textView3, textView4;
    String uid, id;
    AsyncHttpClient client;
    /**
     * Shared by the response handler, which clears and refills it, and by MyApr, which reads it.
     */
    List<SheBeiInfo> list;
    ListView listView;
    RelativeLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hutou);

        textView = (TextView) findViewById(R.id.ht_yhm);
        textView2 = (TextView) findViewById(R.id.ht_yhdh);
        textView3 = (TextView) findViewById(R.id.ht_htdzd);
        textView4 = (TextView) findViewById(R.id.ht_htdzx);

        listView = (ListView) findViewById(R.id.ht_list);

        layout = (RelativeLayout) findViewById(R.id.ht_ht);

        Intent intent = getIntent();
        uid = intent.getStringExtra("uid");
        id = intent.getStringExtra("id");

        client = new AsyncHttpClient();

        list = new ArrayList<>();

        layout.setOnClickListener(new MyClick());

    }

    @Override
    protected void onResume() {
        super.onResume();
        // 立即获取数据
        getHuTou(path()+"api/User/accountInfo");
    }

    // 网络获取户投
    private void getHuTou(String url) {
        RequestParams params = new RequestParams();
        try {
            params.put("uid", uid);
            params.put("id", id);
        } catch (Exception e) {

        }
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int status, String content) {
                System.out.println(content);
                // Cleared before parsing so repeated fetches do not duplicate rows. If parsing
                // fails partway, the list keeps the devices read so far.
                list.clear();
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    if (jsonObject.getString("success").equals("true")) {
                        JSONObject jsonObject2 = jsonObject.getJSONObject("data");
                        // Each Devicecount entry must have id and name; a missing key throws into
                        // the catch and shows the failure toast.
                        JSONArray jsonArray = jsonObject2.getJSONArray("Devicecount");
                        // 解析设备
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject3 = jsonArray.getJSONObject(i);
                            // This local id shadows the field id used in the request.
                            String id = jsonObject3.getString("id");
                            String mingCheng = jsonObject3.getString("name");
                            // Quantity and unit price are fixed at "1", so every row shows the
                            // quantity as 1.
                            String shuliang = "1";
                            String danjia = "1";
                            SheBeiInfo sheBeiInfo = new SheBeiInfo(id, mingCheng, shuliang, danjia);
                            list.add(sheBeiInfo);
                        }
                        // 解析账户信息
                        JSONObject jsonObject3 = jsonObject2.getJSONObject("accountInfo");
                        textView.setText(jsonObject3.getString("name"));
                        textView2.setText(jsonObject3.getString("mobile"));
                        textView3.setText(jsonObject3.getString("address"));
                        textView4.setText(jsonObject3.getString("address_detail"));
                    }

                } catch (Exception e) {
                    // Also reached for non-JSON replies; a "success" value other than "true" shows
                    // nothing and leaves the list empty.
                    Toast.makeText(context, "访问失败", Toast.LENGTH_SHORT).show();
                }
                super.onSuccess(status, content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Toast.makeText(context, "访问失败", Toast.LENGTH_SHORT).show();
                super.onFailure(error, content);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after both success and failure, so an adapter is always attached,
                // showing whatever the list holds, possibly nothing. A new adapter replaces the
                // old one on every fetch.
                listView.setAdapter(new MyApr());
            }
        });
    }

    // 自定义适配器
    private class MyApr extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the live list, so the count is whatever the last response left in it.
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id; device ids are not used here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // Reuses recycled rows through the ViewHolder stored in the view's tag, so
            // findViewById runs only when a row is first inflated.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Inflated with a null parent, so layout params from the row's root XML are not
                // applied.
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.hutoumb, null);

                viewHolder.textView = (TextView) convertView.findViewById(R.id.ht_sbm);
                viewHolder.textView2 = (TextView) convertView.findViewById(R.id.ht_sl);

                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.textView.setText(list.get(position).getName());
            viewHolder.textView2.setText("数量：" + list.get(position).getShuliang());

            return convertView;
        }

    }

    /**
     * Caches the name and quantity views of one row.
     */
    static class ViewHolder {
        TextView textView, textView2;
    }

    private class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // The only clickable view wired to this listener; it closes the screen.
            if (v.getId() == R.id.ht_ht) {
                finish();
            }

        }

    }

}
