/*
 * Base activity for the app's screens: it keeps itself as a context for toasts and preferences,
 * and offers helpers for the server address, text decoding, date formatting, list sizing and
 * stream reading. No helper holds state beyond that context field.
 */
package com.braritra.bin.jiaju;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 工具基类：大多数界面的父类，放公用的方法。 */
public class GongJuActivity extends AppCompatActivity {
	public Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		super.onCreate(savedInstanceState);
	}

	public void msg(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** 服务器地址：系统属性 server，默认为原地址。 */
	public static String path() {
		// The server system property, when set, replaces the built-in address; callers append API
		// paths such as "api/User/deviceList" directly, so the value needs a trailing slash.
		return System.getProperty("server", "http://203.0.113.10/");
	}

	public SharedPreferences peiZhi() {
		return getSharedPreferences("jiaju", Context.MODE_PRIVATE);
	}

	/** \\uXXXX 转成文字 */
	public static String decodeUnicode(String str) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < str.length()) {
			// Needs four characters after the backslash and u; a shorter tail is copied as plain
			// text, and non-hex digits make parseInt throw. For example the escape with digits
			// 0041 becomes A.
			if (str.startsWith("\\u", i) && i + 6 <= str.length()) {
				sb.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
				i += 6;
			} else {
				sb.append(str.charAt(i++));
			}
		}
		return sb.toString();
	}

	/** 时间戳（秒）转成日期 */
	public String times(String times) {
		SimpleDateFormat sdr = new SimpleDateFormat("yyyy年MM月dd日");
		// Input is in seconds, so it is scaled to milliseconds and formatted in the default time
		// zone; a non-number throws NumberFormatException.
		return sdr.format(new Date(Long.parseLong(times) * 1000L));
	}

	/** ListView 放在 ScrollView 里时按子项算出高度 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// For example three items of 40 px with a 2 px divider give 120 + 2 × 2 = 124.
		params.height = height + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	public void inputstreamtofile(InputStream ins, File file) throws Exception {
		file.getParentFile().mkdirs();
		OutputStream os = new FileOutputStream(file);
		byte[] buffer = new byte[8192];
		int n;
		while ((n = ins.read(buffer)) != -1) {
			os.write(buffer, 0, n);
		}
		os.close();
		ins.close();
	}

	public String getWenjian(InputStream ins) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = ins.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		ins.close();
		return out.toString("UTF-8");
	}
}
