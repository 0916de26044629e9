/*
 * Centered dialog with a message, an optional title, a confirm button and an optional cancel
 * button. The constructors only store values and center the window. onCreate inflates
 * view_sample_dailog, and initViews binds the stored text and attaches ConfirmClickListener. When
 * show is true it also attaches CancelClickListener, and both listeners report the choice through
 * callback and then cancel the dialog.
 */
package com.lorsaria.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lorsaria.common.callback.BooleanCallback;
import com.lorsaria.mpos_individual.R;

public class MessageDialog extends Dialog {

    /**
     * Package-private so the two click listeners can read it; when it is null, a click only closes
     * the dialog.
     */
    BooleanCallback callback = null;
    private TextView titleView;
    private TextView messageView;
    private Button confirmButton, cancelButton;
    private View dividerView;
    /**
     * When true, the cancel button and its divider are made visible and wired; when false, they
     * are left as the layout defines them.
     */
    private boolean show;
    /**
     * An empty title hides the title view; the title must not be null, because initViews calls
     * title.equals.
     */
    private String title = "";
    private String message;
    private String confirmText = "确定";
    private String cancelText = "取消";
    private Context context;

    /**
     * Uses the given theme; every other constructor uses R.style.MyDialog.
     */
    public MessageDialog(Context context, int theme, boolean isShow, String message) {
        super(context, theme);
        this.context = context;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        this.message = message;
        this.show = isShow;
        title = "";
    }

    /**
     * Shows no cancel button and no title.
     */
    public MessageDialog(Context context, String message) {
        super(context, R.style.MyDialog);
        this.context = context;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        this.message = message;
        show = false;
        title = "";
    }

    public MessageDialog(Context context, boolean isShow, String message) {
        super(context, R.style.MyDialog);
        this.context = context;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        this.message = message;
        this.show = isShow;
        title = "";
    }

    public MessageDialog(Context context, boolean isShow, String message, String title) {
        super(context, R.style.MyDialog);
        this.context = context;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        this.message = message;
        this.show = isShow;
        this.title = title;
    }

    /**
     * Shows a title but no cancel button.
     */
    public MessageDialog(Context context, String message, String title) {
        super(context, R.style.MyDialog);
        this.context = context;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        this.title = title;
        this.message = message;
        show = false;
    }

    /**
     * The two captions replace the default OK and Cancel button texts.
     */
    public MessageDialog(Context context, boolean isShow, String message, String confirm,
                         String cancel) {
        super(context, R.style.MyDialog);
        this.context = context;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        this.message = message;
        this.show = isShow;
        title = "";
        confirmText = confirm;
        cancelText = cancel;
    }

    /**
     * 初始化界面控件
     */
    private void initViews() {
        // Must run after setContentView in onCreate, because every view is looked up in the
        // inflated layout.
        messageView = (TextView) findViewById(R.id.message);
        confirmButton = (Button) findViewById(R.id.confirm_btn);
        messageView.setText(message);
        confirmButton.setText(confirmText);
        if (!title.equals("")) {
            titleView = (TextView) findViewById(R.id.title);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleView = (TextView) findViewById(R.id.title);
            titleView.setVisibility(View.GONE);
        }
        if (show) {
            cancelButton = (Button) findViewById(R.id.cancel_btn);
            dividerView = findViewById(R.id.view);
            cancelButton.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new CancelClickListener(this));
            cancelButton.setText(cancelText);
        }
        // The confirm button is wired whatever the value of show.
        confirmButton.setOnClickListener(new ConfirmClickListener(this));
    }

    /**
     * Must be set before the user clicks a button, or that click will not reach the caller.
     */
    public void setCallback(BooleanCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_sample_dailog);
        initViews();
    }
}
