package com.baoyz.swipemenulistview;

import android.view.View;

/**
 * Stand-in for the swipe-menu list library, which no registry serves: only the members this app calls.
 * Click on one button of a shown swipe menu: hands the row, the menu and the button's index to the list.
 */
class MenuButtonClickListener implements View.OnClickListener {
    private final SwipeMenuListView listView;
    private final int position;
    private final SwipeMenu menu;
    private final int index;

    MenuButtonClickListener(SwipeMenuListView listView, int position, SwipeMenu menu, int index) {
        this.listView = listView;
        this.position = position;
        this.menu = menu;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        listView.onMenuButtonClick(position, menu, index);
    }
}
