/*
 * Handles the staff list result for DemoUserActivity. When return_code is "0000", it parses
 * "datalist" and keeps only entries whose staff_status is "1". It then stores the kept list as the
 * activity's salesList and in UserSingleton, and calls syncNames to refresh the names.
 */
package com.lorsaria.app.demoActivity;

import com.alibaba.fastjson.JSON;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class StaffListListener implements ResultHandler {

    final DemoUserActivity activity;

    StaffListListener(DemoUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Map paramMap) {
        // An empty result map is ignored and leaves every list unchanged.
        if (paramMap.size() == 0) {
            return;
        }
        if (paramMap.get("return_code").toString().equals("0000")) {

            activity.rawStaffList = JSON.parseArray(paramMap.get("datalist").toString());

            activity.staffList = new ArrayList();

            if (activity.rawStaffList.size() != 0) {
                for (int staffCount = 0; staffCount < activity.rawStaffList.size(); staffCount++) {

                    Map staffMap = new HashMap();
                    Map rawStaffMap = JsonUtils.parseJsonMap(activity.rawStaffList.get(staffCount).toString());

                    // For example, raw entries with statuses "1", "0" and "1" give a staffList of
                    // two maps.
                    if ((!rawStaffMap.get("staff_status").toString().isEmpty()) & (rawStaffMap.get("staff_status").equals("1"))) {
                        staffMap.put("staff_name", rawStaffMap.get("staff_name"));
                        staffMap.put("mobile_no", rawStaffMap.get("mobile_no"));
                        staffMap.put("staff_id", rawStaffMap.get("staff_id"));
                        staffMap.put("idcard_no_path", rawStaffMap.get("idcard_no_path"));
                        // "sales_status" always starts as an empty string; the other four values
                        // are copied from the raw entry.
                        staffMap.put("sales_status", "");

                        activity.staffList.add(staffMap);
                    }
                }
            }

            // salesList is the same list object as staffList, not a copy, and UserSingleton
            // receives that same reference.
            activity.salesList = activity.staffList;

            activity.userSingleton.setSalesList(activity.salesList);

            activity.syncNames();
        }
    }
}
