/*
 * Main-thread handler that, on any message, stops UsrFrag1's wave animation and makes its search
 * button clickable again.
 */
package com.lorsaria.app.frag;

import android.os.Handler;
import android.os.Message;

class CalcHandler extends Handler {
    final UsrFrag1 fragment;

    CalcHandler(UsrFrag1 frag) {
        fragment = frag;
    }

    @Override
    public void handleMessage(Message msg) {
        fragment.marqueeView.stopWave();
        fragment.search.setClickable(true);
    }
}
