/*
 * Counts a camera's attached sensors by type and opens WaiJiaActivity with one type's list. Each
 * onResume clears the lists, registers a SensorInterface callback with BridgeService, calls
 * NativeCaller.StartPPPP for camera `id` and sends get_sensorlist.cgi. Each sensor reported for
 * this camera is posted to the main thread, added to the list for type 1, 3 or 4, and the counts
 * are redrawn. Sensors of any other type are dropped.
 */
package com.braritra.bin.geren.shebeishizhi.shexiangji;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braritra.bin.jiaju.BridgeService;
import com.braritra.bin.jiaju.GongJuActivity;
import com.braritra.bin.jiaju.R;

import java.util.ArrayList;

import vstc2.nativecaller.NativeCaller;

/**
 * 摄像机的外接传感器：门磁(1)、烟感(3)、气感(4)
 */
public class SheXiangJActivity extends GongJuActivity {
	RelativeLayout layout, layout2, layout3, layout4;//返回，门磁，烟感，气感
	TextView textView, textView2, textView3;//各类个数
	String uid, id, pwd;//id 为摄像机编号
	ArrayList<DuiCiInfo> list, list2, list3;//门磁，烟感，气感
	/**
	 * Bound to the main looper, so the lists and TextViews change only on the main thread,
	 * whatever thread the sensor callback runs on.
	 */
	Handler handler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shexiangji);
		uid = getIntent().getStringExtra("uid");
		id = getIntent().getStringExtra("id");
		pwd = getIntent().getStringExtra("pwd");
		layout = (RelativeLayout) findViewById(R.id.sxj_ht);
		layout2 = (RelativeLayout) findViewById(R.id.sxj_mc);
		layout3 = (RelativeLayout) findViewById(R.id.sxj_yg);
		layout4 = (RelativeLayout) findViewById(R.id.sxj_qg);
		textView = (TextView) findViewById(R.id.sxj_mcsl);
		textView2 = (TextView) findViewById(R.id.sxj_ygsl);
		textView3 = (TextView) findViewById(R.id.sxj_qgsl);
		list = new ArrayList<DuiCiInfo>();
		list2 = new ArrayList<DuiCiInfo>();
		list3 = new ArrayList<DuiCiInfo>();
		layout.setOnClickListener(new MyClick());
		layout2.setOnClickListener(new MyClick());
		layout3.setOnClickListener(new MyClick());
		layout4.setOnClickListener(new MyClick());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared because the sensor list is requested again on every resume; without this, the
		// counts would double.
		list.clear();
		list2.clear();
		list3.clear();
		xianShi();
		BridgeService.setSensorInterface(new BridgeService.SensorInterface() {
			public void chuanGanQi(String did, String name, int sensorid1, int sensorid2, int sensorid3,
					int sensortype, int sensorstatus, int presetid, int index) {
				// Reports for any other device id are ignored.
				if (!id.equals(did)) return;
				final DuiCiInfo info = new DuiCiInfo(name, sensorid1, sensorid2, sensorid3, sensortype, sensorstatus, presetid, index);
				handler.post(new Runnable() {
					public void run() {
						if (info.getSensortype() == 1) list.add(info);
						else if (info.getSensortype() == 3) list2.add(info);
						else if (info.getSensortype() == 4) list3.add(info);
						xianShi();
					}
				});
			}
		});
		// Keep this call ahead of TransferMessage, which sends the sensor-list request for the
		// same id.
		NativeCaller.StartPPPP(id, "admin", pwd);
		NativeCaller.TransferMessage(id, "get_sensorlist.cgi?loginuse=admin&loginpas=" + pwd + "&user=admin&pwd=" + pwd, 1);
	}

	private void xianShi() {
		textView.setText(list.size() + "个");
		textView2.setText(list2.size() + "个");
		textView3.setText(list3.size() + "个");
	}

	private void daKai(String type, ArrayList<DuiCiInfo> shuju) {
		Intent intent = new Intent(SheXiangJActivity.this, WaiJiaActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("strid", id);
		intent.putExtra("pwd", pwd);
		// Passes a copy of the entries present when the row was tapped.
		intent.putExtra("shuju", new ArrayList<DuiCiInfo>(shuju));
		startActivity(intent);
	}

	private class MyClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.sxj_ht:
					finish();
					break;
				case R.id.sxj_mc:
					// The type strings match the sensortype values used to fill each list.
					daKai("1", list);
					break;
				case R.id.sxj_yg:
					daKai("3", list2);
					break;
				case R.id.sxj_qg:
					daKai("4", list3);
					break;
				default:
					break;
			}
		}
	}
}
