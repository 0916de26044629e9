/*
 * Shows a sale slip whose fields all come from the launching intent's extras, lets the customer
 * sign, and submits the sale with request code C101. For trans_type "2" the date and time are
 * shown as given and mposId is kept for submission; for other types they are formatted first. The
 * signature path arrives in the extras or through onActivityResult with request code 40.
 * submitTransaction reads the amount, order number and system number back from the displayed
 * TextViews. A successful run ends in a dialog that cannot be cancelled.
 */
package com.lorsaria.app.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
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
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.common.utils.TradeStatusUtils;
import com.lorsaria.mpos_individual.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ElectronicSalesSlipBackup extends BaseActivity {

	private TextView orderIdText, merchantIdText, merchantNameText,
			terminalIdText, employeeIdText, amountText, dateText, timeText,
			cardNoText, issuerText, responseText, mposTransNoText,
			acquiringInstitutionText, authCodeText, sysNoText;
	private ImageView signatureImage;
	private Button signButton;
	private Bundle extras;
	String signPath;
	private String mposId;
	private String settleDate;
	private String cardNo;
	UserSingleton userSingleton = UserSingleton.INSTANCE;
	/**
	 * Result handler for the upload task started by uploadImages.
	 */
	private ResultHandler uploadCallback = new BackupUploadCallback(this);

	/**
	 * Sends the image list both as the "file" parameter and as ListRequestTask's list argument.
	 * The result reaches uploadCallback after the task runs.
	 */
	void uploadImages(ArrayList images) {
		Map params = new HashMap();
		params.put("file", images);
		params.put("user_id", userSingleton.getUserID());
		params.put("merchant_id", userSingleton.getMerchantID());
		params.put("mobile_no", userSingleton.getPhoneNo());
		params.put("device_uuid", userSingleton.getIMEI());
		ListRequestTask task = new ListRequestTask(this, "http://mpos.example:8080/MposUploadServer/batchUpload.do", params, images, uploadCallback);
		task.execute();
	}

	private ResultHandler submitCallback = new BackupRefreshCallback(this);

	void submitTransaction(String eSign) {

		Map params = new HashMap();
		params.put("req_code", "C101");
		params.put("s_token", userSingleton.getS_token());
		params.put("user_id", userSingleton.getUserID());
		// No ¥ prefix is stripped here, so the trans_amount extra must be a plain decimal such as
		// "255.00", which formatAmount turns into "25500".
		String amount = amountText.getText().toString();
		amount=formatAmount(amount);
		params.put("amount",amount);//应该把.去掉  255.00 要传送 25500
		params.put("card_no", cardNo);
		params.put("merchant_id", userSingleton.getMerchantID());
		params.put("merchant_name", userSingleton.getMerchantName());
		params.put("settle_date", settleDate);
		params.put("field55", "");
		// The terminal id is the mpos_id extra for type "2" and the user's own terminal otherwise.
		// trans_type must be present or equals throws.
		if (extras.getString("trans_type").equals("2")) {
			params.put("mpos_id", mposId);
		} else {
			params.put("mpos_id", userSingleton.getMPOSID());
		}

		params.put("device_uuid", userSingleton.getIMEI());
		params.put("e_Sign", eSign);
		// The TextView text is put as a CharSequence rather than converted to a String.
		params.put("order_no", orderIdText.getText());
		params.put("sys_no", sysNoText.getText());
		RequestTask requestTask = new RequestTask(this, "http://mpos.example:8844/mobi",
				params, submitCallback);
		requestTask.execute();

	}

	final void showSuccessDialog() {
		// With setCancelable(false), back presses and outside taps do not close the dialog, so the
		// only way out is the positive button and its BackupDialogClickListener.
		new AlertDialog.Builder(this)
				.setTitle("系统提示")
				.setMessage("交易成功！")
				.setCancelable(false)
				.setPositiveButton("确定",
						new BackupDialogClickListener(this))
				.create().show();
	}

	/**
	 * Returns whole cents as text. "255.00" becomes 25500.0, formatted "25500.00", then cut at the
	 * dot to "25500". "1.239" becomes about 123.9, formatted "123.90", giving "123", so fractions
	 * of a cent are dropped. Non-numeric text throws NumberFormatException.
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
		// Request code 40 carries the signing result; its extras are read without a null check.
		case 40:
			if (intent != null) {
				Bundle bundle = intent.getExtras();
				LogUtils.logDebug("onActivityResult:" + "settle_date:"
						+ settleDate + ",card_ID:" + cardNo);

				signPath = bundle.getString("signPath");
				if (signPath != null && !signPath.equals("")) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Sample size 2 halves each dimension, so a 512 by 256 file decodes to 256 by
					// 128.
					options.inSampleSize = 2;
					Bitmap signBitmap = BitmapFactory.decodeFile(signPath,
							options);
					if (signatureImage == null) {
						signatureImage = (ImageView) findViewById(R.id.signatures_image);
					}
					signatureImage.setImageBitmap(signBitmap);
					signButton.setText("");
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.view_transaction_details);
		extras = new Bundle();
		extras = getIntent().getExtras();
		// extras must not be null, since every field below is read from it.
		signatureImage = (ImageView) findViewById(R.id.signatures_image);
		if (signatureImage == null) {
			LogUtils.logDebug("KKKKKKK");
		}
		orderIdText = (TextView) findViewById(R.id.trans_order_id_value);
		merchantIdText = (TextView) findViewById(R.id.trans_merchant_id);
		terminalIdText = (TextView) findViewById(R.id.trans_terminal_id);
		employeeIdText = (TextView) findViewById(R.id.trans_employee_id);
		amountText = (TextView) findViewById(R.id.trans_amount);
		dateText = (TextView) findViewById(R.id.trans_date);
		timeText = (TextView) findViewById(R.id.trans_time);
		cardNoText = (TextView) findViewById(R.id.card_no);
		issuerText = (TextView) findViewById(R.id.card_issuers_no);
		acquiringInstitutionText = (TextView) findViewById(R.id.acquiring_institution_no);
		responseText = (TextView) findViewById(R.id.response_no);
		mposTransNoText = (TextView) findViewById(R.id.mpos_trans_no);
		authCodeText = (TextView) findViewById(R.id.auth_code);
		sysNoText = (TextView) findViewById(R.id.sys_no);
		merchantNameText = (TextView) findViewById(R.id.trans_merchant_name);

		signButton = (Button) findViewById(R.id.btn_slip);
		orderIdText.setText(extras.getString("order_no"));
		merchantIdText.setText(extras.getString("merchant_id"));
		terminalIdText.setText(extras.getString("mpos_name"));
		// The employee field shows the logged-in user's name, not a value from the extras.
		employeeIdText.setText(userSingleton.getUserName());
		amountText.setText(extras.getString("trans_amount"));
		// Type "2" dates are shown exactly as received, while other types pass through formatDate
		// and formatTime.
		if (extras.getString("trans_type").equals("2")) {
			dateText.setText(extras.getString("trans_date"));
			timeText.setText(extras.getString("trans_time"));
			mposId = extras.getString("mpos_id");
		} else {
			dateText.setText(FormatUtils.formatDate(extras
					.getString("trans_date")));
			timeText.setText(FormatUtils.formatTime(extras
					.getString("trans_time")));
		}
		// The full card number is kept for submission; only the masked form is displayed.
		cardNo = extras.getString("card_no");
		cardNoText.setText(FormatUtils.maskCardNumber(extras
				.getString("card_no")));
		issuerText.setText(extras.getString("card_issuers_no"));
		acquiringInstitutionText.setText(extras
				.getString("acquiring_institution_no"));
		responseText.setText(TradeStatusUtils.getTradeResultText(extras
				.getString("response_no")));

		mposTransNoText.setText(extras.getString("mpos_trans_no"));
		authCodeText.setText(extras.getString("auth_code"));
		sysNoText.setText(extras.getString("sys_no"));
		signPath = extras.getString("signPath");
		merchantNameText.setText(extras.getString("merchant_name"));
		// settle_date is not displayed; it is only sent with the C101 request.
		settleDate = extras.getString("settle_date");
		LogUtils.logDebug("settle_date:" + settleDate + ",card_ID:" + cardNo);
		// With an existing signature its image is shown and no sign listener is set. Otherwise the
		// button shows the sign prompt and gets BackupSignClickListener.
		if (signPath != null && !signPath.equals("")) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			Bitmap signBitmap = BitmapFactory.decodeFile(signPath, options);
			if (signatureImage == null) {
				signatureImage = (ImageView) findViewById(R.id.signatures_image);
			}
			signatureImage.setImageBitmap(signBitmap);
			signButton.setText("");
		} else {
			signButton.setText("点击此处签名");
			signButton.setOnClickListener(new BackupSignClickListener(this));
		}
		Button btnConfirm = (Button) findViewById(R.id.confirm_upload);
		btnConfirm.setOnClickListener(new BackupUploadClickListener(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always asks for confirmation, whatever trans_type is. Every key returns true, so no
		// key-down event reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MessageDialog dialog = new MessageDialog(this, R.style.MyDialog,
					true, getString(R.string.is_cancel_deal));
			dialog.setCallback(new BackupConfirmCallback(this));
			dialog.show();
		}
		return true;
	}

}
