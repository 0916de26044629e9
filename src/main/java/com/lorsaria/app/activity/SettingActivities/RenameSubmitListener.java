/*
 * Submits the edited device names from EditDevice. A click shows the loading dialog, disables the
 * button and schedules ReenableButtonTask for 10 s later. It then checks that every row has text
 * and joins the names, and the serials taken from each device's name, into comma lists. These go
 * out in a D102 request whose reply reaches fetchListener. On the empty-name path the button stays
 * disabled until the timer fires.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsaria.app.view.DialogHolder;
import com.lorsaria.app.view.LoadDialog;
import com.lorsaria.common.request.RequestTask;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.mpos_individual.R;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

class RenameSubmitListener implements View.OnClickListener {
    RenameSubmitListener(EditDevice activity, Button nextButton, ListView deviceList) {
        this.activity = activity;
        this.button = nextButton;
        this.listView = deviceList;
    }

    @Override
    public void onClick(View view) {
        DialogHolder.loadDialog = new LoadDialog(activity, R.style.MyDialog);
        DialogHolder.loadDialog.show();
        button.setEnabled(false);
        final Timer timer = new Timer();
        TimerTask task = new ReenableButtonTask(this);
        timer.schedule(task, 10000);
        boolean hasName = false;
        for (int i = 0; i < activity.devices.size(); i++) {
            // Rows are read with getChildAt(i), which covers only laid-out children, so every
            // device row must be on screen. hasName ends true only if all rows are non-empty; with
            // no devices it stays false.
            EditText deviceNameText = (EditText) listView.getChildAt(i).findViewById(R.id.device_rename);
            if ("".equals(deviceNameText.getText().toString()) || deviceNameText.getText().toString().isEmpty()) {
                hasName = false;
                break;
            }
            hasName = true;
        }
        if (hasName) {
            String newName = "", seqNo = "";
            for (int i = 0; i < activity.devices.size(); i++) {
                String displayName = ((TextView) listView.getChildAt(i).findViewById(R.id.device_rename)).getText().toString();
                String oldSeq = ((Map) activity.devices.get(i)).get("name").toString();
                // The serial is the text after "MPOS" in the device name: "MPOSA1".split("MPOS")
                // gives ["", "A1"], so seq[1] is "A1". A name without that prefix has no index 1.
                String[] seq = oldSeq.split("MPOS");
                // Example: names Shop and Back for MPOSA1 and MPOSB2 give mpos_name "Shop,Back"
                // and serial_no and seq "A1,B2".
                if (i != 0) {
                    newName += "," + displayName;
                    seqNo += "," + seq[1];
                } else {
                    newName = displayName;
                    seqNo = seq[1];
                }
            }
            LogUtils.logInfo(newName);
            LogUtils.logInfo(seqNo);
            activity.paramMap.put("mpos_name", newName);
            activity.paramMap.put("serial_no", seqNo);
            activity.paramMap.put("seq", seqNo);
            activity.paramMap.put("device_mac", "00");
            activity.paramMap.put("req_code", "D102");
            new RequestTask(activity, "http://mpos.example:8844/mobi", activity.paramMap, activity.fetchListener).execute();
        } else {
            DialogHolder.loadDialog.dismiss();
            ToastUtils.showToast("设备名称不能为空");
        }
    }

	final ListView listView;
	final EditDevice activity;
	final Button button;
}
