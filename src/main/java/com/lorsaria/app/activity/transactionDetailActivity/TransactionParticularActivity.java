/*
 * Shows one card transaction from the JSON in the "data_list" intent extra and, when a signature
 * image path is given, loads that image in the background. onCreate binds views and fills them
 * from the parsed map; ImageDownloadTask fetches the image on a new thread and posts to handler,
 * an ImageResultHandler that draws it on the main thread. The package-private fields are shared
 * with those helper classes and with ElectronicSlipListener, which the right button gets only for
 * order status "4".
 */
package com.lorsaria.app.activity.transactionDetailActivity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsaria.common.activity.BaseActivity;
import com.lorsaria.common.utils.FormatUtils;
import com.lorsaria.common.utils.JsonUtils;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.common.utils.TradeStatusUtils;
import com.lorsaria.mpos_individual.R;

import java.util.Map;

public class TransactionParticularActivity extends BaseActivity {
	private Button rightButton, backButton;
	ImageView signaturesImage;
	private ImageView bankImage;
	private TextView orderId,merchantUnionId,title,terminalId,amount,transType,transDate,transTime,cardNoView,sysNo,authCode,cardIssuersNo,acquiringInstitutionNo,
					 batchNo, responseNo, transNo;
	/**
	 * Set in onCreate from the esign key, or empty when that key is missing; read by
	 * ImageDownloadTask.
	 */
	String esignImagePath;
	/**
	 * Written by the download thread before it sends what=1, then read by the handler on the main
	 * thread.
	 */
	Bitmap bitmap = null;
	/**
	 * Built in the field initializer, so it is bound to the main thread's looper and exists before
	 * onCreate starts the download.
	 */
	Handler handler = new ImageResultHandler(this);

	String mposId;
	private String orderStatus, settleDate, cardNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.view_transaction_trading_particular_new);
		Map<?, ?> data = JsonUtils.parseJsonMap(getIntent().getStringExtra("data_list"));
        rightButton = (Button)findViewById(R.id.right);
		backButton = (Button)findViewById(R.id.backup);
		backButton.setOnClickListener(new ParticularBackListener(this));
		title = (TextView)findViewById(R.id.title);
		title.setText("电子签购单");
		bankImage = (ImageView)findViewById(R.id.item_trans_bank);
        orderId = (TextView)findViewById(R.id.trans_order_id_value);
        merchantUnionId = (TextView)findViewById(R.id.trans_merchant_id);
        terminalId = (TextView)findViewById(R.id.trans_terminal_id);
        amount = (TextView)findViewById(R.id.trans_amount);
        transType = (TextView)findViewById(R.id.trans_type);
        transDate = (TextView)findViewById(R.id.trans_date);
        transTime = (TextView)findViewById(R.id.trans_time);
		batchNo = (TextView)this.findViewById(R.id.batch_no);
		acquiringInstitutionNo = (TextView)this.findViewById(R.id.acquiring_institution_no);
        cardNoView = (TextView)findViewById(R.id.card_no);
        cardIssuersNo = (TextView)findViewById(R.id.opencard_bank);
		responseNo = (TextView)findViewById(R.id.response_no);
		transNo = (TextView)this.findViewById(R.id.trans_no);
		authCode = (TextView)findViewById(R.id.auth_code);
        sysNo = (TextView)findViewById(R.id.sys_no);
        signaturesImage = (ImageView)findViewById(R.id.signatures_image);
		// order_status, card_no and every other key read without a null check must be present;
		// only the keys guarded with == null fall back to empty text.
		orderStatus = data.get("order_status").toString();
		cardNo = data.get("card_no").toString();
        orderId.setText(data.get("order_no") == null ? "" : data.get("order_no").toString());
        merchantUnionId.setText(data.get("merchant_union_id") == null ? "" : data.get("merchant_union_id").toString());
        batchNo.setText(data.get("batch_no") == null ? "" :data.get("batch_no").toString());
        terminalId.setText(data.get("mpos_id").toString());
        // trans_amount goes through FormatUtils.centsToYuan and gets a ¥ prefix.
        amount.setText("¥" + FormatUtils.centsToYuan(data.get("trans_amount").toString()));
        transDate.setText(FormatUtils.formatDate(data.get("trans_date").toString()));
        transTime.setText(FormatUtils.formatTime(data.get("trans_time").toString()));
		settleDate = data.get("settle_date").toString();
		mposId = data.get("mpos_id").toString();
		cardNoView.setText(FormatUtils.maskCardNumber(data.get("card_no").toString()));
        cardIssuersNo.setText(data.get("card_issuers_no").toString());
		// A present response_no is turned into display text by
		// TradeStatusUtils.getTradeResultText; a missing one shows nothing.
		responseNo.setText(data.get("response_no") == null ? "" : TradeStatusUtils.getTradeResultText(data.get("response_no").toString()));
		transNo.setText(data.get("trans_no").toString());
		authCode.setText(data.get("auth_code").toString());
        sysNo.setText(data.get("sys_no").toString());
		esignImagePath = data.get("esign") == null ? "" : data.get("esign").toString();
		acquiringInstitutionNo.setText(data.get("acquiring_institution_no") == null ? "" : 
			data.get("acquiring_institution_no").toString());
		LogUtils.logDebug("imagePath:" + esignImagePath);
		// The image is fetched only for a non-empty path, on its own thread because Android
		// forbids network access on the main thread.
		if(!esignImagePath.equals("")){
			new Thread(new ImageDownloadTask(this)).start();
		}

		// Any status other than "4" leaves the right button blank and disabled, so the upload
		// screen can't be opened.
		if(orderStatus.equals("4")){
			rightButton.setText("去上传");
			rightButton.setOnClickListener(new ElectronicSlipListener(this));
		}else{
			rightButton.setText("");
			rightButton.setEnabled(false);
		}
    }


}
