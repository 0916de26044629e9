/*
 * Lets the user choose between applying on their own and applying to buy, with a separate click
 * listener for each. Bluetooth is switched on, if it is off, while the views are built. The screen
 * also gives a double back-press to exit: the first press shows a toast and sets a static flag,
 * which ClickFlagResetTask clears after two seconds. A second press inside that window closes the
 * whole app through ActivityStack.
 */
package com.lorsaria.app.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.lorsaria.app.view.SignChoiceBt;
import com.lorsaria.common.activity.ActivityStack;
import com.lorsaria.common.activity.BaseActivity;
import com.lorsaria.mpos_individual.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册方式选择.
 */
public class SignChoiceActivity extends BaseActivity {

    Intent intent;
    /**
     * Static, so every instance of this screen shares the flag until the reset task clears it.
     */
    static boolean backPressedOnce = false;
    Timer exitTimer = new Timer();
    TimerTask exitTask = null;
    /** 自主申请 */
    private SignChoiceBt selfApplyButton;
    /** 申请购买 */
    private SignChoiceBt applyBuyButton;
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter
            .getDefaultAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_sign_choice);
        initViews();
    }

    private void initViews() {
        selfApplyButton = (SignChoiceBt) findViewById(R.id.self_apply);
        applyBuyButton = (SignChoiceBt) findViewById(R.id.apply_buy);
        // Each button takes a title and a tip string plus an icon.
        selfApplyButton.setTv(getString(R.string.self_apply),getString(R.string.self_apply_tips));
        selfApplyButton.setImageIcon(R.drawable.login_after_rocket);
        applyBuyButton.setTv(getString(R.string.apply_buy),getString(R.string.apply_buy_tips));
        applyBuyButton.setImageIcon(R.drawable.login_after_phone);

        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }

        selfApplyButton.setOnClickListener(new SelfBindClickListener(this));
        applyBuyButton.setOnClickListener(new BuyApplyClickListener(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(!backPressedOnce) {
                Toast.makeText(this,"再按返回退出",Toast.LENGTH_SHORT).show();
                backPressedOnce = true;
                // Cancelling the previous task first leaves only one reset pending, so the
                // two-second window restarts on each first press.
                if(exitTask != null){
                    exitTask.cancel();
                }
                exitTask = new ClickFlagResetTask(this);
                // Runs on the Timer's background thread 2000 ms later.
                exitTimer.schedule(exitTask,2000);
            }else{
                ActivityStack.exitApp();
            }
        }

        // Every key, back included, is reported as not handled.
        return false;
    }
}
