/*
 * Confirm button listener of the disconnect dialog built by DisconnectClickListener, holding that
 * listener as its parent.
 */
package com.lorsaria.app.activity;

import android.content.DialogInterface;

class DisconnectOkListener implements DialogInterface.OnClickListener {

    final DisconnectClickListener parent;

    DisconnectOkListener(DisconnectClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
