/*
 * Shows a view supplied by the caller in a dialog sized to the screen. The activity and view are
 * stored at construction. onCreate then sets the content, applies the outside-touch flag, and
 * stretches the window to the display's full width and to its height less 60 pixels.
 */
package com.lorsaria.app.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.lorsaria.mpos_individual.R;

/**
 * 全屏对话框类
 * 用于显示占满屏幕的对话框，继承自基础 Dialog 类
 */
public class FullScreenDialog extends Dialog {
    private View contentView;  // 对话框内容视图
    Activity activity;  // 关联的父 Activity
    // 点击外部是否可关闭
    private boolean canceledOnTouchOutside = true;

    /**
     * 构造方法
     * @param activity 父 Activity
     * @param contentView 对话框内容视图
     */
    public FullScreenDialog(Activity activity, View contentView) {
        super(activity, R.style.MyDialog1);
        this.activity = activity;
        this.contentView = contentView;
    }

    /**
     * 对话框创建时调用
     * @param savedInstanceState 保存的实例状态
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(contentView);
        // Nothing else assigns this flag, so it is always true here and a touch outside closes the
        // dialog.
        setCanceledOnTouchOutside(canceledOnTouchOutside); // 设置对话框外部点击是否可关闭

        // 获取当前手机屏幕的分辨率
        DisplayMetrics dm = new DisplayMetrics();
        // The activity's display metrics give the size in pixels. For example, a 1080x1920 display
        // yields a 1080x1860 dialog window.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;  // 获取屏幕宽度
        int height = dm.heightPixels; // 获取屏幕高度

        // 利用 getAttributes() 获取当前对话框的参数
        android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = width;   // 设置对话框的宽度等于当前手机屏幕的宽度
        lp.height = height - 60; // 设置对话框的高度等于当前手机屏幕的高度减去 60 像素
        // 设置生效
        getWindow().setAttributes(lp);
    }
}
