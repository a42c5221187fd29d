/*
 * GridView sized to show all its rows inside a scrolling parent.
 */
package com.braritra.bin.jiaju;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** 放在 ScrollView 里的 GridView：全部展开，不自己滚动。 */
public class MyGrid extends GridView {
	public MyGrid(Context context) {
		super(context);
	}

	public MyGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The mode takes the top two bits, so MAX_VALUE >> 2 is the biggest size a MeasureSpec
		// holds.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
