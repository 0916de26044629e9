/*
 * Opens SalesInfoCheck for a tapped salesperson row, reading the row from Settings.pendingSales.
 * It copies the name, ID number, mobile number, staff_id and ID-card image path as string extras
 * and waits for a result with request code 0.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lorsaria.common.utils.LogUtils;

import java.util.Map;

class SalesItemClickListener implements AdapterView.OnItemClickListener {
    final Settings settings;

    SalesItemClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.settings.intent = new Intent(this.settings, SalesInfoCheck.class);

        // position indexes pendingSales, so that list must be in the same order as the tapped
        // list's rows.
        LogUtils.logInfo(((Map) this.settings.pendingSales.get(position)).toString());
        // Every key must be present in the row, because each value goes through toString.
        Map salesInfo = (Map) this.settings.pendingSales.get(position);
        // 姓名
        this.settings.intent.putExtra("staff_name", salesInfo.get("staff_name").toString());
        // 身份证号
        this.settings.intent.putExtra("cert_no", salesInfo.get("cert_no").toString());
        // 手机号码
        this.settings.intent.putExtra("mobile_no", salesInfo.get("mobile_no").toString());
        // 业务员ID
        this.settings.intent.putExtra("staff_id", salesInfo.get("staff_id").toString());
        // 身份证图片路径
        this.settings.intent.putExtra("idcard_no_path", salesInfo.get("idcard_no_path").toString());
        this.settings.startActivityForResult(this.settings.intent, 0);
    }
}
