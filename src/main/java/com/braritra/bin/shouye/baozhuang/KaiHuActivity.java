/*
 * Collects the details for opening a service order: name, phone, detailed address, a province,
 * city and county cascade, and a service length of 1 to 3 years. It then posts them to the
 * order-creation endpoint. The whole region table is read once from the local SQLite helper into
 * memory, and the three spinner listeners filter that list by the ids of the parent selection. The
 * confirm click validates the fields and calls setHuTou. A successful reply with an order id hands
 * uid, order id and type to FuKuanActivity and closes this screen.
 */
package com.braritra.bin.shouye.baozhuang;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.bin.jiaju.GongJuActivity;
import com.braritra.bin.jiaju.Infos;
import com.braritra.bin.jiaju.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The sheng, shi and xian fields hold the names currently shown in the three region spinners.
 * shengId carries the chosen province id from the province listener to the city listener.
 */
public class KaiHuActivity extends GongJuActivity {
    RelativeLayout layout, layout2;
    Spinner spinner, spinner2, spinner3, spinner4;
    EditText editText, editText2, editText3;

    TextView textView5, textView6;
    private ArrayAdapter<String> adapter, adapter2, adapter3, adapter4;
    SQLiteDatabase database;
    String shengId = null;
    List<Cityinfo> list;
    List<String> shengList, shiList, xianList;
    String sheng, shi, xian;
    AsyncHttpClient client;
    /**
     * type is sent on to the payment screen and always matches the "types" value posted in
     * setHuTou.
     */
    String uid, type = "3", ddid;
    String name, mobile, address, addDetail, serviceTime, servicePrice;
    /**
     * Holds the selectable service lengths in years; its entries are parsed as integers for the
     * total price.
     */
    private List<String> nianxianList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kaihu);
        uid = getIntent().getStringExtra("uid");
        client = new AsyncHttpClient();
        layout = (RelativeLayout) findViewById(R.id.kaihu_ht);
        layout2 = (RelativeLayout) findViewById(R.id.kh_qrkh);
        editText = (EditText) findViewById(R.id.kh_hzxm);
        editText2 = (EditText) findViewById(R.id.kh_hzdh);
        editText3 = (EditText) findViewById(R.id.kh_hzdzx);
        textView5 = (TextView) findViewById(R.id.kh_hzjg);
        textView6 = (TextView) findViewById(R.id.kh_hzzj);
        spinner = (Spinner) findViewById(R.id.kh_dzsheng);
        spinner2 = (Spinner) findViewById(R.id.kh_dzshi);
        spinner3 = (Spinner) findViewById(R.id.kh_dzqu);
        spinner4 = (Spinner) findViewById(R.id.kh_nxxz);
        layout.setOnClickListener(new MyClick());
        layout2.setOnClickListener(new MyClick());
        // The years list is filled before adapter4 wraps it, so the adapter sees all three entries
        // from the start.
        nianxianList.add("1");
        nianxianList.add("2");
        nianxianList.add("3");
        adapter4 = new ArrayAdapter<String>(this, R.layout.myspinner, nianxianList);
        adapter4
                .setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spinner4.setAdapter(adapter4);
        spinner4.setSelection(0, true);
        // These defaults match the first years entry: one year at a unit price of 365, so the
        // order can be placed without touching the years spinner.
        serviceTime = "1";
        servicePrice = "365";
        spinner4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                       long arg3) {
                // nianxianList holds only digit strings, so parseInt cannot throw here.
                serviceTime = adapter4.getItem(arg2).toString();
                // servicePrice stays "365" here, so the total is 365 times the years; for example,
                // choosing "3" shows 1095元.
                int danjia = Integer.parseInt(servicePrice);
                int shijian = Integer.parseInt(serviceTime);
                textView6.setText(danjia * shijian + "元");
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // The database is opened only to copy the region table into list and is closed right
        // after. Every later lookup in the listeners works on the in-memory list.
        database = new Infos(context).getWritableDatabase();
        list = new ArrayList<Cityinfo>();
        shengList = new ArrayList<String>();
        shiList = new ArrayList<String>();
        xianList = new ArrayList<String>();
        // Each region list starts with the placeholder "未选择" at position 0. The confirm check
        // compares the chosen names against this exact string to detect a missing choice.
        shengList.add("未选择");
        shiList.add("未选择");
        xianList.add("未选择");
        // The "_id>0" selection keeps only rows with a positive id. Each row carries province,
        // city and county ids plus a display name.
        Cursor cursor = database.query("chengshiinfo", new String[]{
                        "weaidsheng", "weaidshi", "weaidxian", "citynm"}, "_id>?",
                new String[]{"0"}, null, null, null);

        while (cursor.moveToNext()) {
            String weaidsheng = cursor.getString(cursor
                    .getColumnIndex("weaidsheng"));
            String weaidshi = cursor.getString(cursor.getColumnIndex("weaidshi"));
            String weaidxian = cursor.getString(cursor
                    .getColumnIndex("weaidxian"));
            String citynm = cursor.getString(cursor.getColumnIndex("citynm"));
            Cityinfo cityinfo = new Cityinfo(weaidsheng, weaidshi, weaidxian,
                    citynm);
            list.add(cityinfo);
        }
        cursor.close();
        database.close();

        // Rows with no city and no county id are provinces
        for (int i = 0; i < list.size(); i++) {
            // An id of "0" marks the level a row does not reach. Each province's own weaidsheng is
            // the key the city filter uses later.
            if (list.get(i).weaidshi.equals("0")
                    && list.get(i).weaidxian.equals("0")) {
                shengList.add(list.get(i).citynm);
            }
        }

        adapter = new ArrayAdapter<String>(this, R.layout.myspinner, shengList);
        adapter2 = new ArrayAdapter<String>(this, R.layout.myspinner, shiList);
        adapter3 = new ArrayAdapter<String>(this, R.layout.myspinner, xianList);

        spinner.setAdapter(adapter);
        spinner2.setAdapter(adapter2);
        spinner3.setAdapter(adapter3);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                       long arg3) {
                // A fresh list is built on every province change, so adapter2 is recreated below
                // and the city listener reads names from the new adapter. If the placeholder is
                // picked, no row matches, shengId stays null and the city list holds only the
                // placeholder.
                shiList = new ArrayList<String>();
                shiList.add("未选择");
                shengId = null;
                String citynm;
                for (int i = 0; i < list.size(); i++) {
                    // If several rows share the chosen name, the last match decides shengId.
                    if (list.get(i).citynm.equals(adapter.getItem(arg2))) {
                        shengId = list.get(i).weaidsheng;
                    }
                }
                for (int i = 0; i < list.size(); i++) {
                    // Takes every row in the chosen province whose city id is not "0".
                    if (list.get(i).weaidsheng.equals(shengId)
                            && !list.get(i).weaidshi.equals("0")) {
                        citynm = list.get(i).citynm;
                        shiList.add(citynm);
                    }
                }
                sheng = adapter.getItem(arg2).toString();
                adapter2 = new ArrayAdapter<String>(context,
                        R.layout.myspinner, shiList);
                spinner2.setAdapter(adapter2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                       long arg3) {
                xianList = new ArrayList<String>();
                xianList.add("未选择");
                String citynm;
                String shiId = null;
                for (int i = 0; i < list.size(); i++) {
                    // The city is matched on both name and province id, so a city name that also
                    // exists under another province does not pick up that province's city id.
                    if (list.get(i).citynm.equals(adapter2.getItem(arg2))
                            && list.get(i).weaidsheng.equals(shengId)) {
                        shiId = list.get(i).weaidshi;
                    }
                }
                for (int i = 0; i < list.size(); i++) {
                    // The county rows are chosen by city id alone, from shiId found above. When
                    // the placeholder city is chosen, shiId stays null and only "未选择" remains.
                    if (list.get(i).weaidshi.equals(shiId)
                            && !list.get(i).weaidxian.equals("0")) {
                        citynm = list.get(i).citynm;
                        xianList.add(citynm);
                    }
                }

                shi = adapter2.getItem(arg2).toString();
                adapter3 = new ArrayAdapter<String>(context,
                        R.layout.myspinner, xianList);
                spinner3.setAdapter(adapter3);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                       long arg3) {
                // Only the county name is kept; it is the last part of the joined address.
                xian = adapter3.getItem(arg2).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * One listener serves both the back area (kaihu_ht), which closes the screen, and the confirm
     * area (kh_qrkh), which validates the form and submits it.
     */
    private class MyClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.kaihu_ht) {
                finish();
            }
            if (v.getId() == R.id.kh_qrkh) {
                name = editText.getText().toString();
                mobile = editText2.getText().toString();
                addDetail = editText3.getText().toString();
                // The address is sent as comma-joined names, such as "省名,市名,区名". The detailed
                // address is sent as a separate field.
                address = sheng + "," + shi + "," + xian;

                // The checks run in a fixed order, and only the first missing item is reported.
                // The request is sent only when every text field is non-empty and no region is
                // still the placeholder.
                if (name.equals("")) {
                    msg("请填写姓名");
                } else if (mobile.equals("")) {
                    msg("请填写手机号码");
                } else if (addDetail.equals("")) {
                    msg("请填写详细地址");
                } else if (sheng.equals("未选择")) {
                    msg("请选择省");
                } else if (shi.equals("未选择")) {
                    msg("请选择市");
                } else if (xian.equals("未选择")) {
                    msg("请选择区");
                } else {
                    // path() supplies the base URL that the create_order route is appended to.
                    setHuTou(path()+"api/index/create_order");
                }
            }
        }
    }

    /**
     * Sends the fields gathered by the confirm click as a POST form, so it relies on name, mobile,
     * address and addDetail having been set just before.
     */
    private void setHuTou(String url) {
        RequestParams params = new RequestParams();
        try {
            params.put("uid", uid);
            params.put("name", name);
            params.put("mobile", mobile);
            params.put("address", address);
            params.put("addDetail", addDetail);
            // The price and the years are sent as separate strings. The total shown in textView6
            // is not posted.
            params.put("servicePrice", servicePrice);
            params.put("serviceTime", serviceTime);
            params.put("types", "3");
        } catch (Exception e) {
        }
        // The post is asynchronous; this method returns at once, and navigation happens only in
        // onSuccess.
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, String arg1) {
                System.out.println(arg1);
                try {
                    JSONObject jsonObject = new JSONObject(arg1);
                    // The reply must be a JSON object whose "success" value reads as the string
                    // "true". Otherwise the screen stays open with no message.
                    if (jsonObject.getString("success").equals("true")) {
                        JSONObject jsonObject2 = jsonObject
                                .getJSONObject("data");
                        // The server's order id becomes the "id" extra that FuKuanActivity
                        // receives.
                        ddid = jsonObject2.getString("orderid");
                        Intent intent = new Intent(KaiHuActivity.this,
                                FuKuanActivity.class);
                        intent.putExtra("uid", uid);
                        intent.putExtra("id", ddid);
                        intent.putExtra("type", type);
                        intent.putExtra("fangs", "3");
                        startActivity(intent);
                        // The form closes after the payment screen starts, so going back from
                        // payment does not return to this form.
                        finish();
                    }
                } catch (Exception e) {
                }
                super.onSuccess(arg0, arg1);
            }

            @Override
            public void onFailure(Throwable arg0, String arg1) {
                // Only transport or HTTP failures reach here; a reply with success other than
                // "true" does not.
                Toast.makeText(context, "访问失败", Toast.LENGTH_SHORT).show();
                super.onFailure(arg0, arg1);
            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }

}
