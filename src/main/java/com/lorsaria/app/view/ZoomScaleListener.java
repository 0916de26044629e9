/*
 * Passes each pinch step's scale factor and focus point to ZoomImageView.zoomBy. Returning true
 * makes the detector measure the next factor from this step rather than from the start of the
 * pinch.
 */
package com.lorsaria.app.view;

import android.view.ScaleGestureDetector;

class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final ZoomImageView view;

    ZoomScaleListener(ZoomImageView view) {
        this.view = view;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        view.zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
        return true;
    }
}
