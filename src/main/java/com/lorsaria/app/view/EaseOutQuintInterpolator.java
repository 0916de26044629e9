/*
 * Applies the ease-out quintic curve 1 + (t - 1)^5. It maps 0 to 0 and 1 to 1, and maps 0.5 to
 * 0.96875, so most of the motion happens early.
 */
package com.lorsaria.app.view;

import android.view.animation.Interpolator;

final class EaseOutQuintInterpolator implements Interpolator {
    EaseOutQuintInterpolator() {
    }

    public float getInterpolation(float f) {
        f -= 1.0f;
        return f * (f * f * f * f) + 1.0f;
    }
}
