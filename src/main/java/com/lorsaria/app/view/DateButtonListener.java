/*
 * Handles clicks on the two date buttons of a ManageView. It records in pickTarget which end of
 * the range is being picked. It highlights the clicked button in theme_green and returns the other
 * button to theme_input_text if that one was green. It then opens a new TaxisDateDialog whose
 * result goes to manageView.requestCallback.
 */
package com.lorsaria.app.view;

import android.view.View;

import com.lorsaria.mpos_individual.R;

class DateButtonListener implements View.OnClickListener {

    final ManageView manageView;

    DateButtonListener(ManageView manageView) {
        this.manageView = manageView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.date_min_btn:
                // The value 1 marks the start date; the result handler reads pickTarget to decide
                // which button and which date field to update.
                manageView.pickTarget = 1;
                manageView.minButton.setTextColor(manageView.getResources().getColor
                        (R.color.theme_green));
                // The highlight state is read back from the button's current text color, so only
                // one of the two buttons stays green at a time.
                if (manageView.maxButton.getCurrentTextColor() == (manageView.getResources
                                ().getColor
                                (R.color.theme_green))) {
                    manageView.maxButton.setTextColor(manageView.getResources().getColor
                                    (R.color
                                            .theme_input_text)
                    );
                }
                // A new dialog is built on every click and replaces the earlier reference in
                // manageView.dateDialog; the listener is attached before show is called.
                manageView.dateDialog = new TaxisDateDialog(manageView.getContext(), R.style.MyDialog);
                manageView.dateDialog.setListener(manageView.requestCallback);
                manageView.dateDialog.show();
                break;
            case R.id.date_max_btn:
                // The value 2 marks the end date.
                manageView.pickTarget = 2;
                manageView.maxButton.setTextColor(manageView.getResources().getColor
                                (R.color
                                        .theme_green)
                );
                if (manageView.minButton.getCurrentTextColor() == (manageView.getResources()
                                .getColor
                                        (R.color.theme_green))) {
                    manageView.minButton.setTextColor(manageView.getResources().getColor
                                    (R.color
                                            .theme_input_text
                                    )
                    );
                }
                manageView.dateDialog = new TaxisDateDialog(manageView.getContext(), R.style.MyDialog);
                manageView.dateDialog.setListener(manageView.requestCallback);
                manageView.dateDialog.show();
                break;
            default:
                break;
        }
    }
}
