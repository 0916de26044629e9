/*
 * Long-pressing a device row in Settings asks whether to unbind that terminal; on confirm,
 * Settings.unbindTerminal is called with the row position.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.view.View;
import android.widget.AdapterView;

import com.lorsaria.app.view.MessageDialog;

class DeviceItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final Settings settings;

    DeviceItemLongClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        MessageDialog mDialog = new MessageDialog(this.settings, true, "是否注销此终端？");
        mDialog.setCallback(new LongPressCancelDeviceConfirmListener(this, position));

        mDialog.show();

        // Returning true consumes the long press, so no item click fires after it.
        return true;
    }
}
