/*
 * Connect button handler for ChooseBluetoothActivity. It shows the shared loading dialog first,
 * then requires exactly one entry in checkedList. That entry's map supplies the address, names, id
 * and serial number copied into posManager before posService.connectBluetoothDevice is called. The
 * entry's mpos_status picks the path: "1" and "4" start a connection with different operation
 * codes, and "3" only warns. Every path that does not start a connection cancels the dialog
 * itself.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.view.View;

import com.lorsaria.app.view.DialogHolder;
import com.lorsaria.app.view.LoadDialog;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.mpos_individual.R;

import java.util.Map;

class ChooseBluConnectListener implements View.OnClickListener {

    final ChooseBluetoothActivity owner;

    ChooseBluConnectListener(ChooseBluetoothActivity activity) {
        this.owner = activity;
    }

    public void onClick(View view) {
        // The dialog is stored in the static DialogHolder.loadDialog, replacing any earlier one,
        // so the same instance is reachable outside this listener.
        DialogHolder.loadDialog = new LoadDialog(this.owner, R.style.MyDialog);
        DialogHolder.loadDialog.show();
        if(this.owner.checkedList.size() != 0 && this.owner.checkedList.size() == 1) {
            LogUtils.logInfo(this.owner.checkedList.toString());
            LogUtils.logDebug("++++++++++++++++++++++++++" + ((Map)this.owner.checkedList.get(0)).get("mpos_status") + "++++++++++++++++++++++++++++");
            String address = ((Map)this.owner.checkedList.get(0)).get("pos_address").toString();
            this.owner.posManager.setTransType(this.owner.TradeType);
            // mpos_status is compared with equals on the raw map value, so it must be stored as a
            // String for these branches to match.
            if(((Map)this.owner.checkedList.get(0)).get("mpos_status").equals("1")) {
                this.owner.posManager.setOperation("1");
                this.owner.posManager.setMposBluName(((Map)this.owner.checkedList.get(0)).get("pos_name").toString());
                this.owner.posManager.setMposAddress(address);
                this.owner.posManager.setMposId(((Map)this.owner.checkedList.get(0)).get("mpos_id").toString());
                this.owner.posManager.setMposName(((Map)this.owner.checkedList.get(0)).get("mpos_name").toString());
                this.owner.posManager.setSerialNo(((Map)this.owner.checkedList.get(0)).get("serial_no").toString());
                LogUtils.logDebug("进入连接MPOS，连接指令：地址为：" + address);
                this.owner.posService.connectBluetoothDevice(true, 25, address);
            } else if(((Map)this.owner.checkedList.get(0)).get("mpos_status").equals("4")) {
                this.owner.posManager.setOperation("5");
                this.owner.posManager.setMposName(((Map)this.owner.checkedList.get(0)).get("mpos_name").toString());
                this.owner.posManager.setMposAddress(address);
                this.owner.posManager.setSerialNo(((Map)this.owner.checkedList.get(0)).get("serial_no").toString());
                this.owner.posManager.setMposId(((Map)this.owner.checkedList.get(0)).get("mpos_id").toString());
                // Unlike the "1" path, this path also calls setFinishOnSuccess(false) and does not
                // set the Bluetooth name.
                this.owner.posManager.setFinishOnSuccess(false);
                LogUtils.logDebug("新增终端,进入连接MPOS，连接指令：地址为：" + address);
                this.owner.posService.connectBluetoothDevice(true, 25, address);
            } else if(((Map)this.owner.checkedList.get(0)).get("mpos_status").equals("3")) {
                ToastUtils.showToast("未绑定主密钥，请进入终端管理页面手动下载。");
                if(DialogHolder.loadDialog.isShowing()) {
                    DialogHolder.loadDialog.cancel();
                }
            }

            // Runs for any single selection, whether or not a connection was started.
            this.owner.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } else if(this.owner.checkedList.size() > 1) {
            ToastUtils.showToast(this.owner.getResources().getString(R.string.tips_choose_one));
            if(DialogHolder.loadDialog.isShowing()) {
                DialogHolder.loadDialog.cancel();
            }
        } else {
            ToastUtils.showToast(this.owner.getResources().getString(R.string.tips_choose));
            if(DialogHolder.loadDialog.isShowing()) {
                DialogHolder.loadDialog.cancel();
            }
        }

    }
}
