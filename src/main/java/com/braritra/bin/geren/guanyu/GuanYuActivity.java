/*
 * Shows the app's label and version name, and finishes when the back area is tapped.
 */
package com.braritra.bin.geren.guanyu;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braritra.bin.jiaju.BuildConfig;
import com.braritra.bin.jiaju.GongJuActivity;
import com.braritra.bin.jiaju.R;

/**
 * 关于我们
 */
public class GuanYuActivity extends GongJuActivity {
	RelativeLayout layout;//回退按钮
	TextView mcText, bbText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guanyu);
		layout = (RelativeLayout) findViewById(R.id.guanyu_ht);
		mcText = (TextView) findViewById(R.id.guanyu_mc);
		bbText = (TextView) findViewById(R.id.guanyu_bb);

		// The label comes from the installed application info rather than from a fixed string.
		mcText.setText(getApplicationInfo().loadLabel(getPackageManager()));
		// VERSION_NAME is fixed into BuildConfig when the app is built.
		bbText.setText("版本号: " + BuildConfig.VERSION_NAME);

		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
