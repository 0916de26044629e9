/*
 * Draws a centred row of small dots, one per banner page, with the current page's dot fully white
 * and the rest faint; its size follows the dot count and ignores the parent's measure specs.
 */
package com.lorsaria.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lorsaria.common.utils.DensityUtil;

public class ADPointGroup extends View {
	private int pointCount = 1;
	private int currentPoint = 0;
	/**
	 * Centre-to-centre distance between dots, 10 dp in pixels; pointRadius is 3 dp.
	 */
	private int pointSpacing;
	private int pointRadius;
	private Paint activePaint;
	private Paint inactivePaint;

	public ADPointGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		pointSpacing = DensityUtil.dpToPx(context, 10.0F);
		pointRadius = DensityUtil.dpToPx(context, 3.0F);
		initPaints();
	}

	private void initPaints() {
		activePaint = new Paint();
		activePaint.setAntiAlias(true);
		activePaint.setColor(Color.WHITE);
		inactivePaint = new Paint();
		inactivePaint.setAntiAlias(true);
		inactivePaint.setColor(Color.WHITE);
		// Alpha 40 out of 255 leaves inactive dots mostly transparent.
		inactivePaint.setAlpha(40);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < pointCount; ++i) {
			if (i == currentPoint) {
				// For 3 dots the offsets (1 - i) * spacing put the centres at width/2 - spacing,
				// width/2 and width/2 + spacing.
				canvas.drawCircle(
						getWidth()
								/ 2
								- ((pointCount - 1) / (float) 2 - (float) i)
								* pointSpacing, getHeight() / 2, pointRadius,
						activePaint);
			} else {
				canvas.drawCircle(
						getWidth()
								/ 2
								- ((pointCount - 1) / (float) 2 - (float) i)
								* pointSpacing, getHeight() / 2, pointRadius,
						inactivePaint);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For 3 dots with 10 px spacing and 3 px radius this gives 2*10 + 6 = 26 px wide and 6 px
		// tall.
		setMeasuredDimension((pointCount - 1) * pointSpacing + 2 * pointRadius,
				2 * pointRadius);
	}

	public void setCurrentPoint(int currentPoint) {
		this.currentPoint = currentPoint;
		invalidate();
	}
	
	public void setPointCount(int count) {
		this.pointCount = count;
		// The measured width depends on the count, so a relayout is needed and not just a redraw.
		requestLayout();
		invalidate();
	}
}
