/*
 * A password prompt that checks the typed login password and reports the outcome through a
 * BooleanCallback. onCreate loads the layout, opens the preferences file named by
 * UserParams.getKEY() in private mode, and wires the confirm and cancel listeners. Those listeners
 * read passwordInput, prefs and callback directly from this object. Both listeners call the
 * callback unconditionally, so setCallback must come first.
 */
package com.lorsaria.app.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsaria.common.callback.BooleanCallback;
import com.lorsaria.common.utils.UserParams;
import com.lorsaria.mpos_individual.R;

public class PasswordDialog extends Dialog {

    /**
     * Package-visible so the button listeners can report the result; it stays null until
     * setCallback is called.
     */
    BooleanCallback callback = null;

    private Button cancelButton;
    private Button confirmButton;
    private Context context;
    private TextView titleView;

    EditText passwordInput;
    SharedPreferences prefs;

    public PasswordDialog(Context context, int style) {
        super(context, style);
        this.context = context;
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    /**
     * @方法名 initViews
     * @功能描述 初始化View
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("请输入登录密码");
        passwordInput = (EditText) findViewById(R.id.password_ed);
        confirmButton = (Button) findViewById(R.id.confirm_btn);
        cancelButton = (Button) findViewById(R.id.cancel_btn);

        confirmButton.setOnClickListener(new PasswordConfirmListener(this));

        cancelButton.setOnClickListener(new PasswordCancelListener(this));
    }

    public void setCallback(BooleanCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_forget_dailog);
        // Opened before initViews attaches the listeners, so prefs is already set when confirm can
        // be tapped.
        prefs = getContext().getSharedPreferences(UserParams.getKEY(), Context.MODE_PRIVATE);
        initViews();
    }

}
