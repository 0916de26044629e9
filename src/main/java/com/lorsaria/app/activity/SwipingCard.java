/*
 * Opens a card-swipe screen that starts a trade as soon as it is created. The trade type comes
 * from the trade_type extra and defaults to 1. Type 1 shows the trans_amount extra; any other type
 * blanks the amount and its label. The shared QposManager gets the trade type before doTrade(30)
 * is issued. The back button and the back key both lead to cancelling, the key through a
 * confirmation dialog.
 */
package com.lorsaria.app.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.dspread.xpos.QPOSService;
import com.lorsaria.app.view.MessageDialog;
import com.lorsaria.common.activity.BaseActivity;
import com.lorsaria.mpos_individual.R;

/**
 * 刷卡页面
 */
public class SwipingCard extends BaseActivity {

    private Button backupButton;

    private com.lorsaria.app.callback.QposManager posHelper;
    QPOSService posService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_fast_payment_swiping_card);

        posHelper = com.lorsaria.app.callback.QposManager.getInstance(this,this);
        int tradeType = getIntent().getIntExtra("trade_type", 1);
        posHelper.setTransType(tradeType);
        posService = com.lorsaria.app.callback.QposManager.getQposService();
        backupButton = (Button)findViewById(R.id.backup);

        Bundle payInfo = getIntent().getExtras();

        TextView cardPayment = (TextView)findViewById(R.id.textView_transaction_money);
        TextView paymentTag = (TextView)findViewById(R.id.textView_transaction_money_flag);

        if(tradeType == 1){
            // Type 1 needs extras containing trans_amount; getExtras returns null when the intent
            // has none.
            cardPayment.setText(payInfo.getString("trans_amount"));
        }else{
            cardPayment.setText("");
            paymentTag.setText("");
        }

        backupButton.setOnClickListener(new SwipingCancelClickListener(this));

        // 30 is passed to doTrade unchanged, as in QueryBalanceActivity.
        posService.doTrade(30);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MessageDialog messageDialog = new MessageDialog(SwipingCard.this, R.style.MyDialog, true, getString(R.string.is_cancel_deal));
            messageDialog.setCallback(new SwipingExitConfirmListener(this));
            messageDialog.show();
        }

        // Returning true consumes every key, so the default back handling never runs and leaving
        // goes through the dialog callback.
        return true;
    }
}
