/*
 * Builds the swipe menu for each terminal row in Settings. Each created menu gets exactly one red
 * item, 140 dp wide, with a white title at size 18.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.lorsaria.common.utils.DensityUtil;

class TerminalMenuCreator implements SwipeMenuCreator {
    private final Settings owner;

    TerminalMenuCreator(Settings owner) {
        this.owner = owner;
    }

    @Override
    public void create(SwipeMenu menu) {
        SwipeMenuItem openItem = new SwipeMenuItem(
                owner.getApplicationContext());
        // dpToPx converts the 140 dp width to pixels for the screen density, so the item keeps the
        // same physical width across devices.
        openItem.setWidth(DensityUtil.dpToPx(owner.getApplicationContext(), 140));
        openItem.setBackground(new ColorDrawable(Color.RED));
        openItem.setTitle("注销终端");
        openItem.setTitleSize(18);
        openItem.setTitleColor(Color.WHITE);
        menu.addMenuItem(openItem);
    }
}
