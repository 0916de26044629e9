/*
 * Click handler that flips SelfApply's agreeCheck, so a tap on the attached view changes the
 * agreement checkbox.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.view.View;

class SelfApplyToggleListener implements View.OnClickListener {

    final SelfApply owner;

    SelfApplyToggleListener(SelfApply apply) {
        this.owner = apply;
    }

    public void onClick(View view) {
        this.owner.agreeCheck.toggle();
    }
}
