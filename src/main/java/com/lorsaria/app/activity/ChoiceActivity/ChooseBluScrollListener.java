/*
 * Scroll listener for ChooseBluetoothActivity's device list. It unchecks the checkbox of a row at
 * either edge of the visible window when that row's position is in selectedList but is not
 * clickedPosition.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.widget.AbsListView;
import android.widget.CheckBox;

import com.lorsaria.mpos_individual.R;

import java.util.Iterator;
import java.util.Map;

class ChooseBluScrollListener implements AbsListView.OnScrollListener {

    final ChooseBluetoothActivity owner;

    ChooseBluScrollListener(ChooseBluetoothActivity activity) {
        this.owner = activity;
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Iterator iterator = this.owner.selectedList.iterator();

        while(iterator.hasNext()) {
            Map selected = (Map)iterator.next();
            // Positions are compared as strings, so each selected map's position value must print
            // as a plain decimal integer. Example: first 5 and count 4 give a last visible
            // position of 8, found at child index 3, since getChildAt counts from the first
            // visible row.
            if(String.valueOf(firstVisibleItem).equals(selected.get("position").toString()) && firstVisibleItem != this.owner.clickedPosition) {
                CheckBox firstCheck = (CheckBox)this.owner.deviceListView.getChildAt(0).findViewById(R.id.check_bind);
                firstCheck.setChecked(false);
            } else if(String.valueOf(firstVisibleItem + visibleItemCount - 1).equals(selected.get("position").toString()) && firstVisibleItem + visibleItemCount - 1 != this.owner.clickedPosition) {
                CheckBox lastCheck = (CheckBox)this.owner.deviceListView.getChildAt(visibleItemCount - 1).findViewById(R.id.check_bind);
                lastCheck.setChecked(false);
            }
        }

    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
