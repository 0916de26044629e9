/*
 * Focus handler on the boss phone field that looks up a merchant by the typed mobile number. It
 * puts mobile_no and req_code B104 into the map from userSingleton.getParamMap, then sends a
 * RequestTask whose reply goes to merchantCallback.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.view.View;

import com.lorsaria.common.request.RequestTask;

import java.util.Map;

class MobileFocusListener implements View.OnFocusChangeListener {
    final AddBusiness addBusiness;

    MobileFocusListener(AddBusiness addBusiness) {
        this.addBusiness = addBusiness;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Map map = this.addBusiness.userSingleton.getParamMap();
        // This runs on both gaining and losing focus; an empty field sends nothing.
        if (this.addBusiness.bossPhoneEdit.getText().toString().isEmpty()) {
            return;
        }
        map.put("mobile_no", this.addBusiness.bossPhoneEdit.getText().toString());
        map.put("req_code", "B104");
        new RequestTask(this.addBusiness, "http://mobile.example:8844/mobi", map, this.addBusiness.merchantCallback).execute();
    }
}
