/*
 * Shows one saved card that the list passed in as a Bundle of strings under the extra "map", and
 * offers an unbind button. readIntent must run before initViews, because every label is filled
 * from that Bundle, and a missing key makes toString throw. Tapping unbind goes through
 * UnbindCardClickListener to UnbindCardCallback, which closes this screen with result 100 so the
 * list reloads.
 */
package com.lorsaria.app.activity.CardActivity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsaria.app.Singleton.UserSingleton;
import com.lorsaria.common.activity.BaseActivity;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.mpos_individual.R;

public class CardDetailActivity extends BaseActivity {
    /**
     * Keys are the lowercase field names from the list response, such as cardtype, accountno and
     * consumer_card_id. Both this class and UnbindCardClickListener read them.
     */
    Bundle cardInfo;
    /**
     * 常用卡信息控件
     */
    private TextView bankNameView;
    private TextView cardNoView;
    private TextView cardUserView;
    private TextView phoneView;
    private ImageView bankIconView;
    /**
     * 删除按钮
     */
    private Button unbindButton;

    UserSingleton userSingleton = UserSingleton.INSTANCE;
    /**
     * Package-private so UnbindCardClickListener can hand it to its request.
     */
    ResultHandler unbindCallback = new UnbindCardCallback(this);

    /* ------------------------分隔符------------------------------ */

    private void readIntent() {
        Intent intent = getIntent();
        cardInfo = intent.getBundleExtra("map");
    }

    private void initViews() {
        unbindButton = (Button) findViewById(R.id.btn_unbind_card);
        unbindButton.setOnClickListener(new UnbindCardClickListener(this));

        bankNameView = (TextView) findViewById(R.id.tv_bank_name);
        // Card type "20" is shown as 信用卡; any other value, including "10", is shown as 借记卡.
        bankNameView.setText(cardInfo.get("cardtype").toString().equals("20") ? "信用卡" : "借记卡");
        cardNoView = (TextView) findViewById(R.id.tv_card_no);
        cardNoView.setText(cardInfo.get("accountno").toString());
        cardUserView = (TextView) findViewById(R.id.tv_card_user);
        cardUserView.setText(cardInfo.get("subscribername").toString());
        phoneView = (TextView) findViewById(R.id.tv_phone_no);
        phoneView.setText(cardInfo.get("phoneno").toString());
        bankIconView = (ImageView) findViewById(R.id.iv_bank_icon);
        bankIconView.setImageResource(cardInfo.get("cardtype").toString().equals("20") ?
                R.drawable.icon_debit_card : R.drawable.icon_credit_card);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText("常用卡详情");

        Button backup = (Button) findViewById(R.id.backup);
        backup.setOnClickListener(new CardDetailBackListener(this));
    }

    /* ------------------------分隔符------------------------------ */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_card_detail);
        // Order matters: initViews reads cardInfo, which is null until readIntent has run.
        readIntent();
        initViews();
    }
}
