/*
 * Clear button on the signature pad. It wipes the drawn bitmap and resets finished, so saving is
 * refused until the pad is touched again.
 */
package com.lorsaria.app.activity;

import android.view.View;

class ClearSignatureClickListener implements View.OnClickListener {

    final ElectronicSignaturesActivity activity;

    ClearSignatureClickListener(ElectronicSignaturesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.signatureView.clear();
        activity.finished = false;
    }

}
