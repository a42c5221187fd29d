/*
 * Pages over a fixed list of ImageViews: each page adds the list's own view to the container and
 * uses that view as its key.
 */
package com.braritra.bin.jiaju;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/** 轮播图的适配器 */
public class MyPager extends PagerAdapter {
	List<ImageView> list;

	public MyPager(List<ImageView> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Keys are the views themselves, so identity comparison matches a page to its view.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(list.get(position));
		return list.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
