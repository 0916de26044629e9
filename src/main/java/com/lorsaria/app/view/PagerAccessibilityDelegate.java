package com.lorsaria.app.view;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

class PagerAccessibilityDelegate extends android.support.v4.view.a_2 {
    final VerticalViewPager pager;

    PagerAccessibilityDelegate(VerticalViewPager verticalViewPager) {
        pager = verticalViewPager;
    }

    @Override
    public void a(View view, android.support.v4.view.a.f info) {
        boolean scrollable = true;
        super.a(view, info);
        info.b(VerticalViewPager.class.getName());
        if (pager.adapter == null || pager.adapter.getCount() <= 1) {
            scrollable = false;
        }
        info.i(scrollable);
        if (!(pager.adapter == null || pager.currentItem < 0 || pager.currentItem >= pager.adapter.getCount() - 1)) {
            info.a(4096);
        }
        if (pager.adapter != null && pager.currentItem > 0 && pager.currentItem < pager.adapter.getCount()) {
            info.a(8192);
        }
    }

    @Override
    public boolean a(View view, int i, Bundle bundle) {
        if (super.a(view, i, bundle)) {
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
    public void d(View view, AccessibilityEvent accessibilityEvent) {
        super.d(view, accessibilityEvent);
        accessibilityEvent.setClassName(VerticalViewPager.class.getName());
    }
}
