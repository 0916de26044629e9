/*
 * Callback interface with one method, onAction, that takes no arguments and returns nothing.
 */
package com.lorsaria.app.callback;

public interface OnActionListener {

    void onAction();

}
