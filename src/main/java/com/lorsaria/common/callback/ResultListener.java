/*
 * Listener receiving a title, hint, message and toggle through separate calls.
 */
package com.lorsaria.common.callback;

public interface ResultListener {
    void onTitle(String title);
    void onHint(String hint);
    void onMessage(String message);
    void onToggle(boolean toggle);
}
