/*
 * Acts as the menu for the user's orders: the back row closes the screen, and each of the other
 * three rows opens its own order list, passing on the uid this screen received.
 */
package com.braritra.bin.geren.dingdan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.braritra.bin.jiaju.GongJuActivity;
import com.braritra.bin.jiaju.R;

/*
 * 我的订单
 */
public class DingDanActivity extends GongJuActivity {
	RelativeLayout layout, layout2, layout3, layout4; //回退，维修订，兑换订单，包装订单
	String uid;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dingdan);
		
		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");
		
		layout = (RelativeLayout) findViewById(R.id.dd_ht);
		layout2 = (RelativeLayout) findViewById(R.id.dd_wxdd);
		layout3 = (RelativeLayout) findViewById(R.id.dd_dhdd);
		layout4 = (RelativeLayout) findViewById(R.id.dd_bzdd);
		
		layout.setOnClickListener(new MyClick());
		layout2.setOnClickListener(new MyClick());
		layout3.setOnClickListener(new MyClick());
		layout4.setOnClickListener(new MyClick());
	}
	
	private class MyClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The id checks are separate ifs, not else-ifs. Each target activity gets the same uid
			// extra, which is null if the Intent carried none.
			Intent intent;
			if (v.getId() == R.id.dd_ht) {
				finish();
			}
			if (v.getId() == R.id.dd_wxdd) {
				intent = new Intent(DingDanActivity.this,
						WeiXiuDDActivity.class);
				intent.putExtra("uid", uid);
				startActivity(intent);
			}
			if (v.getId() == R.id.dd_dhdd) {
				intent = new Intent(DingDanActivity.this,
						DuiHuanDDActivity.class);
				intent.putExtra("uid", uid);
				startActivity(intent);
			}
			if (v.getId() == R.id.dd_bzdd) {
				intent = new Intent(DingDanActivity.this,
						BaoZhuangDDActivity.class);
				intent.putExtra("uid", uid);
				startActivity(intent);
			}
		}
	}
}
