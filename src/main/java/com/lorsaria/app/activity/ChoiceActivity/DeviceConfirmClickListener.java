/*
 * Confirm handler on SelfBind. Exactly one ticked device must be in checkedList. Its name yields a
 * serial, which is put into the user singleton's parameter map as "seq" and stored as the device
 * name, before SelfApply opens with a slide transition.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.content.Intent;
import android.view.View;

import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.mpos_individual.R;

import java.util.Map;

class DeviceConfirmClickListener implements View.OnClickListener {
        final SelfBind activity;

        DeviceConfirmClickListener(SelfBind selfBind) {
            activity = selfBind;
        }

        @Override
        public void onClick(View v) {
            // Both zero and more than one ticked device are rejected. More than one shows the
            // choose-one tip, and none shows the choose tip.
            if (activity.checkedList.size() == 0 || activity.checkedList.size() != 1) {
                if (activity.checkedList.size() > 1) {
                    ToastUtils.showToast(activity.getResources().getString(R.string
                            .tips_choose_one));
                } else {
                    ToastUtils.showToast(activity.getResources().getString(R.string
                            .tips_choose));
                }
            } else {
                Map<String, String> params = activity.userSingleton.getParamMap();
                // The serial is the text after the first "MPOS" in the name. For example,
                // "MPOS12345" splits into "" and "12345", giving 12345.
                String[] temp = activity.checkedList.get(0).get("name").toString().split
                        ("MPOS");
                params.put("seq", temp[1]);
                activity.userSingleton.setDeviceName(temp[1]);
                // The changed map is written back, so the singleton holds the map that now
                // contains seq.
                activity.userSingleton.setParamMap(params);
                activity.intent = new Intent(activity, SelfApply.class);
                activity.startActivity(activity.intent);
                activity.overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }

        }
    }
