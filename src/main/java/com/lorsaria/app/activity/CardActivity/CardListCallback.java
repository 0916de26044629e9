/*
 * Applies the K104 card-list response to CardListActivity. On return code 0000 it parses the
 * adlist JSON array, installs a new adapter and item listener, and shows the empty view only when
 * the array has no entries. Any other code leaves the screen unchanged and shows no message.
 */
package com.lorsaria.app.activity.CardActivity;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.lorsaria.app.adapter.CardListAdapter;
import com.lorsaria.common.request.ResultHandler;

import java.util.Map;

class CardListCallback implements ResultHandler {
    final CardListActivity activity;

    CardListCallback(CardListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Map map) {
        if (map.get("return_code").toString().equals("0000")) {
            activity.cardList = JSON.parseArray(map.get("adlist").toString());
            activity.cardListView.setAdapter(new CardListAdapter(activity, activity.cardList));
            if (activity.cardList.size() == 0)
                activity.emptyView.setVisibility(View.VISIBLE);
            else
                activity.emptyView.setVisibility(View.GONE);
            // The listener is given this callback rather than the activity, and reaches the list
            // through callback.activity.
            activity.cardListView.setOnItemClickListener(new CardItemClickListener(this));
        }
    }
}
