/*
 * Routes every key of CaculatorActivity's keypad through one listener chosen by view id. Digit
 * keys append their text to the activity's shared operand string and redraw it with showAmount,
 * while the plus, decimal, clear and buttonDivide keys hand off to the activity's own methods. The
 * operand is kept as raw text, so pressing 1, then 00, then 5 builds "1005".
 */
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
        // Ids not listed here, including any other view given this listener, fall through with no
        // effect.
        switch (v.getId()) {
            case R.id.button1:
                activity.operand = activity.operand + "1";
                activity.showAmount(activity.operand);
                break;
            case R.id.button2:
                activity.operand = activity.operand + "2";
                activity.showAmount(activity.operand);
                break;
            case R.id.button3:
                activity.operand = activity.operand + "3";
                activity.showAmount(activity.operand);
                break;
            case R.id.buttonPlus:
                activity.onPlusClick();
                break;
            case R.id.button4:
                activity.operand = activity.operand + "4";
                activity.showAmount(activity.operand);
                break;
            case R.id.button5:
                activity.operand = activity.operand + "5";
                activity.showAmount(activity.operand);
                break;
            case R.id.button6:
                activity.operand = activity.operand + "6";
                activity.showAmount(activity.operand);
                break;
            case R.id.buttonDecimal:
                activity.appendDecimal();
                break;
            case R.id.button7:
                activity.operand = activity.operand + "7";
                activity.showAmount(activity.operand);
                break;
            case R.id.button8:
                activity.operand = activity.operand + "8";
                activity.showAmount(activity.operand);
                break;
            case R.id.button9:
                activity.operand = activity.operand + "9";
                activity.showAmount(activity.operand);
                break;
            case R.id.buttonClear:
                activity.resetInput();
                break;
            case R.id.button00:
                // One tap on this key extends the operand by two characters.
                activity.operand = activity.operand + "00";
                activity.showAmount(activity.operand);
                break;
            case R.id.button0:
                // Only the zero key stamps lastTime with the current clock before appending; the
                // other digit keys leave it unchanged.
                activity.lastTime = System.currentTimeMillis();
                activity.operand = activity.operand + "0";
                activity.showAmount(activity.operand);
                break;

            // The key with id buttonDivide does not divide; it calls onConfirmClick.
            case R.id.buttonDivide:
                activity.onConfirmClick();
                break;
        }
    }
}
