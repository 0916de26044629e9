/*
 * Cancel button of the disconnect dialog built by DisconnectClickListener; it only shows a short
 * toast saying the cancel button was pressed and leaves the connection as it is.
 */
package com.lorsaria.app.activity;

import android.content.DialogInterface;
import android.widget.Toast;

class DisconnectCancelListener implements DialogInterface.OnClickListener {

    final DisconnectClickListener parent;

    DisconnectCancelListener(DisconnectClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Toast.makeText(parent.activity, "您点击了取消按钮", Toast.LENGTH_SHORT).show();
    }
}
