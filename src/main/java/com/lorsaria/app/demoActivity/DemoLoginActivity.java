/*
 * Demo login form that finds the account, password and forgot-password views and underlines the
 * forgot-password text. Only the login button gets a listener. Pressing it starts DemoUserActivity
 * through DemoLoginClickListener, with no check of the entered values.
 */
package com.lorsaria.app.demoActivity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.lorsaria.common.activity.BaseActivity;
import com.lorsaria.mpos_individual.R;

public class DemoLoginActivity extends BaseActivity {

    private TextView accountText;
    private TextView passwordText;
    private TextView forgetPasswordText;

    private Button loginButton;
    private Button signupButton;
    /**
     * Package-visible so that DemoLoginClickListener can store the intent it builds here.
     */
    Intent intent;


    private void initViews() {
        accountText = (TextView) findViewById(R.id.account_tx);
        passwordText = (TextView) findViewById(R.id.passwd_tx);
        forgetPasswordText = (TextView) findViewById(R.id.forget_pw);

        loginButton = (Button) findViewById(R.id.login_btn);
        signupButton = (Button) findViewById(R.id.signup_btn);


        // Paint.setFlags replaces the paint's whole flag set, so the underline flag is the only
        // one left on this text.
        forgetPasswordText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        loginButton.setOnClickListener(new DemoLoginClickListener(this));

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.demo_login);

        overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);

        // initViews must run after setContentView, because findViewById searches the layout set
        // just above.
        initViews();
    }
}
