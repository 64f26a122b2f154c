/*
 * Turns the stock horizontal SeekBar on its side by measuring, laying out and drawing it with
 * width and height swapped. Its touch handling is replaced by one that maps the finger's height to
 * progress and reports to its own listener.
 */
package com.sz.easyway.ewaylink.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn and dragged vertically: the bottom is 0, the top is the max. The listener is told
 * of each change a drag makes and of the end of the drag.
 */
public class VerticalSeekBar extends SeekBar {

	public interface OnSeekBarChangeVerticalListener {
		void onSeekBarChange(VerticalSeekBar v, int progress);

		void onStopSeekBarChange(VerticalSeekBar v);
	}

	private OnSeekBarChangeVerticalListener listener;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSeekBarChangeVertical(OnSeekBarChangeVerticalListener l) {
		listener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Swapping the sizes makes the superclass lay the track out along the view's height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas c) {
		c.rotate(-90);
		// Rotating by -90 and then shifting by the height places the horizontal drawing's start at
		// the bottom of the view.
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// Running the size logic again makes the thumb follow a progress set from code, not only
		// one set by touch.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Top is max and bottom is 0: with max 30 and height 300, a touch at y 100 gives 30 -
			// round(10) = 20, and setProgress clamps touches past either edge.
			int progress = getMax() - Math.round(getMax() * event.getY() / getHeight());
			int before = getProgress();
			setProgress(progress);
			if (listener != null && getProgress() != before) {
				listener.onSeekBarChange(this, getProgress());
			}
			if (listener != null && event.getAction() == MotionEvent.ACTION_UP) {
				listener.onStopSeekBarChange(this);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (listener != null) {
				listener.onStopSeekBarChange(this);
			}
			return true;
		}
		return false;
	}
}
