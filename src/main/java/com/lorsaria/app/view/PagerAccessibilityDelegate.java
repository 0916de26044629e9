/*
 * Exposes the vertical pager to accessibility services. It reports the pager's class name and
 * marks the pager scrollable only when it has two or more pages. It also offers and performs
 * one-page moves forward and backward. The offered actions and their execution use identical index
 * checks, so an advertised action passes the same bounds when performed.
 */
package com.lorsaria.app.view;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

class PagerAccessibilityDelegate extends android.support.v4.view.AccessibilityDelegateCompat {
    final VerticalViewPager pager;

    PagerAccessibilityDelegate(VerticalViewPager verticalViewPager) {
        pager = verticalViewPager;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View view, android.support.v4.view.accessibility.AccessibilityNodeInfoCompat info) {
        boolean scrollable = true;
        super.onInitializeAccessibilityNodeInfo(view, info);
        info.setClassName(VerticalViewPager.class.getName());
        // With a null adapter or a count of 0 or 1 there is nowhere to scroll.
        if (pager.adapter == null || pager.adapter.getCount() <= 1) {
            scrollable = false;
        }
        info.setScrollable(scrollable);
        // Action 4096, the move to the next page below, is offered only when a next page exists.
        // With 5 pages, items 0 to 3 qualify and item 4 does not.
        if (!(pager.adapter == null || pager.currentItem < 0 || pager.currentItem >= pager.adapter.getCount() - 1)) {
            info.addAction(4096);
        }
        // Action 8192, the move to the previous page, needs currentItem to be 1 or more and below
        // the count.
        if (pager.adapter != null && pager.currentItem > 0 && pager.currentItem < pager.adapter.getCount()) {
            info.addAction(8192);
        }
    }

    @Override
    public boolean performAccessibilityAction(View view, int i, Bundle bundle) {
        // Actions the base delegate handles take precedence over the page moves.
        if (super.performAccessibilityAction(view, i, bundle)) {
            return true;
        }
        switch (i) {
            case 4096:
                if (pager.adapter == null || pager.currentItem < 0 || pager.currentItem >= pager.adapter.getCount() - 1) {
                    return false;
                }
                pager.setCurrentItem(pager.currentItem + 1);
                return true;
            case 8192:
                if (pager.adapter == null || pager.currentItem <= 0 || pager.currentItem >= pager.adapter.getCount()) {
                    return false;
                }
                pager.setCurrentItem(pager.currentItem - 1);
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent) {
        super.onInitializeAccessibilityEvent(view, accessibilityEvent);
        accessibilityEvent.setClassName(VerticalViewPager.class.getName());
    }
}
