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
                activity.k = activity.k + "1";
                activity.showAmount(activity.k);
                break;
            case R.id.button2:
                activity.k = activity.k + "2";
                activity.showAmount(activity.k);
                break;
            case R.id.button3:
                activity.k = activity.k + "3";
                activity.showAmount(activity.k);
                break;
            case R.id.buttonPlus:
                activity.onPlusClick();
                break;
            case R.id.button4:
                activity.k = activity.k + "4";
                activity.showAmount(activity.k);
                break;
            case R.id.button5:
                activity.k = activity.k + "5";
                activity.showAmount(activity.k);
                break;
            case R.id.button6:
                activity.k = activity.k + "6";
                activity.showAmount(activity.k);
                break;
            case R.id.buttonDecimal:
                activity.appendDecimal();
                break;
            case R.id.button7:
                activity.k = activity.k + "7";
                activity.showAmount(activity.k);
                break;
            case R.id.button8:
                activity.k = activity.k + "8";
                activity.showAmount(activity.k);
                break;
            case R.id.button9:
                activity.k = activity.k + "9";
                activity.showAmount(activity.k);
                break;
            case R.id.buttonClear:
                activity.resetInput();
                break;
            case R.id.button00:
                activity.k = activity.k + "00";
                activity.showAmount(activity.k);
                break;
            case R.id.button0:
                activity.lastTime = System.currentTimeMillis();
                activity.k = activity.k + "0";
                activity.showAmount(activity.k);
                break;

            case R.id.buttonDivide:
                activity.onConfirmClick();
                break;
        }
    }
}
