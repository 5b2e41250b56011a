/*
 * Stand-in for the carousel widget library's ViewFlow (no registry serves that library here).
 * Written from the app's calls only: it shows one view of an adapter at a time, pages
 * horizontally on a swipe, advances by itself every time span, and tells its indicator the
 * current picture (position modulo the side buffer, the real number of pictures).
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class ViewFlow extends FrameLayout {

	private Adapter adapter;
	private int sideBuffer = 1;
	private CircleFlowIndicator indicator;
	private long timeSpan = 3000;
	private int position;
	private float downX;
	private boolean autoFlow;
	private final Handler handler = new Handler();
	private final Runnable advance = new Runnable() {
		public void run() {
			if (autoFlow && adapter != null) {
				setSelection(position + 1);
				handler.postDelayed(this, timeSpan);
			}
		}
	};

	public ViewFlow(Context context) {
		super(context);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		setSelection(0);
	}

	public void setmSideBuffer(int sideBuffer) {
		this.sideBuffer = sideBuffer;
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		this.indicator = indicator;
		indicator.setCount(sideBuffer);
		indicator.setCurrent(position % Math.max(1, sideBuffer));
	}

	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	public int getSelectedItemPosition() {
		return position;
	}

	public void setSelection(int position) {
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		this.position = Math.max(0, Math.min(position, adapter.getCount() - 1));
		View old = getChildCount() > 0 ? getChildAt(0) : null;
		View view = adapter.getView(this.position, old, this);
		if (view != old) {
			removeAllViews();
			addView(view);
		}
		if (indicator != null) {
			indicator.setCurrent(this.position % Math.max(1, sideBuffer));
		}
	}

	public void startAutoFlowTimer() {
		autoFlow = true;
		handler.removeCallbacks(advance);
		handler.postDelayed(advance, timeSpan);
	}

	public void stopAutoFlowTimer() {
		autoFlow = false;
		handler.removeCallbacks(advance);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		}
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > getWidth() / 10;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Paging here is instant: the next view replaces the old one only when the finger lifts,
		// with no drag-following or scroll animation, unlike the library's ViewFlow, which scrolls
		// between its buffered views.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - downX;
			if (Math.abs(dx) > getWidth() / 10) {
				setSelection(dx < 0 ? position + 1 : position - 1);
			}
		}
		return true;
	}
}
