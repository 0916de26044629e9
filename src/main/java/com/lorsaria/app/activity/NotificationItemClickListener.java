/*
 * Opens the detail screen for a tapped notification. The row's item must be a Map holding mes_id,
 * header, time and desc, which are the keys NotificationListCallback puts in each entry.
 */
package com.lorsaria.app.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

class NotificationItemClickListener implements AdapterView.OnItemClickListener {
    final NotificationActivity activity;

    NotificationItemClickListener(NotificationActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Intent intent = new Intent(activity, NotificationDetailActivity.class);
        Map infoMap = ((Map) parent.getItemAtPosition(position));
        // toString is called on each value, so all four keys must be present and non-null. They
        // travel to the detail screen as string extras.
        intent.putExtra("mes_id", infoMap.get("mes_id").toString());
        intent.putExtra("header", infoMap.get("header").toString());
        intent.putExtra("time", infoMap.get("time").toString());
        intent.putExtra("desc", infoMap.get("desc").toString());
        activity.startActivity(intent);
    }
}
