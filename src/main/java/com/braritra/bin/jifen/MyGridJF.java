/*
 * Feeds a list of ShangPinInfo items to an AdapterView, one inflated cell per item, each showing a
 * remote image, the name and the getSpjg value followed by 积分. The constructor builds a Volley
 * queue and image loader that every getView call reuses. Tapping a cell's image opens
 * ShangPinSQActivity with the item's spid and the uid and jifen passed to the constructor.
 */
package com.braritra.bin.jifen;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.braritra.bin.jiaju.GongJuActivity;
import com.braritra.bin.jiaju.R;
import com.braritra.bin.jifen.shangpinxiangqing.ShangPinSQActivity;
import com.braritra.bin.shouye.BitmapCache;

import java.util.List;

public class MyGridJF extends BaseAdapter{
	Context context;
	/**
	 * Held by reference; getCount, getItem and the click handler all read it at the time they run.
	 */
	List<ShangPinInfo> list;
	RequestQueue queue;
	com.android.volley.toolbox.ImageLoader imageLoader;
	String uid;
	String jifen;
	public MyGridJF(Context con, List<ShangPinInfo> list,String uid,String jifen) {
		super();
		this.context = con;
		this.list = list;
		this.uid=uid;
		this.jifen=jifen;
		// One queue per adapter instance; every image requested in getView goes through it, with
		// BitmapCache handed to the loader.
		this.queue=Volley.newRequestQueue(context);
		imageLoader=new com.android.volley.toolbox.ImageLoader(queue, new BitmapCache(context));
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id.
		return arg0;
	}
	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		// A recycled cell carries its ViewHolder as its tag, so findViewById runs only when a new
		// cell is inflated.
		if(view==null){
			viewHolder=new ViewHolder();
			view=LayoutInflater.from(context).inflate(R.layout.jf_threeitemmb, null);
			viewHolder.imageView=(ImageView)view.findViewById(R.id.jf_tp);
			viewHolder.textView=(TextView)view.findViewById(R.id.jf_spm);
			viewHolder.textView3=(TextView)view.findViewById(R.id.jf_spjg);
			view.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)view.getTag();
		}
		// kong_03 is shown while the image loads and also when the load fails.
		ImageLoader.ImageListener imag=ImageLoader.getImageListener(viewHolder.imageView, R.drawable.kong_03,R.drawable.kong_03);
		imageLoader.get(GongJuActivity.path()+list.get(position).getSptp(), imag);
		viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		viewHolder.textView.setText(list.get(position).getSpname());
		viewHolder.textView3.setText(list.get(position).getSpjg()+"积分");
		// A new listener is set on every bind, so a recycled cell opens the item at its current
		// position rather than the one it was first built for.
		viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(context, ShangPinSQActivity.class);
				intent.putExtra("spid", list.get(position).getSpid());
				intent.putExtra("jifen", jifen);
				intent.putExtra("uid", uid);
				context.startActivity(intent);
			}
		});
		return view;
	}
	static class ViewHolder{
		ImageView imageView;
		TextView textView,textView3;
	}
}
