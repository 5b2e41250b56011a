/*
 * Stand-in for the carousel widget library's CircleFlowIndicator (no registry serves that library
 * here). Draws one dot per picture of its ViewFlow and fills the current one.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleFlowIndicator extends View {

	private int count;
	private int current;
	private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Dot colours and radius are fixed in this stub (white, grey, 4 dp), unlike the library's
		// CircleFlowIndicator, which reads them from its XML attributes.
		activePaint.setColor(Color.WHITE);
		inactivePaint.setColor(Color.GRAY);
	}

	void setCount(int count) {
		this.count = count;
		invalidate();
	}

	void setCurrent(int current) {
		this.current = current;
		invalidate();
	}

	public int getCurrent() {
		return current;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float radius = 4 * getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (count * radius * 4), widthMeasureSpec),
				resolveSize((int) (radius * 3), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = 4 * getResources().getDisplayMetrics().density;
		float left = (getWidth() - count * radius * 4) / 2 + radius * 2;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * radius * 4, getHeight() / 2f, radius, i == current ? activePaint : inactivePaint);
		}
	}
}
