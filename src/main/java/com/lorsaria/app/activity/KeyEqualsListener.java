/*
 * Two-state key on TestActivity, chosen by divideButton's label: when it reads "=" (set by
 * KeyPlusListener) it appends "=" to the buffer, shows it and relabels itself 确认支付 (confirm
 * payment); otherwise it opens SwipingCard.
 */
package com.lorsaria.app.activity;

import android.content.Intent;
import android.view.View;

class KeyEqualsListener implements View.OnClickListener {

    final TestActivity activity;

    KeyEqualsListener(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.divideButton.getText().equals("=")) {
            activity.inputBuffer += "=";
            activity.appendInput(String.valueOf(activity.inputBuffer));
            activity.divideButton.setText("确认支付");
        } else {
            Intent intent = new Intent(activity, SwipingCard.class);
            activity.startActivity(intent);
        }
    }
}
