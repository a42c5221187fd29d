/*
 * Lists the sensors of one kind passed in by intent: "type" picks the title and row icon, "strid"
 * names the device, "pwd" is its password and "shuju" is a serialized list of DuiCiInfo. An empty
 * list shows the hint text instead of the list. Tapping a row's delete layout asks for
 * confirmation, then sends a del_sensor.cgi command through NativeCaller.TransferMessage to that
 * device and removes the entry locally. The back layout closes the screen.
 */
package com.braritra.bin.geren.shebeishizhi.shexiangji;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braritra.bin.jiaju.GongJuActivity;
import com.braritra.bin.jiaju.R;

import java.util.List;

import vstc2.nativecaller.NativeCaller;

public class WaiJiaActivity extends GongJuActivity {

	TextView textView;//标题
	TextView textView2;//空列表提示
	ListView listView;
	RelativeLayout layout;
	
	String type;
	String did;
	String pwd;
	List<DuiCiInfo> list;
	/**
	 * A single adapter made at construction, so showInfo can notify the same instance the ListView
	 * uses.
	 */
	MyApr myApr = new MyApr();
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.waijia);
		
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		did = intent.getStringExtra("strid");
		pwd = intent.getStringExtra("pwd");
		// The extra must be present, since list.size() below and every adapter call dereference
		// it; likewise "type" must be non-null for the equals checks.
		list = (List<DuiCiInfo>) intent.getSerializableExtra("shuju");
		layout = (RelativeLayout) findViewById(R.id.wj_ht);
		//listview
		listView = (ListView) findViewById(R.id.wj_list);
		//标题
		textView = (TextView) findViewById(R.id.wj_bt);
		//空列表提示
		textView2 = (TextView) findViewById(R.id.wj_ts);
		// Only "1", "3" and "4" set a title; any other value leaves the title text unchanged.
		if (type.equals("1")) {
			textView.setText("门  磁");
		}else if (type.equals("3")) {
			textView.setText("烟  感");
		}else if (type.equals("4")) {
			textView.setText("气  感");
		}
		// Visibility is chosen only here; removals in showInfo do not switch between list and
		// hint.
		if (list.size() == 0) {
			listView.setVisibility(View.GONE);
			textView2.setVisibility(View.VISIBLE);
		}else {
			listView.setVisibility(View.VISIBLE);
			textView2.setVisibility(View.GONE);
			listView.setAdapter(myApr);
		}
		
		layout.setOnClickListener(new MyClick());
	}
	
	class HoleView
	{
		ImageView imageView;
		TextView textView;
		RelativeLayout layout;
	}
	
	private class MyApr extends BaseAdapter
	{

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

		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			HoleView holeView;
			if (convertView == null) {
				holeView = new HoleView();
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.waijiamb, null);
				holeView.imageView = (ImageView) convertView.findViewById(R.id.wj_sbtp);
				holeView.textView = (TextView) convertView.findViewById(R.id.wj_sbmc);
				holeView.layout = (RelativeLayout) convertView.findViewById(R.id.wj_sbsc);
				convertView.setTag(holeView);
			}else {
				holeView = (HoleView) convertView.getTag();
			}
			if (type.equals("1")) holeView.imageView.setBackgroundResource(R.drawable.mencitp);
			else if (type.equals("3")) holeView.imageView.setBackgroundResource(R.drawable.yangantp);
			else if (type.equals("4")) holeView.imageView.setBackgroundResource(R.drawable.qigantp);
			holeView.textView.setText(list.get(position).getResultPbuf());
			// position is captured at bind time; after a removal notifyDataSetChanged rebinds
			// rows, so each listener again matches its row.
			holeView.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showInfo(position);
				}
			});
			return convertView;
		}
		
	}
	
	public void showInfo(final int position)
	{
		new AlertDialog.Builder(WaiJiaActivity.this).setTitle("我的提示")
		.setMessage("确定要删除吗？").setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// The entry's index becomes the sensorid, e.g. index 5 gives
				// "del_sensor.cgi?&sensorid=5&loginuse=admin&loginpas=" followed by pwd,
				// "&user=admin&pwd=" and pwd again.
				NativeCaller.TransferMessage(did,
						"del_sensor.cgi?&sensorid="+list.get(position).getIndex()
						+"&loginuse=admin&loginpas="+pwd+"&user=admin&pwd="+pwd, 1);
				// Removed right after the command is passed on, without awaiting any reply; later
				// entries shift down one position.
				list.remove(position);
				myApr.notifyDataSetChanged();
			}
		}).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			// Cancel does nothing beyond closing the dialog, leaving the list untouched.
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		}).show();
	}
	
	//返回页面
	private class MyClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.wj_ht:
					finish();
					break;
				default:
					break;
			}
		}
		
	}

}
