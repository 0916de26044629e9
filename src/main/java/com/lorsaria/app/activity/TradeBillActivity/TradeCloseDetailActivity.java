/*
 * Shows the details of one settlement record. onCreate parses the JSON string from the "data_list"
 * intent extra into a map, binds the views in initViews and then copies map values into the text
 * views, reformatting only the transaction date. Both system back and the back button close the
 * screen through BaseApplication.finishActivity followed by finish.
 */
package com.lorsaria.app.activity.TradeBillActivity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsaria.common.activity.BaseActivity;
import com.lorsaria.common.activity.BaseApplication;
import com.lorsaria.common.utils.FormatUtils;
import com.lorsaria.common.utils.JsonUtils;
import com.lorsaria.mpos_individual.R;

import java.util.Map;

public class TradeCloseDetailActivity extends BaseActivity{
	
	private RelativeLayout t0Layout;
	private TextView billNum, billMoney, merchantId, terminalId, closeDate, transType, transDate, transTime, authCode, transNo, paymentFee, settleMoney, t0Fee, sysNo;
	private Button backup;

	/**
	 * Closes this screen through BaseApplication.finishActivity. The back button runs the same
	 * steps.
	 */
	@Override
	public void onBackPressed() {
		BaseApplication.finishActivity(this, getSupportFragmentManager());
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_tradeclose_detail);
		// Applies this screen's entry transition right after the content view is set.
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		
		// Every key read below must be present with a non-null value, because toString is called
		// on each result without a check.
		Map<?, ?> data = JsonUtils.parseJsonMap(getIntent().getStringExtra("data_list"));
		// Must run before the setText calls, since the view fields stay null until initViews
		// assigns them.
		initViews();
		billNum.setText(data.get("order_id").toString());
		billMoney.setText(data.get("trans_amount").toString());
		// Only trans_date goes through a formatter; the other values are shown exactly as their
		// toString gives them.
		transDate.setText(FormatUtils.formatMonthDay(data.get("trans_date").toString()));
		transTime.setText(data.get("trans_time").toString());
		closeDate.setText(data.get("settlement_date").toString());
		merchantId.setText(data.get("merchant_id").toString());
		terminalId.setText(data.get("terminal_id").toString());
		transNo.setText(data.get("trans_no").toString());
		sysNo.setText(data.get("sys_no").toString());
		authCode.setText(data.get("auth_code").toString());
		// The money fields arrive as the settlement list shows them, already in yuan.
		settleMoney.setText(data.get("settlement_amount").toString());
		paymentFee.setText(data.get("trans_fee").toString());
		t0Fee.setText(data.get("t0_fee").toString());
		
	}
	
	
	/**
	 * Looks up each field's view by id, sets the title text and attaches TradeCloseBackListener to
	 * the back button.
	 */
	private void initViews(){
		TextView title = (TextView)findViewById(R.id.title);
		title.setText("结算明细");
		billNum = (TextView)findViewById(R.id.bill_num);
		billMoney = (TextView)findViewById(R.id.bill_money);
		merchantId = (TextView)findViewById(R.id.merchant_id);
		terminalId = (TextView)findViewById(R.id.terminal_id);
		closeDate = (TextView)findViewById(R.id.close_date);
		transType = (TextView)findViewById(R.id.trans_type);
		transDate = (TextView)findViewById(R.id.trans_date);
		transTime = (TextView)findViewById(R.id.trans_time);
		transNo = (TextView)findViewById(R.id.trans_no);
		sysNo = (TextView)findViewById(R.id.sys_no);
		authCode = (TextView)findViewById(R.id.auth_code);
		paymentFee = (TextView)findViewById(R.id.payment_fee);
		settleMoney = (TextView)findViewById(R.id.settle_money);
		t0Fee = (TextView)findViewById(R.id.t0_fee);
		backup = (Button)findViewById(R.id.backup);
		t0Layout = (RelativeLayout)findViewById(R.id.rl_t0);
		backup.setOnClickListener(new TradeCloseBackListener(this));
	}
	

}
