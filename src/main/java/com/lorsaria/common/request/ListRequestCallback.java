/*
 * Receives the HTTP outcome for a ListRequestTask: on success it parses the response JSON into the
 * task's result map, and on every path it cancels the task's loading dialog if it is showing.
 * onError only logs, so the result keeps the empty map the task starts with.
 */
package com.lorsaria.common.request;

import com.lorsaria.common.activity.BaseApplication;
import com.lorsaria.common.callback.ResponseCallback;
import com.lorsaria.common.utils.JsonUtils;
import com.lorsaria.common.utils.LogUtils;

class ListRequestCallback implements ResponseCallback {
    final ListRequestTask task;

    ListRequestCallback(ListRequestTask task) {
        this.task = task;
    }

    @Override
    public void onError(Exception e) {
        if (task.context == null) {
            // A null task context is replaced with the application context, which onPostExecute
            // later uses for its dialogs.
            task.context = BaseApplication.getContext();
            if (task.dialog.isShowing() == true) {
                task.dialog.cancel();
            }
        }

        if (task.dialog.isShowing() == true) {
            task.dialog.cancel();
        }

        LogUtils.logInfo("onError=" + e.getMessage());
    }

    @Override
    public void onFinish(String json) {

        LogUtils.logInfo("onFinish=" + json);
        try {
            // If parsing throws, result keeps its prior value and the error is printed.
            task.result = JsonUtils
                    .parseJsonMap(json);

            if (task.dialog.isShowing() == true) {
                task.dialog.cancel();
            }
        } catch (Exception e) {
            if (task.dialog.isShowing() == true) {
                task.dialog.cancel();
            }
            e.printStackTrace();
        }

    }
}
