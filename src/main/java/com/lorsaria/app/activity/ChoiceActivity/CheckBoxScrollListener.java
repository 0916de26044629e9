/*
 * Scroll listener for SelfBind's device list. It unticks the check box on the first or last
 * visible row when that row's position is in selectedList but is not selectedIndex. Child 0 and
 * child i2 - 1 are the visible rows at positions i and i + i2 - 1.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.widget.AbsListView;
import android.widget.CheckBox;

import com.lorsaria.mpos_individual.R;

import java.util.Map;

class CheckBoxScrollListener implements AbsListView.OnScrollListener {
        final SelfBind activity;

        CheckBoxScrollListener(SelfBind selfBind) {
            activity = selfBind;
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {
        }

        @Override
        public void onScroll(AbsListView absListView, int i, int i2, int i3) {
            for (Map map : activity.selectedList) {
                // Positions are compared as strings because each map stores "position" as an
                // object. For example, with i = 4 and i2 = 6, the rows checked are positions 4 and
                // 9.
                if (String.valueOf(i).equals(map.get("position").toString())
                        && i != activity.selectedIndex) {
                    CheckBox cb = (CheckBox) activity.deviceListView.getChildAt(0)
                            .findViewById(R.id.check_bind);
                    cb.setChecked(false);
                } else if (String.valueOf(i + i2 - 1).equals(map.get("position")
                        .toString()) && i + i2 - 1 != activity.selectedIndex) {
                    CheckBox cb = (CheckBox) activity.deviceListView.getChildAt(i2 - 1)
                            .findViewById(R.id.check_bind);
                    cb.setChecked(false);
                }
            }
        }
    }
