/*
 * Finishes a pager scroll: it sets the scroll state to 0 first, then lets the pager complete the
 * scroll.
 */
package com.lorsaria.app.view;

class EndScrollRunnable implements Runnable {
    final VerticalViewPager pager;

    EndScrollRunnable(VerticalViewPager verticalViewPager) {
        pager = verticalViewPager;
    }

    public void run() {
        pager.setScrollState(0);
        pager.completeScroll();
    }
}
