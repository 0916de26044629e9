/*
 * Handles the server reply for SalesInfoCheck. Every non-empty reply shows return_msg in a dialog:
 * code 0000 gets ResponseDismissListener, and any other code gets ResponseErrorDismissListener. An
 * empty map shows tips_net with NetErrorDismissListener.
 */
package com.lorsaria.app.activity.SettingActivities;

import com.lorsaria.app.view.MessageDialog;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.mpos_individual.R;

import java.util.Map;

class ResponseCallback implements ResultHandler {
    /**
     * owner is package-visible so the three dismiss listeners can reach owner.messageDialog.
     */
    final SalesInfoCheck owner;

    ResponseCallback(SalesInfoCheck owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Map result) {
        // The whole reply is logged before the empty check, so an empty map is logged too.
        LogUtils.logInfo(result.toString());
        if (result.size() != 0) {
            if (result.get("return_code").toString().equals("0000")) {
                // Each branch replaces owner.messageDialog before setting the callback, because
                // the listeners cancel whichever dialog that field holds when they fire.
                owner.messageDialog = new MessageDialog(owner,result.get("return_msg").toString());
                owner.messageDialog.setCallback(new ResponseDismissListener(this));
                owner.messageDialog.show();
            } else {
                owner.messageDialog = new MessageDialog(owner,result.get("return_msg").toString());
                owner.messageDialog.setCallback(new ResponseErrorDismissListener(this));
                owner.messageDialog.show();
            }
        } else {
            owner.messageDialog = new MessageDialog(owner,owner.getResources().getString(R.string.tips_net));
            owner.messageDialog.setCallback(new NetErrorDismissListener(this));
            owner.messageDialog.show();
        }
    }
}
