/*
 * Shows a card sale's slip, collects the customer's signature and submits the sale with request
 * code C101. onCreate chooses the data source from the trans_type extra. For "2" the details come
 * from the data_list JSON extra; for any other type a C104 query is sent instead. The signature
 * path arrives either in the launch extras or through onActivityResult, and its image replaces the
 * sign prompt. submitTransaction reads the amount, order number and system number back from the
 * displayed TextViews, so those must be filled before it runs.
 */
package com.lorsaria.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsaria.app.Singleton.UserSingleton;
import com.lorsaria.app.view.MessageDialog;
import com.lorsaria.common.activity.BaseActivity;
import com.lorsaria.common.request.ListRequestTask;
import com.lorsaria.common.request.RequestTask;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.FormatUtils;
import com.lorsaria.common.utils.JsonUtils;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.common.utils.TradeStatusUtils;
import com.lorsaria.mpos_individual.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ElectronicSalesSlip extends BaseActivity {

	TextView orderIdText;
	TextView merchantIdText;
	TextView terminalIdText;
	TextView amountText;
	TextView dateText;
	TextView timeText;
	TextView cardNoText;
	TextView batchNoText;
	TextView issuerText;
	TextView responseText;
	TextView transNoText;
	TextView acquiringInstitutionText;
	private ImageView signatureImage;
	TextView authCodeText;
	TextView sysNoText;
	private Button signButton, backupButton, confirmButton;
	private Bundle extras;
	String signPath;
	private String transType;
	private String mposId;
	String settleDate;
	String cardNo;
	/**
	 * Process-wide user state. Every request takes its ids, token and device id from here, and
	 * queryTransactions writes its parameter map back into it.
	 */
	UserSingleton userSingleton = UserSingleton.INSTANCE;
	List fileList;
	/**
	 * Result handler for the upload task started by uploadImages.
	 */
	private ResultHandler uploadCallback = new SlipUploadCallback(this);

	/**
	 * Sends the image list twice: as the "file" parameter and as the separate list argument of
	 * ListRequestTask, alongside the user's ids and device id. The method returns once the task is
	 * started, and the outcome reaches uploadCallback.
	 */
	void uploadImages(ArrayList images) {
		Map params = new HashMap();
		params.put("file", images);
		params.put("user_id", userSingleton.getUserID());
		params.put("merchant_id", userSingleton.getMerchantID());
		params.put("mobile_no", userSingleton.getPhoneNo());
		params.put("device_uuid", userSingleton.getIMEI());
		LogUtils.logError("upload_datas:" + params);
		ListRequestTask task = new ListRequestTask(this, "http://mpos.example:8080/MposUploadServer/batchUpload.do", params, images, uploadCallback);
		task.execute();
	}

	private ResultHandler queryCallback = new SlipQueryCallback(this);

	private void queryTransactions() {
		// Starts from the map already stored in the singleton rather than a fresh one, so keys
		// left there by earlier requests are sent too. The updated map is then stored back for
		// later requests.
		Map params = userSingleton.getParamMap();
		params.put("req_code", "C104");
		params.put("user_id", userSingleton.getUserID());
		params.put("merchant_id", userSingleton.getMerchantID());
		// Empty begin and end dates with page 1 ask for the first page without a date range.
		params.put("begin_date", "");
		params.put("end_date", "");
		params.put("cur_page_no", "1");
		params.put("device_uuid", userSingleton.getIMEI());
		userSingleton.setParamMap(params);
		RequestTask requestTask = new RequestTask(this, "http://mpos.example:8844/mobi", params, queryCallback);
		requestTask.execute();
	}

	/**
	 * Handler for the C101 submission's result.
	 */
	private ResultHandler submitCallback = new SlipRefreshCallback(this);
	void submitTransaction(String eSign) {

		Map params = new HashMap();
		params.put("req_code", "C101");
		params.put("s_token", userSingleton.getS_token());
		params.put("user_id", userSingleton.getUserID());
		
			// fillTransactionDetails writes the yuan value with a ¥ prefix, so the prefix is
			// stripped here to let Double.parseDouble in formatAmount accept the text.
			String amount = amountText.getText().toString().replace("¥","");
		amount =formatAmount(amount);

			params.put("amount",amount);//应该把.去掉  255.00 要传送 25500
			params.put("card_no", cardNo);
			params.put("merchant_id", userSingleton.getMerchantID());
			params.put("merchant_name", userSingleton.getMerchantName());
			params.put("settle_date", settleDate);
			params.put("field55", "");
			// transType must not be null. For "2" the terminal id is the mpos_id extra stored in
			// onCreate; otherwise it is the logged-in user's own terminal.
			if (transType.equals("2")) {
				params.put("mpos_id", mposId);
			} else {
				params.put("mpos_id", userSingleton.getMPOSID());
			}
		

		params.put("device_uuid", userSingleton.getIMEI());
		params.put("e_Sign", eSign);
		// These values are read from the TextViews, so a submission before the details are shown
		// sends whatever text the views hold.
		params.put("order_no", orderIdText.getText().toString());
		params.put("sys_no", sysNoText.getText().toString());
		// the session token is kept out of the log
		Map loggedParams = new HashMap(params);
		loggedParams.remove("s_token");
		LogUtils.logDebug("upload_datasC101:"+loggedParams);
		RequestTask requestTask = new RequestTask(this, "http://mpos.example:8844/mobi",
				params, submitCallback);
		requestTask.execute();

	}

	private void fillTransactionDetails() {

		// data_list must be valid JSON. Keys read without a null check, such as card_no, mpos_id,
		// trans_amount, settle_date, trans_no, auth_code and sys_no, throw NullPointerException
		// when absent. order_no, merchant_union_id, batch_no and response_no fall back to an empty
		// string instead.
		String jsonData = getIntent().getStringExtra("data_list");
		Map map = JsonUtils.parseJsonMap(jsonData);
		// The full card number is kept for submission; only the masked form is displayed.
		cardNo = map.get("card_no").toString();
		orderIdText.setText(map.get("order_no") == null ? "" : map.get(
				"order_no").toString());
		merchantIdText.setText(map.get("merchant_union_id") == null ? ""
				: map.get("merchant_union_id").toString());
		batchNoText.setText(map.get("batch_no") == null ? "" : map.get(
				"batch_no").toString());
		terminalIdText.setText(map.get("mpos_id").toString());
		// trans_amount arrives in cents and is shown in yuan through FormatUtils.centsToYuan.
		// submitTransaction strips the ¥ and formatAmount turns the value back into cents.
		amountText.setText("¥"
				+ FormatUtils.centsToYuan(map.get("trans_amount").toString()));
		dateText.setText(FormatUtils.formatDate(map.get("trans_date")
				.toString()));
		timeText.setText(FormatUtils.formatTime(map.get("trans_time")
				.toString()));
		acquiringInstitutionText.setText(map.get("acquiring_institution_no")
				.toString());
		settleDate = map.get("settle_date").toString();
		cardNoText.setText(FormatUtils.maskCardNumber(map.get("card_no")
				.toString()));
		issuerText.setText(map.get("card_issuers_no").toString());
		responseText.setText(map.get("response_no") == null ? ""
				: TradeStatusUtils.getTradeResultText(map.get("response_no")
						.toString()));
		transNoText.setText(map.get("trans_no").toString());
		authCodeText.setText(map.get("auth_code").toString());
		sysNoText.setText(map.get("sys_no").toString());

	}

	final void showSuccessDialog() {
		try {

			// The counter only goes down while it is positive, so it never drops below zero here.
			if (userSingleton.getNoSignNum() > 0) {
				userSingleton.setNoSignNum(userSingleton.getNoSignNum() - 1);


			}

			MessageDialog dialog = new MessageDialog(this, "交易成功");
			dialog.setCallback(new SlipUploadConfirmListener(this));
			dialog.show();
		}catch (Exception e){
			ToastUtils.showToast("交易成功");
		}
	}

	/**
	 * Converts a yuan string to a whole-cents string. For example, "255.00" parses to 255.0, times
	 * 100 is 25500.0, formats as "25500.00", and the text before the dot, "25500", is returned.
	 * "1.239" gives about 123.9, formatted "123.90", returning "123", so fractions of a cent are
	 * dropped. Non-numeric input throws NumberFormatException.
	 */
	public String formatAmount(String sourceAmount){
		DecimalFormat df=new DecimalFormat("#0.00");
		double amount=Double.parseDouble(sourceAmount);
		df.format(amount);
		LogUtils.logDebug("输入金额  test--double"+df.format(amount*100));

		String amountNumber=df.format(amount*100);
		String intNumber=amountNumber.substring(0,amountNumber.indexOf("."));
		LogUtils.logDebug("输入金额  test--intNumber"+intNumber);
		return  intNumber;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		// Request code 40 carries the signing result. The returned intent's extras are read
		// without a null check.
		case 40:
			if (intent != null) {
				Bundle bundle = intent.getExtras();
				LogUtils.logDebug("onActivityResult:" + "settle_date:"
						+ settleDate + ",card_ID:" + cardNo);

				signPath = bundle.getString("signPath");
				if (signPath != null && !signPath.equals("")) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// A sample size of 2 decodes at half the width and half the height. For
					// example, a 512 by 256 file becomes a 256 by 128 bitmap, a quarter of the
					// pixels.
					options.inSampleSize = 2;
					Bitmap signBitmap = BitmapFactory.decodeFile(signPath,
							options);
					// Looked up again in case the lookup in onCreate returned null.
					if (signatureImage == null) {
						signatureImage = (ImageView) findViewById(R.id.signatures_image);
					}
					signatureImage.setImageBitmap(signBitmap);
					// The prompt text is cleared once a signature is shown; any click listener
					// already set on the button is left in place.
					signButton.setText("");
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.view_transaction_details_new);
		extras = new Bundle();
		extras = getIntent().getExtras();
		// The trans_type extra must be present, since it is compared with equals here, in
		// submitTransaction and in onKeyDown without a null check.
		transType = extras.getString("trans_type");
		signPath = extras.getString("signPath");
		signatureImage = (ImageView) findViewById(R.id.signatures_image);
		if (signatureImage == null) {
			LogUtils.logDebug("KKKKKKK");
		}
		orderIdText = (TextView) findViewById(R.id.trans_order_id_value);
		merchantIdText = (TextView) findViewById(R.id.trans_merchant_id);

		amountText = (TextView) findViewById(R.id.trans_amount);
		dateText = (TextView) findViewById(R.id.trans_date);
		timeText = (TextView) findViewById(R.id.trans_time);
		cardNoText = (TextView) findViewById(R.id.card_no);
		issuerText = (TextView) findViewById(R.id.opencard_bank);
		acquiringInstitutionText = (TextView) findViewById(R.id.acquiring_institution_no);
		responseText = (TextView) findViewById(R.id.response_no);
		transNoText = (TextView) findViewById(R.id.trans_no);
		authCodeText = (TextView) findViewById(R.id.auth_code);
		sysNoText = (TextView) findViewById(R.id.sys_no);
		signButton = (Button) findViewById(R.id.btn_slip);
		backupButton = (Button) findViewById(R.id.backup);

		confirmButton = (Button) findViewById(R.id.confirm_upload);
		batchNoText = (TextView) findViewById(R.id.batch_no);
		terminalIdText = (TextView) findViewById(R.id.trans_terminal_id);

			// For "2" the details are filled from the launch intent at once. For any other type
			// they are only requested here, so settleDate and cardNo are still null when logged
			// below.
			if (extras.getString("trans_type").equals("2")) {
			mposId = extras.getString("mpos_id");
				backupButton.setVisibility(View.VISIBLE);
			backupButton.setOnClickListener(new SlipBackClickListener(this));
			fillTransactionDetails();
		} else {
				backupButton.setVisibility(View.INVISIBLE);
				queryTransactions();
		}
		LogUtils.logDebug("settle_date:" + settleDate + ",card_ID:" + cardNo);

		// A non-empty signPath means a signature already exists, so its image is shown and no sign
		// listener is attached. Otherwise the button shows the sign prompt and gets
		// SlipSignClickListener.
		if (signPath != null && !signPath.equals("")) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			Bitmap signBitmap = BitmapFactory.decodeFile(signPath, options);
			if (signatureImage == null) {
				signatureImage = (ImageView) findViewById(R.id.signatures_image);
			}
			signatureImage.setImageBitmap(signBitmap);
			signButton.setText("");
		}else {
			signButton.setText("点击此处签名");
			signButton.setOnClickListener(new SlipSignClickListener(this));
		}

		// The confirm listener is attached in both cases, whether or not a signature exists.
		confirmButton.setOnClickListener(new SlipUploadClickListener(this));

	}

	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Every key press returns true, so all key-down events are consumed here, not only back.
		// Back asks for confirmation unless trans_type is "2", where it simply leaves.
		if (keyCode==KeyEvent.KEYCODE_BACK){
			if (!extras.getString("trans_type").equals("2")) {
				MessageDialog dialog = new MessageDialog(this, R.style.MyDialog, true, getString(R.string.is_cancel_deal));
				dialog.setCallback(new SlipUploadRetryConfirmListener(this));
				dialog.show();
			} else {
				onBackPressed();
		}
		}
		return true;
	}
}
