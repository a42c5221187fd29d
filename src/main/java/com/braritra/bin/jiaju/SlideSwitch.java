/*
 * Two-state switch view: a click flips the state, redraws and then tells the listener, while
 * setToggleState redraws without notifying. Drawing uses the state to choose the track colour and
 * the knob side.
 */
package com.braritra.bin.jiaju;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** 滑动开关：点一下切换开/关，并通知监听者。 */
public class SlideSwitch extends View implements View.OnClickListener {
	private boolean toggleState;
	private OnToggleStateChangedListener mChangedListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public interface OnToggleStateChangedListener {
		void onToggleStateChanged(boolean state);
	}

	public SlideSwitch(Context context) {
		this(context, null);
	}

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Toggling depends on this registration; another setOnClickListener call would replace it.
		setOnClickListener(this);
	}

	public void setToggleState(boolean state) {
		toggleState = state;
		invalidate();
	}

	public boolean getToggleState() {
		return toggleState;
	}

	public void setmChangedListener(OnToggleStateChangedListener listener) {
		mChangedListener = listener;
	}

	@Override
	public void onClick(View v) {
		setToggleState(!toggleState);
		if (mChangedListener != null) {
			mChangedListener.onToggleStateChanged(toggleState);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		// Default 52 × 28 dp, for example 78 × 42 px at density 1.5; resolveSize lets an exact or
		// smaller parent limit win.
		setMeasuredDimension(resolveSize((int) (52 * d), widthMeasureSpec), resolveSize((int) (28 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		paint.setColor(toggleState ? Color.parseColor("#00b5fe") : Color.parseColor("#cccccc"));
		canvas.drawRoundRect(0, 0, w, h, h / 2f, h / 2f, paint);
		paint.setColor(Color.WHITE);
		// Knob radius is half the height less 3 px, centred h/2 from the left when off or from the
		// right when on.
		canvas.drawCircle(toggleState ? w - h / 2f : h / 2f, h / 2f, h / 2f - 3, paint);
	}
}
