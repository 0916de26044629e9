/*
 * Callback taking a row's view, its data and an event name, returning a boolean.
 */
package com.lorsaria.app.adapter;

import android.view.View;

public interface ItemActionCallback {
    /**
     * item view 的事件处理
     */
    boolean onItemAction(View v, Object data, String event);
}
