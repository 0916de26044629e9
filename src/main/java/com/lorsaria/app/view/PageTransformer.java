/*
 * Callback that adjusts a page view based on its float position.
 */
package com.lorsaria.app.view;

import android.view.View;

public interface PageTransformer {

    public abstract void transformPage(View page, float position);
}
