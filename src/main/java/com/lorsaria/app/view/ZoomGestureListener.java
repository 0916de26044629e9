/*
 * Turns drag and double-tap gestures from ZoomImageView's GestureDetector into moveBy and
 * toggleZoom calls on that same view. Returning true marks each of these gestures as handled.
 */
package com.lorsaria.app.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ZoomGestureListener extends GestureDetector.SimpleOnGestureListener {
    final ZoomImageView view;

    ZoomGestureListener(ZoomImageView view) {
        this.view = view;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        view.moveBy(distanceX, distanceY);
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        view.toggleZoom(e.getX(), e.getY());
        return true;
    }
}
