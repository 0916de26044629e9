/*
 * Orders pager child views by the decor flag and position in their layout params.
 */
package com.lorsaria.app.view;

import android.view.View;

import java.util.Comparator;

class ChildViewComparator implements Comparator<View> {
    ChildViewComparator() {
    }

    public int compare(View view, View view2) {
        VerticalViewPager.LayoutParams layoutParams = (VerticalViewPager.LayoutParams) view.getLayoutParams();
        VerticalViewPager.LayoutParams layoutParams2 = (VerticalViewPager.LayoutParams) view2.getLayoutParams();
        // Decor views sort after page views. Two views of the same kind sort by ascending
        // position: positions 3 and 1 give 2, so position 1 comes first.
        return layoutParams.isDecor != layoutParams2.isDecor ? layoutParams.isDecor ? 1 : -1 : layoutParams.position - layoutParams2.position;
    }
}
