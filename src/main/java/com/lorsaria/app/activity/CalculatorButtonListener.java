package com.lorsaria.app.activity;

import android.view.View;

import com.lorsaria.mpos_individual.R;

class CalculatorButtonListener implements View.OnClickListener {

    final CaculatorActivity activity;

    CalculatorButtonListener(CaculatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button1:
                activity.inputText = activity.inputText + "1";
                activity.showInput(activity.inputText);
                break;
            case R.id.button2:
                activity.inputText = activity.inputText + "2";
                activity.showInput(activity.inputText);
                break;
            case R.id.button3:
                activity.inputText = activity.inputText + "3";
                activity.showInput(activity.inputText);
                break;
            case R.id.buttonPlus:
                activity.plus();
                break;
            case R.id.button4:
                activity.inputText = activity.inputText + "4";
                activity.showInput(activity.inputText);
                break;
            case R.id.button5:
                activity.inputText = activity.inputText + "5";
                activity.showInput(activity.inputText);
                break;
            case R.id.button6:
                activity.inputText = activity.inputText + "6";
                activity.showInput(activity.inputText);
                break;
            case R.id.buttonDecimal:
                activity.appendDecimalPoint();
                break;
            case R.id.button7:
                activity.inputText = activity.inputText + "7";
                activity.showInput(activity.inputText);
                break;
            case R.id.button8:
                activity.inputText = activity.inputText + "8";
                activity.showInput(activity.inputText);
                break;
            case R.id.button9:
                activity.inputText = activity.inputText + "9";
                activity.showInput(activity.inputText);
                break;
            case R.id.buttonClear:
                activity.clearInput();
                break;
            case R.id.button00:
                activity.inputText = activity.inputText + "00";
                activity.showInput(activity.inputText);
                break;
            case R.id.button0:
                activity.lastZeroClickTime = System.currentTimeMillis();
                activity.inputText = activity.inputText + "0";
                activity.showInput(activity.inputText);
                break;

            case R.id.buttonDivide:
                activity.divide();
                break;
        }
    }
}
