/*
 * Handles the HTTP outcome for a RequestTask: decrypts the response with CryptoUtils, parses it
 * into the task's result map and cancels the loading dialog; onError only closes the dialog. Each
 * body sits in a try block, so a failed decrypt or parse leaves result unchanged, and a null
 * dialog throws only after result is set.
 */
package com.lorsaria.common.request;

import com.lorsaria.common.activity.BaseApplication;
import com.lorsaria.common.callback.ResponseCallback;
import com.lorsaria.common.utils.CryptoUtils;
import com.lorsaria.common.utils.JsonUtils;

class RequestTaskCallback implements ResponseCallback {
    final RequestTask task;

    RequestTaskCallback(RequestTask task) {
        this.task = task;
    }

    @Override
    public void onError(Exception e) {
        try {
            if (task.context == null) {
                task.context = BaseApplication.getContext();
                if (task.dialog.isShowing() == true) {
                    task.dialog.cancel();
                }
            }
            if (task.dialog.isShowing() == true) {
                task.dialog.cancel();
            }

        }catch (Exception e1){

        }
    }

    @Override
    public void onFinish(String json) {

        try {
            String decryptJson = CryptoUtils
                    .decrypt(json);
            task.result = JsonUtils
                    .parseJsonMap(decryptJson);

            if (task.dialog.isShowing() == true) {
                task.dialog.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
