/*
 * Feeds every touch event to a ScaleGestureDetector and a GestureDetector, whose listeners call
 * zoomBy, moveBy and toggleZoom back on this view. The zoom state lives in zoomMatrix and zoom,
 * and means something only while the scale type is MATRIX. Any other scale type means the image is
 * fitted, and that state is rebuilt on the next zoom.
 */
package com.lorsaria.app.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView the user can zoom: pinch to zoom (up to 4 times the fitted size), drag to move a
 * zoomed image, double tap to zoom in twice or back to the fitted size.
 */
public class ZoomImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private Matrix zoomMatrix = new Matrix();
    /**
     * The scale relative to the fitted image; in MATRIX mode it always lies above 1 and at most
     * MAX_ZOOM.
     */
    private float zoom = 1f;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ZoomScaleListener(this));
        gestureDetector = new GestureDetector(context, new ZoomGestureListener(this));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Every event is consumed, so both detectors see the whole gesture, including the moves
        // that follow.
        return true;
    }

    /** Zooms by factor about (x, y); at the fitted size or below it goes back to FIT_CENTER. */
    void zoomBy(float factor, float x, float y) {
        // Leaving the fitted view starts from the matrix that FIT_CENTER produced, so the first
        // scale grows the image from where it is shown.
        if (getScaleType() != ScaleType.MATRIX) {
            zoom = 1f;
            zoomMatrix.set(getImageMatrix());
        }
        // Caps the factor so that zoom never passes MAX_ZOOM: at zoom 3, a pinch factor of 2
        // becomes 4 / 3.
        factor = Math.min(factor, MAX_ZOOM / zoom);
        // Reaching the fitted size or going below it hands back to FIT_CENTER; toggleZoom's factor
        // 0 always ends here.
        if (zoom * factor <= 1f) {
            setScaleType(ScaleType.FIT_CENTER);
            return;
        }
        setScaleType(ScaleType.MATRIX);
        zoom *= factor;
        // Scaling about (x, y) keeps the point under the fingers or the tap where it is.
        zoomMatrix.postScale(factor, factor, x, y);
        setImageMatrix(zoomMatrix);
    }

    void moveBy(float dx, float dy) {
        // Dragging moves nothing while the image is fitted. onScroll gives the previous position
        // minus the current one, hence the negation.
        if (getScaleType() == ScaleType.MATRIX) {
            zoomMatrix.postTranslate(-dx, -dy);
            setImageMatrix(zoomMatrix);
        }
    }

    void toggleZoom(float x, float y) {
        // A double tap on a fitted image zooms to 2x about the tap; on a zoomed image it returns
        // to the fitted size.
        zoomBy(getScaleType() == ScaleType.MATRIX ? 0f : 2f, x, y);
    }
}
