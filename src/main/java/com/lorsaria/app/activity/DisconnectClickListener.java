/*
 * Asks on TestActivity whether to disconnect from the MPOS, wiring the dialog's two buttons to
 * DisconnectCancelListener and DisconnectOkListener, both of which get this listener so they can
 * reach the activity.
 */
package com.lorsaria.app.activity;

import android.app.AlertDialog;
import android.view.View;

class DisconnectClickListener implements View.OnClickListener {

    final TestActivity activity;

    DisconnectClickListener(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AlertDialog disconnectDialog = new AlertDialog.Builder(activity).create();
        disconnectDialog.setMessage("是否断开与MPOS的连接？");
        // 取消按钮
        disconnectDialog.setButton(AlertDialog.BUTTON2, "取消", new DisconnectCancelListener(this));
        // 确定按钮
        disconnectDialog.setButton(AlertDialog.BUTTON1, "确定", new DisconnectOkListener(this));
        disconnectDialog.show();
    }
}
