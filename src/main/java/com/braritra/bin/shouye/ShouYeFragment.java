/*
 * Home list of the user's cameras: on each resume it registers for connection and arming
 * callbacks, fetches the device list from the server, rebuilds the shared list and status maps,
 * and calls NativeCaller.StartPPPP for each device. Callbacks arrive off the main thread and are
 * posted to it, where they update the maps and refresh the adapter. A null entry ends the list and
 * opens TianJiaSBActivity when tapped.
 */
package com.braritra.bin.shouye;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.bin.jiaju.BridgeService;
import com.braritra.bin.jiaju.GongJuActivity;
import com.braritra.bin.jiaju.R;
import com.braritra.bin.shouye.baozhuang.BaoZhuangActivity;
import com.braritra.bin.shouye.tianjiashebei.TianJiaSBActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vstc2.nativecaller.NativeCaller;

/**
 * 首页：用户的摄像机
 */

public class ShouYeFragment extends Fragment {
    /**
     * Indexed by the BridgeService status codes 0 to 3, so a code outside that range throws.
     */
    static final String[] ZHUANGTAI = {"连接中", "在线", "密码错误", "离线"};
    ListView listView;
    TextView bzText;
    AsyncHttpClient client;
    String uid;
    List<ShiPinInfo> list;
    HashMap<String, String> map;//设备编号 -> 连接状态
    HashMap<String, String> map2;//设备编号 -> 布防状态，-1 撤防
    MyListSY myListSY;
    /**
     * Posts to the main thread, where the adapter's data is read and changed.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.suipian_sy, null);
        listView = (ListView) view.findViewById(R.id.sy_list);
        bzText = (TextView) view.findViewById(R.id.sy_bz);
        uid = ((ShouYeActivity) getActivity()).getUid();
        client = new AsyncHttpClient();
        list = new ArrayList<ShiPinInfo>();
        map = new HashMap<String, String>();
        map2 = new HashMap<String, String>();
        // The adapter gets the same list and maps, so changing them and calling
        // notifyDataSetChanged is enough to redraw.
        myListSY = new MyListSY(getActivity(), uid, list, map, map2);
        listView.setAdapter(myListSY);
        bzText.setOnClickListener(new MyClick());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the trailing null placeholder reacts; device rows do nothing here.
                if (list.get(position) == null) {
                    Intent intent = new Intent(getActivity(), TianJiaSBActivity.class);
                    intent.putExtra("uid", uid);
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    public void onResume() {
        super.onResume();
        // Replaces any earlier listener each time the page resumes.
        BridgeService.setIpcamClientInterface(new BridgeService.IpcamClientInterface() {
            public void lianJie(final String did, final int zt) {
                handler.post(new Runnable() {
                    public void run() {
                        // Status for devices not in the last fetched list is ignored.
                        if (map.containsKey(did)) {
                            map.put(did, ZHUANGTAI[zt]);
                            myListSY.notifyDataSetChanged();
                        }
                    }
                });
            }

            public void buFang(final String did, final int zt) {
                handler.post(new Runnable() {
                    public void run() {
                        // Membership is checked in map, which holds every fetched device, before
                        // map2 is written.
                        if (map.containsKey(did)) {
                            map2.put(did, String.valueOf(zt));
                            myListSY.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
        // Refetching on every resume also calls StartPPPP again for each listed device in
        // onFinish.
        getSheBei(GongJuActivity.path() + "api/User/deviceList");
    }

    private void getSheBei(String path) {
        // Parsed rows go to this buffer, so the shown list stays intact until onFinish swaps it
        // in.
        final List<ShiPinInfo> list2 = new ArrayList<ShiPinInfo>();
        RequestParams params = new RequestParams();
        try {
            params.put("uid", uid);
        } catch (Exception e) {
        }
        client.post(path, params, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // success must be the string "true"; otherwise the buffer stays empty and the
                    // page ends up with only the placeholder.
                    if (jsonObject.getString("success").equals("true")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // A missing key throws and is swallowed, so rows parsed before it are
                            // kept and the rest are dropped.
                            list2.add(new ShiPinInfo(object.getString("uid"), object.getString("id"), object.getString("e_name"),
                                    object.getString("e_id"), object.getString("pic"), object.getString("e_pwd"), object.getString("auth"),
                                    object.getString("end_time"), object.getString("address"), object.getString("status")));
                        }
                    }
                } catch (Exception e) {
                }
                super.onSuccess(statusCode, content);
            }

            public void onFailure(Throwable error, String content) {
                Toast.makeText(getActivity(), "访问失败", Toast.LENGTH_SHORT).show();
                super.onFailure(error, content);
            }

            // Runs after success or failure, so even a failed request resets the page: the list
            // becomes the parsed rows plus the null placeholder, and both maps are cleared.
            public void onFinish() {
                super.onFinish();
                list.clear();
                list.addAll(list2);
                list.add(null);
                map.clear();
                map2.clear();
                for (ShiPinInfo info : list2) {
                    map.put(info.getSbbh(), ZHUANGTAI[BridgeService.LIANJIEZHONG]);
                    // Each device, keyed by getSbbh, starts as connecting until lianJie reports
                    // its state; StartPPPP gets user admin and the getSbmm value.
                    NativeCaller.StartPPPP(info.getSbbh(), "admin", info.getSbmm());
                }
                myListSY.notifyDataSetChanged();
            }
        });
    }

    private class MyClick implements View.OnClickListener {
        public void onClick(View v) {
            if (v.getId() == R.id.sy_bz) {
                Intent intent = new Intent(getActivity(), BaoZhuangActivity.class);
                intent.putExtra("uid", uid);
                startActivity(intent);
            }
        }
    }
}
