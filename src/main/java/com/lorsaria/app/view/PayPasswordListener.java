/*
 * Receives PayPasswordView results: the six joined digits on confirm, or a cancel.
 */
package com.lorsaria.app.view;

/**
 * 公共交易密码键盘回调接口定义
 *
 */
public interface PayPasswordListener {

    void onComplete(String input);

    void onCancel();
}
