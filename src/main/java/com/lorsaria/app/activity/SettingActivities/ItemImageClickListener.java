/*
 * Item click handler that opens ImageShowActivity for the clicked sales entry. It passes that
 * entry's idcard_no_path value as the "path" extra.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lorsaria.app.activity.ImageShowActivity;
import com.lorsaria.common.utils.LogUtils;

import java.util.Map;

class ItemImageClickListener implements AdapterView.OnItemClickListener {
    private final Settings owner;

    ItemImageClickListener(Settings owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
        // The intent is stored in the shared Settings.intent field, which other Settings listeners
        // also assign.
        owner.intent = new Intent(owner, ImageShowActivity.class);
        LogUtils.logInfo(owner.salesList.get(position).toString());
        // Each salesList entry is read as a Map. If the idcard_no_path key is missing, get returns
        // null and the toString call below throws.
        Map individual = (Map) owner.salesList.get(position);
        owner.intent.putExtra("path", individual.get("idcard_no_path").toString());
        owner.startActivity(owner.intent);
    }
}
