/*
 * Receives the disconnect dialog's answer and, on confirmation, closes the Bluetooth link and
 * rebuilds UsrFrag1's panel.
 */
package com.lorsaria.app.frag;

import android.os.Bundle;

class DisconnectConfirmListener implements com.lorsaria.common.callback.BooleanCallback {
    final DisconnectClickListener clickListener;

    DisconnectConfirmListener(DisconnectClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onResult(boolean data) {
        if (data) {
            // isConnect must be false before onActivityCreated runs, so that the rebuild picks the
            // device-search layout instead of the keypad.
            clickListener.fragment.isConnect = false;
            clickListener.fragment.st = "";
            clickListener.fragment.pos.disconnectBT(clickListener.fragment.bluetoothAddress);
            Bundle savedInstanceState = new Bundle();
            clickListener.fragment.onActivityCreated(savedInstanceState);
        }
    }
}
