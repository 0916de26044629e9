/*
 * Animates by redrawing itself: each onDraw may add a Wave, draws every wave as a stroked circle
 * at the view's centre, grows its radius by speed, and then asks for the next frame. The list of
 * waves and the running flag are the only state, and stopWave ends the loop by clearing both.
 */
package com.lorsaria.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lorsaria.common.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The "searching" ripple: rings grow from the centre and fade out, a new one starting each time
 * the last has covered a third of the way. It runs from the moment it is shown until stopWave.
 */
public class WaterWaveView extends View {

    private static final int MAX_WAVES = 3;

    float waveWidth;
    int waveColor = Color.parseColor("#3fa9f5");

    private List<Wave> waves = new ArrayList<Wave>();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float speed;
    private boolean running = true;

    public WaterWaveView(Context context) {
        this(context, null);
    }

    public WaterWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        waveWidth = DensityUtil.dpToPx(context, 3);
        speed = DensityUtil.dpToPx(context, 1);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void stopWave() {
        running = false;
        // The invalidate makes onDraw run once more with running false. That pass draws nothing
        // and posts no further frame, so the rings are erased and the animation stops.
        waves.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!running) {
            return;
        }
        // This is the largest radius that fits in the view, and alpha falls linearly from 255 at
        // radius 0 to 0 here. For example, a 200 x 300 px view gives 100 px, so a ring at 25 px is
        // drawn with alpha 191.
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        // Before layout the size is zero, and returning here posts no redraw, so frames resume
        // only when the system next draws the view.
        if (maxRadius <= 0) {
            return;
        }
        // With maxRadius 90 px, a second ring appears once the first passes 30 px, and a third
        // once the second does.
        if (waves.isEmpty() || (waves.size() < MAX_WAVES
                && waves.get(waves.size() - 1).radius > maxRadius / MAX_WAVES)) {
            waves.add(new Wave(this));
        }
        for (Wave wave : waves) {
            paint.setColor(wave.color);
            paint.setAlpha((int) (255 * (1 - wave.radius / maxRadius)));
            paint.setStrokeWidth(wave.width);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, wave.radius, paint);
            wave.radius += speed;
            // Waves past the edge are reset rather than removed, and one is only added while fewer
            // than MAX_WAVES exist, so the list never holds more than three.
            if (wave.radius > maxRadius) {
                wave.reset();
            }
        }
        // The next frame comes about 16 ms later, roughly 60 a second, and each ring grows by
        // speed (1 dp) per frame.
        postInvalidateDelayed(16);
    }
}
