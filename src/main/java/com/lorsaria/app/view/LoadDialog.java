/*
 * A modal loading dialog with a progress bar and optional message text. The window is centred at
 * construction. setMessage only stores the text and onCreate copies it into the view, so a message
 * set after the dialog is first created is never displayed.
 */
package com.lorsaria.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorsaria.mpos_individual.R;

/**
 * 加载对话框 (Load Dialog)
 * 用于显示加载状态的模态对话框，包含进度条和消息文本
 */
public class LoadDialog extends Dialog {

    private Context context;
    private ProgressBar progressBar;  // 进度条组件
    private TextView messageView;    // 消息显示组件
    /**
     * Starts empty, so a dialog shown without setMessage keeps whatever text the layout gives the
     * message view.
     */
    private String message = "";     // 要显示的消息文本

    /**
     * 构造函数
     * @param context 应用上下文
     * @param theme 对话框主题资源 ID
     */
    public LoadDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;  // 居中显示对话框
        window.setAttributes(params);
    }

    /**
     * 设置要显示的消息文本 (Set message text to display)
     * @param message 要显示的消息
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * 创建对话框时调用 (Called when the dialog is created)
     * @param savedInstanceState 保存的实例状态
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_load_dailog); // 设置对话框布局
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        messageView = (TextView) findViewById(R.id.dialog_message);

        // TextUtils.isEmpty treats both null and "" as empty, so neither one overwrites the view's
        // text.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
        progressBar.setProgress(50);
    }
}
