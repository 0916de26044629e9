/*
 * Shows the settings menu, choosing its layout and buttons from the account type stored in
 * UserSingleton. Type 2 gets the sale layout with buttons 3 to 6, exit and an unbind button. Types
 * 1 and 3, and a missing type (which is treated as 3), get the full layout with buttons 1 to 7, 16
 * and exit. One SettingMenuClickListener serves all menu buttons, and server replies go to
 * SettingResponseHandler. onCreate must set the layout before initButtons looks up any view.
 */
package com.lorsaria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dspread.xpos.QPOSService;
import com.lorsaria.app.Singleton.UserSingleton;
import com.lorsaria.app.view.MessageDialog;
import com.lorsaria.common.activity.BaseActivity;
import com.lorsaria.common.activity.BaseApplication;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.UserParams;
import com.lorsaria.mpos_individual.R;

import java.util.Map;

public class SettingActivity extends BaseActivity {

    private Button firstButton;
    private Button sixteenthButton;
    private Button thirdButton;
    private Button fourthButton;
    private Button fifthButton;
    private Button sixthButton;
    private Button seventhButton;
    private Button exitButton;

    UserSingleton userSingleton = UserSingleton.INSTANCE;
    private String accountType = null;

    /**
     * Captured once when the activity is constructed, holding whatever map getParamMap returned at
     * that moment.
     */
    Map paramMap = userSingleton.getParamMap();

    SharedPreferences prefs;

    QPOSService posService;
    Intent intent;
    MessageDialog messageDialog;

    /**
     * Built with this activity so the handler can reach its fields when a response arrives.
     */
    ResultHandler resultListener = new SettingResponseHandler(this);

    View.OnClickListener clickListener = new SettingMenuClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        accountType = userSingleton.getAccountType();

        if(accountType != null ){

            // An account type other than 1, 2 or 3 sets no layout here.
            if(accountType.equals("2")) {
                setContentLayout(R.layout.activity_sale_setting);
            }else if(accountType.equals("1") || accountType.equals("3")) {
                setContentLayout(R.layout.activity_setting);
            }
        }else{
            // Storing 3 makes initButtons take the full-menu branch.
            accountType = "3";
            setContentLayout(R.layout.activity_setting);
        }

        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

        initButtons();

        // Opens the app-private preferences file named by UserParams.getKEY(), after the buttons
        // are bound.
        prefs = this.getBaseContext().getSharedPreferences(UserParams.getKEY(), Context.MODE_PRIVATE);

    }

    @Override
    public void onBackPressed() {
        // Delegates closing to BaseApplication, which also receives the fragment manager.
        BaseApplication.finishActivity(this, getSupportFragmentManager());
    }

    private void initButtons(){

        ((TextView)findViewById(R.id.title)).setText("设置");

        // Full menu: every button, including btn2 which has no field, shares clickListener.
        if(accountType.equals("3") || accountType.equals("1")) {
            firstButton = (Button) findViewById(R.id.btn1);
            thirdButton = (Button) findViewById(R.id.btn3);
            fourthButton = (Button) findViewById(R.id.btn4);
            fifthButton = (Button) findViewById(R.id.btn5);
            sixthButton = (Button) findViewById(R.id.btn6);
            seventhButton = (Button) findViewById(R.id.btn7);
            sixteenthButton = (Button) findViewById(R.id.btn16);
            exitButton = (Button) findViewById(R.id.btn_exit);

            firstButton.setOnClickListener(clickListener);
            thirdButton.setOnClickListener(clickListener);
            fourthButton.setOnClickListener(clickListener);
            fifthButton.setOnClickListener(clickListener);
            sixthButton.setOnClickListener(clickListener);
            seventhButton.setOnClickListener(clickListener);
            exitButton.setOnClickListener(clickListener);
            sixteenthButton.setOnClickListener(clickListener);
            ((Button) findViewById(R.id.btn2)).setOnClickListener(clickListener);
        }else if(accountType.equals("2")){

            thirdButton = (Button)findViewById(R.id.btn3);
            fourthButton = (Button)findViewById(R.id.btn4);
            fifthButton = (Button)findViewById(R.id.btn5);
            sixthButton = (Button)findViewById(R.id.btn6);
            exitButton = (Button)findViewById(R.id.btn_exit);
            ((Button)findViewById(R.id.btn_debind)).setOnClickListener(new UnbindClickListener(this));

            thirdButton.setOnClickListener(clickListener);
            fourthButton.setOnClickListener(clickListener);
            fifthButton.setOnClickListener(clickListener);
            sixthButton.setOnClickListener(clickListener);
            exitButton.setOnClickListener(clickListener);

        }

        ((Button)findViewById(R.id.backup)).setOnClickListener(new SettingBackClickListener(this));
    }



}
