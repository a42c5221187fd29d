/*
 * Shows a two-page swipeable introduction. Both pages are inflated once in onCreate and handed to
 * a ViewPager through an adapter that reads the shared views list. A button on the second page
 * starts DengLuActivity and finishes this activity.
 */
package com.braritra.bin.jiaju;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

public class YinDaoActivity extends GongJuActivity{
	ViewPager viewPager;
	Button button;
	List<View> views;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yindao);
		viewPager=(ViewPager) findViewById(R.id.yd_pager);
		View viewone=LayoutInflater.from(this.context).inflate(R.layout.yindaoone, null);
		View viewtwo=LayoutInflater.from(this.context).inflate(R.layout.yindaotwo, null);
		// The button is inside the second page's inflated layout, so it is looked up on viewtwo
		// rather than on the activity.
		button=(Button) viewtwo.findViewById(R.id.yd_jr);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(YinDaoActivity.this, DengLuActivity.class);
				startActivity(intent);
				YinDaoActivity.this.finish();
			}
		});
		views=new ArrayList<View>();
		views.add(viewone);
		views.add(viewtwo);
		viewPager.setAdapter(new MyApr());
		viewPager.setCurrentItem(0);
	}
	/**
	 * Each page object is the View itself. instantiateItem adds the stored view and returns it,
	 * isViewFromObject compares by identity, and destroyItem removes the same view, so the views
	 * list must keep its order and size while attached.
	 */
	private class MyApr extends PagerAdapter{

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}


		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}


		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}

	}
}
