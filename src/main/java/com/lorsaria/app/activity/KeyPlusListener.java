/*
 * Plus key of TestActivity: it switches divideButton to "=", appends "+" to the expression line
 * and adds the number shown in resultField into storedValue.
 */
package com.lorsaria.app.activity;

import android.view.View;

import java.text.DecimalFormat;

class KeyPlusListener implements View.OnClickListener {

    final TestActivity activity;

    KeyPlusListener(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // "#0.00" keeps at least one integer digit and exactly two decimals, so a total of 12.5
        // shows as 12.50 and 0.5 as 0.50.
        DecimalFormat format = new DecimalFormat("#0.00");
        activity.divideButton.setText("=");
        activity.inputBuffer += "+";
        try {
            activity.storedValue += Double.parseDouble(activity.resultField.getText().toString());
        } catch (NumberFormatException e) {
            // a display holding no digits, such as a lone point, adds nothing
        }
        activity.appendInput(String.valueOf(activity.inputBuffer));
        activity.setResult(format.format(activity.storedValue));
    }
}
