/*
 * Closes a message dialog once its callback reports a true result; a false result leaves the
 * dialog open. PageLoadScrollListener creates one of these for each "no more data" prompt, passing
 * in itself and the dialog it has just built.
 */
package com.lorsaria.app.view;

import com.lorsaria.common.callback.BooleanCallback;

/**
 * 取消对话框回调 (Cancel Dialog Callback)
 * 处理提示对话框的确认回调，确认后关闭对话框
 */
class CancelDialogCallback implements BooleanCallback {

    // 关联的滚动监听器
    final PageLoadScrollListener scrollListener;
    // 关联的对话框
    final MessageDialog dialog;

    /**
     * 构造函数
     * @param listener 滚动监听器
     * @param dialog 消息对话框
     */
    CancelDialogCallback(PageLoadScrollListener listener, MessageDialog dialog) {
        this.scrollListener = listener;
        this.dialog = dialog;
    }

    /**
     * 回调方法 (Callback method)
     * 确认时关闭对话框
     * @param val 回调值
     */
    @Override
    public void onResult(boolean val) {
        if (val) {
            // 确认后关闭对话框
            dialog.cancel();
        }
    }
}
