/*
 * Opens the detail screen for a tapped card, copying that card's map into a Bundle in which every
 * value is a string.
 */
package com.lorsaria.app.activity.CardActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;
import java.util.Set;

class CardItemClickListener implements AdapterView.OnItemClickListener {
    final CardListCallback callback;

    CardItemClickListener(CardListCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(callback.activity, CardDetailActivity.class);
        // The position indexes cardList, the same list given to the adapter in CardListCallback,
        // so the tapped row and the map always match.
        Map map = (Map) callback.activity.cardList.get(position);
        Bundle bundle = new Bundle();
        //转换所有参数
        for (String key : (Set<String>) map.keySet()) {
            if (map.get(key) instanceof Integer) {
                bundle.putString(key, String.valueOf(map.get(key)));
            } else {
                bundle.putString(key, map.get(key).toString());
            }
        }
        intent.putExtra("map", bundle);
        // Started for a result, so an unbind that returns 100 reloads the list.
        callback.activity.startActivityForResult(intent, 0);
    }
}
