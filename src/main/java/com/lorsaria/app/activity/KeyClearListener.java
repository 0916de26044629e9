/*
 * Clear key of TestActivity's keypad: it empties the typed buffer and the input line, shows 0.00
 * and resets the running total that KeyPlusListener adds into.
 */
package com.lorsaria.app.activity;

import android.view.View;

class KeyClearListener implements View.OnClickListener {

    final TestActivity activity;

    KeyClearListener(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.inputBuffer = "";
        activity.resultField.setText("0.00");
        activity.inputField.setText("");
        activity.storedValue = 0;
    }
}
