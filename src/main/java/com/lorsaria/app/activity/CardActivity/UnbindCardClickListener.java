/*
 * Sends request K106 to unbind the card shown in CardDetailActivity. It takes the session fields
 * from the user singleton and the card's consumer_card_id from the intent Bundle.
 */
package com.lorsaria.app.activity.CardActivity;

import android.view.View;

import com.lorsaria.common.request.RequestTask;

import java.util.HashMap;
import java.util.Map;

class UnbindCardClickListener implements View.OnClickListener {
    final CardDetailActivity activity;

    UnbindCardClickListener(CardDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Map params = new HashMap();
        params.put("req_code", "K106");
        params.put("s_token", activity.userSingleton.getS_token());
        params.put("device_uuid", activity.userSingleton.getIMEI());
        params.put("user_id", activity.userSingleton.getUserID());
        params.put("merchant_id", activity.userSingleton.getMerchantID());
        // The id comes from the list response, copied into the Bundle as a string by
        // CardItemClickListener. If the key is absent, toString throws before any request is sent.
        params.put("consumer_card_id",
                activity.cardInfo.get("consumer_card_id").toString());
        RequestTask task = new RequestTask(
                activity, "http://mobile.example:8844/mobi", params, activity.unbindCallback);
        // Each tap sends a new request, and nothing blocks repeated taps while one is still
        // pending.
        task.execute();
    }
}
