/*
 * Runs when the logout confirmation from SettingMenuClickListener is answered: on yes it turns off
 * auto-login, finishes every stacked activity, disconnects the reader's Bluetooth link and opens
 * LoginActivity.
 */
package com.lorsaria.app.activity;

import android.content.Intent;

import com.lorsaria.app.callback.QposManager;
import com.lorsaria.app.view.MessageDialog;
import com.lorsaria.common.activity.ActivityStack;
import com.lorsaria.common.callback.BooleanCallback;
import com.lorsaria.common.utils.LogUtils;

class LogoutConfirmListener implements BooleanCallback {

    final SettingMenuClickListener parent;
    final MessageDialog dialog;

    LogoutConfirmListener(SettingMenuClickListener parent, MessageDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onResult(boolean bool) {
        if (bool) {
            parent.activity.prefs.edit();
            // commit writes the preference synchronously, so the read-back on the next line logs
            // the value just stored.
            parent.activity.prefs.edit().putBoolean("AUTO_LOGIN", false).commit();
            LogUtils.logInfo(parent.activity.prefs.getBoolean("AUTO_LOGIN", false) + "");

            ActivityStack.finishAll();
            parent.activity.posService = QposManager.getQposService();
            try {
                // A failing disconnect, for example with no reader attached, is swallowed so that
                // logout still reaches the login screen.
                parent.activity.posService.disconnectBT();
            } catch (Exception ignored) {

            }
            parent.activity.intent = new Intent(parent.activity, LoginActivity.class);
            parent.activity.startActivity(parent.activity.intent);
            dialog.cancel();
        }
    }
}
