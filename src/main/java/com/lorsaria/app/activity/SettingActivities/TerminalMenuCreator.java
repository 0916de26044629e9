package com.lorsaria.app.activity.SettingActivities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.lorsaria.app.activity.SettingActivities.SwipeMenuCreator;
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
        openItem.c(DensityUtil.dpToPx(owner.getApplicationContext(), 140));
        openItem.a(new ColorDrawable(Color.RED));
        openItem.setTitle("注销终端");
        openItem.a(18);
        openItem.b(Color.WHITE);
        menu.a(openItem);
    }
}
