/*
 * Confirm button of the option dialog. It writes the chosen label into the target field and, for
 * the card-type field, shows or hides the credit-only rows.
 */
package com.lorsaria.app.activity.CardActivity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

class WheelConfirmListener implements DialogInterface.OnClickListener {
    final AddCardStepOne cardStep;
    final TextView targetView;

    WheelConfirmListener(AddCardStepOne cardStep, TextView targetView) {
        this.cardStep = cardStep;
        this.targetView = targetView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // selectedValue is set only when the wheel reports a selection, so confirming without
        // scrolling falls back to the first option, e.g. 借记卡 or 身份证.
        if (cardStep.selectedValue[0] == null) {
            cardStep.selectedValue[0] = cardStep.optionNames[0];
        }
        targetView.setText(cardStep.selectedValue[0]);
        // Reference equality tells which of the two dialogs this is; confirming the ID-type field
        // never changes row visibility.
        if (targetView == cardStep.cardTypeView) {
            if (targetView.getText().toString().equals("借记卡")) {
                cardStep.cardBackNoRow.setVisibility(View.GONE);
                cardStep.expiryDateRow.setVisibility(View.GONE);
            } else {
                cardStep.cardBackNoRow.setVisibility(View.VISIBLE);
                cardStep.expiryDateRow.setVisibility(View.VISIBLE);
            }
        }
    }
}
