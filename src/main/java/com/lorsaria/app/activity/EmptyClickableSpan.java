/*
 * Clickable text span for the notification detail screen. It keeps the url it was built with, and
 * a click on it runs no action.
 */
package com.lorsaria.app.activity;

import android.text.style.ClickableSpan;
import android.view.View;

class EmptyClickableSpan extends ClickableSpan {
    final NotificationDetailActivity activity;
    private String url;

    EmptyClickableSpan(NotificationDetailActivity activity, String uri) {
        super();
        this.activity = activity;
        this.url = uri;
    }

    @Override
    public void onClick(View view) {
    }
}
