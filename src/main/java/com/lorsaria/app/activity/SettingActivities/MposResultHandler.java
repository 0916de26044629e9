/*
 * Handles the D103 response for EditDevice. An empty map counts as a network failure and shows the
 * tips_net dialog. return_code 0000 stores mpos_id and shows a confirm dialog leading to
 * BluetoothConnectListener. Any other code shows return_msg in a dialog that only cancels itself.
 */
package com.lorsaria.app.activity.SettingActivities;

import com.lorsaria.app.view.MessageDialog;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.mpos_individual.R;

import java.util.Map;

class MposResultHandler implements ResultHandler {
    /**
     * device is package-visible so the dialog callbacks created here can reach the EditDevice
     * screen.
     */
    final EditDevice device;

    MposResultHandler(EditDevice device) {
        this.device = device;
    }

    @Override
    public void onResult(Map content) {
        if (content.size() != 0) {
            LogUtils.logError("D103下送:" + content.toString());
            // return_code is read straight from the map, so a non-empty response without that key
            // throws here.
            if (content.get("return_code").equals("0000")) {
                // addressCache must be set before the dialog is shown, because
                // BluetoothConnectListener passes it to setMposId.
                device.addressCache = content.get("mpos_id").toString();

                try {
                    MessageDialog confirmDialog = new MessageDialog(device, R.style.MyDialog, false, "请检查手机蓝牙和设备都打开后点击确定");
                    confirmDialog.setCallback(new BluetoothConnectListener(this));
                    confirmDialog.show();
                } catch (Exception e) {
                    // A failure while building or showing the dialog is reported only by this
                    // toast. addressCache keeps the value just stored.
                    ToastUtils.showToast("下载主密钥失败，请手动下载。");
                }
            } else {
                device.messageDialog = new MessageDialog(device, content.get("return_msg").toString());
                device.messageDialog.setCallback(new ErrorDialogCancelListener(this));
                device.messageDialog.show();
            }

        } else {
            device.messageDialog = new MessageDialog(device, device.getResources().getString(R.string.tips_net));
            device.messageDialog.setCallback(new NetErrorCancelListener(this));
            device.messageDialog.show();
        }
    }
}
