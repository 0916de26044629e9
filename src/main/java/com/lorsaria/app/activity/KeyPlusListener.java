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
        DecimalFormat format = new DecimalFormat("#0.00");
        activity.divideButton.setText("=");
        activity.inputBuffer += "+";
        activity.storedValue += Double.parseDouble(activity.resultField.getText().toString());
        activity.appendInput(String.valueOf(activity.inputBuffer));
        activity.setResult(String.valueOf(format.format(activity.storedValue)));
    }
}
