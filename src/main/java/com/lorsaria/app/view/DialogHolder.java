/*
 * Keeps one LoadDialog in a static field that any class can read or replace.
 */
package com.lorsaria.app.view;

/**
 * 对话框持有者
 * 静态持有一个加载对话框
 */
public class DialogHolder {
    public static LoadDialog loadDialog;
}
