/*
 * Records the label the wheel lands on in the activity's one-element selectedValue, which
 * WheelConfirmListener reads; the index is not used.
 */
package com.lorsaria.app.activity.CardActivity;

import com.lorsaria.app.view.DefaultSelectionCallback;

class WheelSelectListener extends DefaultSelectionCallback {
    final AddCardStepOne activity;

    WheelSelectListener(AddCardStepOne activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(int selectedIndex, String item) {
        activity.selectedValue[0] = item;
    }
}
