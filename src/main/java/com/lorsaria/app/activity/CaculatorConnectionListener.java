package com.lorsaria.app.activity;

import com.lorsaria.app.callback.OnActionListener;

/**
 * When the device connection action fires, it goes on from the calculator screen to payment.
 */
class CaculatorConnectionListener implements OnActionListener {
    final CaculatorActivity activity;

    CaculatorConnectionListener(CaculatorActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onAction() {
        this.activity.goToPayment();
    }
}
