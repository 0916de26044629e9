/*
 * Message handler for ChooseBluActivity that turns message codes into POS device calls. Code 1001
 * connects to the activity's deviceIdentifier over Bluetooth. Codes 1002 and 1003 both download
 * the same fixed RSA public key to the device and then record posHelper's address in
 * connectedAddress. Messages with any other code are ignored.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.os.Handler;
import android.os.Message;

class ChooseBluHandler extends Handler {

    final ChooseBluActivity owner;

    ChooseBluHandler(ChooseBluActivity activity) {
        this.owner = activity;
    }

    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 1001:
                this.owner.posService.connectBluetoothDevice(true, 25, this.owner.deviceIdentifier);
                break;

            case 1002:
                this.owner.posService.downloadRsaPublicKey(
                        112,
                        "A000000333",
                        "01",
                        "D17FD8E655FEE23D60D22AB1391C9ACE25B7D564E8DE281FF29C21CD97EB60B93B48BE488310E837E9E60373EF9AC39AF8890F2A695D2A36C18A2C998A6CFB4DE4E502B5E3389B6C2373F0595AEDCFF824CF24B25031E18302F943F243B628074954883F0BB43B4A7B83A9DCE7B3438710639E9B5B111523A3B36E958DCD210D",
                        "010001",
                        60);
                // connectedAddress is taken from posHelper, not from deviceIdentifier.
                this.owner.connectedAddress = this.owner.posHelper.getMposAddress();
                break;

            // Identical to case 1002; any change to the key parameters has to be made in both
            // cases.
            case 1003:
                this.owner.posService.downloadRsaPublicKey(
                        112,
                        "A000000333",
                        "01",
                        "D17FD8E655FEE23D60D22AB1391C9ACE25B7D564E8DE281FF29C21CD97EB60B93B48BE488310E837E9E60373EF9AC39AF8890F2A695D2A36C18A2C998A6CFB4DE4E502B5E3389B6C2373F0595AEDCFF824CF24B25031E18302F943F243B628074954883F0BB43B4A7B83A9DCE7B3438710639E9B5B111523A3B36E958DCD210D",
                        "010001",
                        60);
                this.owner.connectedAddress = this.owner.posHelper.getMposAddress();
                break;
        }

    }
}
