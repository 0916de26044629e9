/*
 * Turns an ACL disconnect broadcast for the connected reader into a signal for the close paths;
 * every other broadcast only produces log lines.
 */
package com.landicorp.bluetooth.comm.api;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * It has no manager of its own, so it sees only the static connectedDevice and closing2, never instance state. It
 * matches devices by address, ignoring case. The filter the open methods register carries only
 * ACL_DISCONNECTED; any other action keeps native_state at 1. The connected reader's ACL
 * disconnect opens aclDisconnectSignal, which the close paths wait for.
 */
class AclDisconnectReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent
                .getAction();
        // Starting at 1 means an action that is neither connect nor disconnect can never open
        // aclDisconnectSignal.
        int native_state = 1;
        // Stays null for any other action, which is then logged as the text null.
        String msg = null;
        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            // ACL_CONNECTED
            native_state = 1;
            msg = "BluetoothCommManager BluetoothDevice.ACTION_ACL_CONNECTED";
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            // ACL_DISCONNECTED
            native_state = 0;
            msg = "BluetoothCommManager BluetoothDevice.ACTION_ACL_DISCONNECTED";
        }


        final BluetoothDevice remoteDevice = intent
                .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

        if (remoteDevice != null) {
            String remoteAddress = remoteDevice.getAddress();
            Logger.e("BluetoothCommManager", "remoteAddress:=" + remoteAddress);
            // Checked first so that getAddress is never called on a null device; with no connected
            // device, every broadcast is ignored.
            if (BluetoothCommManager.connectedDevice != null) {
                if (BluetoothCommManager.connectedDevice.getAddress().equalsIgnoreCase(remoteAddress)) {

                    Logger.e("BluetoothCommManager", "" + msg);
                    Logger.e("BluetoothCommManager", "BluetoothCommManager closing2 = " + BluetoothCommManager.closing2);
                    // The signal opens whether or not closing2 is set, so a close in progress
                    // still sees the disconnect.
                    if (native_state == 0) {
                        BluetoothCommManager.aclDisconnectSignal.open();
                    }

                    // When closing2 is false, a disconnect is only logged here; no state changes
                    // and no callback runs.
                    if (!BluetoothCommManager.closing2) {
                        if (native_state == 0) {
                            Logger.e("BluetoothCommManager", "bluetooth disconnect");
                        }

                    }
                } else {
                    Logger.d("BluetoothCommManager", "ignore--not same remoteaddress");
                }
            } else {
                Logger.d("BluetoothCommManager",
                        "ignore--mConnectedDevice=null");
            }
        } else {
            Logger.d("BluetoothCommManager", "ignore--remoteDevice=null");
        }
    }
}
