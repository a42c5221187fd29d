/*
 * Lets the user enter a recipient, contact number, detailed address and a three-level region, then
 * posts an order for the uid and carId passed in by the starting Intent. onCreate loads every
 * region row from the local "chengshiinfo" table into memory and fills the first spinner with
 * top-level rows. Each spinner's selection rebuilds the next spinner's list from that in-memory
 * list, using the id fields saved along the way (shengId, then a local shiId). MyClick then checks
 * the inputs in a fixed order, and only if all pass does postDuiHuan send them and close the
 * screen when the server reports success.
 */
package com.braritra.bin.jifen.shangpinxiangqing.gouwuche.duihuan;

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

import com.braritra.bin.jiaju.GongJuActivity;
import com.braritra.bin.jiaju.Infos;
import com.braritra.bin.jiaju.R;
import com.braritra.bin.shouye.baozhuang.Cityinfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DuiHuanActivity extends GongJuActivity{
    Spinner spinner,spinner2,spinner3;
    /**
     * Holds every row read from the table; the three spinner lists are filtered from it, so no
     * query is needed after onCreate.
     */
    List<Cityinfo> list;//城市地址的集合
    /**
     * Index 0 of each list is always the "未选择" placeholder; MyClick compares the chosen text
     * against it to detect a missing selection.
     */
    List<String> shengList,shiList,xianList;
    private ArrayAdapter< String> adapter,adapter2,adapter3;
    /**
     * Set by the first spinner's listener and read by the second one to keep only cities under the
     * chosen province, so same-named cities in other provinces are skipped.
     */
    String shengId=null;
    AsyncHttpClient client;
    SQLiteDatabase database;
    RelativeLayout layout,layout2;
    EditText editText,editText2,editText3;
    /**
     * sheng, shi and xian hold the text of each spinner's current item and are joined into the
     * "address" parameter.
     */
    String sheng,shi,xian,uid,carId;
    /**
     * Sent unchanged as the "types" request parameter.
     */
    String type="2";
    String shouhuoren,lianxidianhua,xiangxidizhi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.duihuan);
        layout = (RelativeLayout) findViewById(R.id.dh_ht);
        layout2 = (RelativeLayout) findViewById(R.id.dh_dh);
        spinner = (Spinner) findViewById(R.id.dh_dzsheng);
        spinner2 = (Spinner) findViewById(R.id.dh_dzshi);
        spinner3 = (Spinner) findViewById(R.id.dh_dzqu);
        editText = (EditText) findViewById(R.id.dh_shr);
        editText2 = (EditText) findViewById(R.id.dh_dz);
        editText3 = (EditText) findViewById(R.id.dh_xxdz);

        //获取上一个页面传过来的数据
        Intent intent = getIntent();
        // Both extras are forwarded as-is in the order request.
        uid = intent.getStringExtra("uid");
        carId = intent.getStringExtra("carId");

        client = new AsyncHttpClient();
        layout.setOnClickListener(new MyClick());
        layout2.setOnClickListener(new MyClick());


        // The helper database is opened only for the single query below and closed right after it.
        database = new Infos(context).getWritableDatabase();
        //地址信息
        list = new ArrayList<>();
        //添加未选择到集合里
        shengList = new ArrayList<>();
        shiList = new ArrayList<>();
        xianList = new ArrayList<>();
        shengList.add("未选择");
        shiList.add("未选择");
        xianList.add("未选择");
        //省市县的地址信息
        Cursor cursor = database.query("chengshiinfo", new String[]{"weaidsheng", "weaidshi", "weaidxian", "citynm"}, "_id>?", new String[]{"0"}, null, null, null);
        while (cursor.moveToNext()) {
            String weaidsheng = cursor.getString(cursor.getColumnIndex("weaidsheng"));
            String weaidshi = cursor.getString(cursor.getColumnIndex("weaidshi"));
            String weaidxian = cursor.getString(cursor.getColumnIndex("weaidxian"));
            String citynm = cursor.getString(cursor.getColumnIndex("citynm"));
            Cityinfo cityinfo = new Cityinfo(weaidsheng, weaidshi, weaidxian, citynm);
            list.add(cityinfo);
        }
        cursor.close();
        // Closed before any listener runs; the listeners work only on the in-memory list.
        database.close();
        // A row whose weaidshi and weaidxian are both "0" is treated as a province and added after
        // the placeholder.
        for (int i=0;i<list.size();i++){
            if (list.get(i).weaidshi.equals("0")&&list.get(i).weaidxian.equals("0")){
                shengList.add(list.get(i).citynm);
            }
        }
        adapter = new ArrayAdapter<String>( this,R.layout.myspinner,shengList);
        adapter2 = new ArrayAdapter<String>( this,R.layout.myspinner,shiList);
        adapter3 = new ArrayAdapter<String>( this,R.layout.myspinner,xianList);

        spinner.setAdapter(adapter);
        spinner2.setAdapter(adapter2);
        spinner3.setAdapter(adapter3);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new list and adapter are built on each selection, so earlier cities never
                // carry over.
                shiList = new ArrayList<String>();
                shiList.add("未选择");
                for (int i=0;i<list.size();i++){
                    // Finds the province id by matching display names; if several rows share the
                    // name, the last match wins.
                    if (list.get(i).citynm.equals(adapter.getItem(position))){
                        shengId = list.get(i).weaidsheng;
                    }
                }
                // Adds every row in that province whose weaidshi is not "0", keeping the province
                // row itself out of the city spinner.
                for (int i=0;i<list.size();i++){
                    if (list.get(i).weaidsheng.equals(shengId)){
                        if (!list.get(i).weaidshi.equals("0")){
                            String citynm = list.get(i).citynm;
                            shiList.add(citynm);
                        }
                    }
                }
                sheng= adapter.getItem(position);
                // Replacing the second spinner's adapter resets its choices to match the newly
                // selected province.
                adapter2 = new ArrayAdapter<String>( context,R.layout.myspinner,shiList);
                spinner2.setAdapter(adapter2);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                xianList = new ArrayList<String>();
                xianList.add("未选择");
                // Stays null when no row matches, for example when the placeholder is chosen;
                // weaidshi.equals(null) is false, so the district list then holds only "未选择".
                String shiId = null;
                for (int i=0;i<list.size();i++){
                    if (list.get(i).citynm.equals(adapter2.getItem(position))){
                        // Requiring the same weaidsheng keeps a same-named city in another
                        // province from supplying its id.
                        if (list.get(i).weaidsheng.equals(shengId)){
                            shiId = list.get(i).weaidshi;
                        }
                    }
                }
                // Adds rows under the chosen city whose weaidxian is not "0", leaving out the city
                // row itself.
                for (int i=0;i<list.size();i++){
                    if (list.get(i).weaidshi.equals(shiId)){
                        if (!list.get(i).weaidxian.equals("0")){
                            String citynm = list.get(i).citynm;
                            xianList.add(citynm);
                        }
                    }
                }
                shi = adapter2.getItem(position);
                adapter3 = new ArrayAdapter<String>(context,R.layout.myspinner,xianList);
                spinner3.setAdapter(adapter3);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only records the district text; nothing further depends on this level.
                xian = adapter3.getItem(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Shared by both header views: dh_ht closes the screen, dh_dh validates and submits.
     */
    private class MyClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId()==R.id.dh_ht){
                finish();
            }
            if (v.getId()==R.id.dh_dh){
                shouhuoren = editText.getText().toString();
                lianxidianhua = editText2.getText().toString();
                xiangxidizhi = editText3.getText().toString();
                // The checks run in this order and stop at the first failure, so only one prompt
                // is shown per tap; text fields are checked before the region spinners.
                if (shouhuoren.equals("")){
                    msg("请输入收货人");
                } else if (lianxidianhua.equals("")){
                    msg("请输入联系电话");
                }else if (xiangxidizhi.equals("")){
                    msg("请输入详细地址");
                }else if (sheng.equals("未选择")){
                    msg("请选择省");
                }else if (shi.equals("未选择")){
                    msg("请选择市");
                } else if (xian.equals("未选择")){
                    msg("请选择区");
                } else {
                    // Reached only when all three text fields are non-empty and no spinner shows
                    // the placeholder.
                    postDuiHuan(path()+"api/index/create_order");
                }

            }
        }
    }


    //兑换的接口
    private void postDuiHuan(String urlString) {
        // Values go in as form parameters; a null uid or carId is passed straight to put.
        RequestParams params = new RequestParams();
        try {
            params.put("uid",uid);
            params.put("carId",carId);
            params.put("types",type);
            params.put("mobile",lianxidianhua);
            // Joins the three region names with commas, for example sheng "A", shi "B", xian "C"
            // gives "A,B,C".
            params.put("address",sheng+ "," +shi+ "," +xian);
            params.put("addDetail",xiangxidizhi);
            params.put("name",shouhuoren);

            System.out.println(uid);
            System.out.println(carId);
            System.out.println(type);
            System.out.println(lianxidianhua);
            System.out.println(sheng+ "," +shi+ "," +xian);
            System.out.println(xiangxidizhi);
            System.out.println(shouhuoren);
        } catch (Exception e) {
        }
        // The handler runs after the request finishes; the activity closes only on a successful
        // reply, otherwise it stays open so the user can retry.
        client.post(urlString, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                System.out.println(content);
                try {
                    JSONObject jsonobject = new JSONObject(content);
                    // getString from org.json also turns a JSON boolean into text, so both true
                    // and "true" match; a reply without "success" or that is not JSON throws and
                    // is silently ignored.
                    String success = jsonobject.getString("success");
                    if (success.equals("true")){
                        msg("兑换成功");
                        finish();
                    }
                } catch (Exception e) {
                }
                super.onSuccess(statusCode, content);
            }
            @Override
            public void onFailure(Throwable error, String content) {
                // Called for network or HTTP errors; the form stays filled in so it can be sent
                // again.
                msg("访问失败");
                super.onFailure(error, content);
            }
            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }


}
