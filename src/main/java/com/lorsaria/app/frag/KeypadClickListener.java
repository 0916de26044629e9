/*
 * Routes every key press of UsrFrag1's calculator to the fragment. Digit keys append to the shared
 * entry string st and redisplay it. Clear, decimal point, plus and the pay key call the fragment's
 * own methods, which also read and reset st. One listener instance serves all the buttons, so the
 * view id alone decides the action.
 */
package com.lorsaria.app.frag;

import android.view.View;

import com.lorsaria.mpos_individual.R;

class KeypadClickListener implements View.OnClickListener {
    final UsrFrag1 fragment;

    KeypadClickListener(UsrFrag1 frag) {
        fragment = frag;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.button7:
                // showInput may take the digit just appended back off st if it would make more
                // than two decimal places.
                fragment.st = fragment.st + "7";
                fragment.showInput(fragment.st);
                break;
            case R.id.button8:
                fragment.st = fragment.st + "8";
                fragment.showInput(fragment.st);
                break;
            case R.id.button9:
                fragment.st = fragment.st + "9";
                fragment.showInput(fragment.st);
                break;
            case R.id.buttonClear:
                fragment.clear();
                break;
            case R.id.button4:
                fragment.st = fragment.st + "4";
                fragment.showInput(fragment.st);
                break;
            case R.id.button5:
                fragment.st = fragment.st + "5";
                fragment.showInput(fragment.st);
                break;
            case R.id.button6:
                fragment.st = fragment.st + "6";
                fragment.showInput(fragment.st);
                break;
            case R.id.buttonDecimal:
                fragment.inputDecimal();
                break;
            case R.id.button1:
                fragment.st = fragment.st + "1";
                fragment.showInput(fragment.st);
                break;
            case R.id.button2:
                fragment.st = fragment.st + "2";
                fragment.showInput(fragment.st);
                break;
            case R.id.button3:
                fragment.st = fragment.st + "3";
                fragment.showInput(fragment.st);
                break;
            case R.id.buttonPlus:
                fragment.addOperator();
                break;
            case R.id.button0:
                // The time of the last zero press is recorded in sys_l before the digit is
                // appended.
                fragment.sys_l = System.currentTimeMillis();
                fragment.st = fragment.st + "0";
                fragment.showInput(fragment.st);
                break;
            case R.id.button00:
                // The double-zero key appends two characters at once; with one decimal place left,
                // showInput drops the last one, so st "1.2" becomes "1.20" while the display keeps
                // "1.2".
                fragment.st = fragment.st + "00";
                fragment.showInput(fragment.st);
                break;
            // buttonDivide is the fragment's button p, whose label decides whether pay() totals
            // the sum or starts the payment.
            case R.id.buttonDivide:
                fragment.pay();
                break;
            default:
                break;
        }
    }
}
