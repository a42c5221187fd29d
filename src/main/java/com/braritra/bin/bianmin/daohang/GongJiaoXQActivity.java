/*
 * Shows a details screen built entirely from the launching Intent: four strings go into four
 * header text views, and a serialized list of GJXQInfo fills a ListView through the inner adapter
 * MyApr. The adapter alternates two row layouts by position, so the list is read as walk, ride,
 * walk, ride and so on: even positions show a "步行…米" row from bxjl, odd positions show boarding
 * stop, line, stop count and alighting stop. Nothing is fetched or edited here, and tapping
 * htLayout closes the screen.
 */
package com.braritra.bin.bianmin.daohang;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braritra.bin.jiaju.GongJuActivity;
import com.braritra.bin.jiaju.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交详情界面
 */

public class GongJiaoXQActivity extends GongJuActivity {
    RelativeLayout htLayout;
    ListView gjxqList;
    List<GJXQInfo> infos;
    /**
     * Copied from the Intent extras of the same names and shown unchanged; a missing extra arrives
     * as null.
     */
    String gjlx, gjsj, gjzs, gjbx;
    MyApr myApr;
    TextView gjmcText, gjsjText, gjzsText, gjbxText;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gongjiaoxq);
        Intent intent = getIntent();
        gjlx = intent.getStringExtra("gjlx");
        gjsj = intent.getStringExtra("gjsj");
        gjzs = intent.getStringExtra("gjzs");
        gjbx = intent.getStringExtra("gjbx");
        // The caller must put an ArrayList of GJXQInfo under "listobj", because every adapter
        // method reads infos with no null check, starting with infos.size().
        infos = (ArrayList<GJXQInfo>) intent.getSerializableExtra("listobj");

        myApr = new MyApr();
        htLayout = (RelativeLayout) findViewById(R.id.gjxq_ht);
        gjxqList = (ListView) findViewById(R.id.gjxq_list);
        gjmcText = (TextView) findViewById(R.id.gjxq_gjmc);
        gjsjText = (TextView) findViewById(R.id.gjxq_gjsj);
        gjzsText = (TextView) findViewById(R.id.gjxq_gjzs);
        gjbxText = (TextView) findViewById(R.id.gjxq_gjbx);

        gjmcText.setText(gjlx);
        gjsjText.setText(gjsj);
        gjzsText.setText(gjzs);
        gjbxText.setText(gjbx);
        gjxqList.setAdapter(myApr);
        // MyApr reads infos directly rather than holding a copy, so any later change to infos also
        // needs this notify call.
        myApr.notifyDataSetChanged();
        // Runs after setAdapter, so the inherited helper is working with the adapter that already
        // holds every row.
        setListViewHeightBasedOnChildren(gjxqList);

        htLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Maps infos position by position onto two row layouts, using a view holder on each layout so
     * that recycled rows skip findViewById.
     */
    private class MyApr extends BaseAdapter {

        @Override
        public int getCount() {
            return infos.size();
        }

        @Override
        public Object getItem(int position) {
            return infos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Even positions give type 1 (walking row) and odd positions give type 0 (transfer
            // row); for example position 0 is type 1, position 3 is type 0 and position 4 is type
            // 1.
            if (0 == position % 2) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int type = getItemViewType(position);
            if (type == 1) {
                HoldeView holdeView = null;
                if (convertView == null) {
                    holdeView = new HoldeView();
                    // Inflating with a null parent means the root attributes of buxingmb are not
                    // applied as layout params.
                    convertView = LayoutInflater.from(context).inflate(R.layout.buxingmb, null);
                    holdeView.bxjlText = (TextView) convertView.findViewById(R.id.buxingmb_jl);
                    convertView.setTag(holdeView);
                } else {
                    holdeView = (HoldeView) convertView.getTag();
                }
                // Reads the public field bxjl directly, so a value of 350 shows "步行350米".
                holdeView.bxjlText.setText("步行" + infos.get(position).bxjl + "米");
            } else {
                HoldeView2 holdeView2 = null;
                if (convertView == null) {
                    holdeView2 = new HoldeView2();
                    convertView = LayoutInflater.from(context).inflate(R.layout.zhuanchemb, null);
                    holdeView2.scText = (TextView) convertView.findViewById(R.id.zhuanche_sc);
                    holdeView2.xlText = (TextView) convertView.findViewById(R.id.zhuanche_xl);
                    holdeView2.zsText = (TextView) convertView.findViewById(R.id.zhuanche_zs);
                    holdeView2.xcText = (TextView) convertView.findViewById(R.id.zhuanche_xc);
                    convertView.setTag(holdeView2);
                } else {
                    holdeView2 = (HoldeView2) convertView.getTag();
                }
                // Each of the four lines wraps one GJXQInfo getter with a fixed suffix, such as
                // the stop count followed by "站".
                holdeView2.scText.setText(infos.get(position).getQd() + "上车");
                holdeView2.xlText.setText(infos.get(position).getGjlx());
                holdeView2.zsText.setText(infos.get(position).getZd() + "站");
                holdeView2.xcText.setText(infos.get(position).getZdsl() + "下车");
            }

            return convertView;
        }
    }

    /**
     * Holders are stored with setTag and fetched again on reuse, one class for each row type.
     */
    private class HoldeView {
        TextView bxjlText;
    }

    private class HoldeView2 {
        TextView scText, xlText, zsText, xcText;
    }

}
