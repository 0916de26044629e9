/*
 * Draws the wheel's two horizontal divider lines at the y positions returned by
 * getDividerPositions. Each line is inset on both sides by dividerMargin, taken as a fraction of
 * the view width.
 */
package com.lorsaria.app.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

class WheelDividerDrawable extends Drawable {
    final WheelView wheelView;

    WheelDividerDrawable(WheelView wheel) {
        wheelView = wheel;
    }

    @Override
    public void draw(Canvas canvas) {
        // With a width of 400 and a margin of 0.1, each line runs from x 40 to x 360. The same
        // paint and horizontal span are used for both lines.
        canvas.drawLine(wheelView.viewWidth * wheelView.dividerMargin, wheelView.getDividerPositions()[0],
                wheelView.viewWidth * (1 - wheelView.dividerMargin), wheelView.getDividerPositions()[0], wheelView.dividerPaint);
        canvas.drawLine(wheelView.viewWidth * wheelView.dividerMargin, wheelView.getDividerPositions()[1],
                wheelView.viewWidth * (1 - wheelView.dividerMargin), wheelView.getDividerPositions()[1], wheelView.dividerPaint);
    }

    @Override
    public void setAlpha(int i) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
