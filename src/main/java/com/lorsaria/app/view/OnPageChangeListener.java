/*
 * Callbacks for page selection, scroll progress given as a fractional and a pixel offset, and
 * scroll-state changes.
 */
package com.lorsaria.app.view;

public interface OnPageChangeListener {

    public abstract void onPageSelected(int position);
    public abstract void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels);

    public abstract void onPageScrollStateChanged(int state);
}
