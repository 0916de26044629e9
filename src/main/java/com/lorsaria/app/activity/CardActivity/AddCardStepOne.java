/*
 * Collects the details needed to bind a bank card and sends two server requests: one asks for an
 * SMS verification code, the other submits the binding. Two option dialogs fill the card-type and
 * ID-type fields through a wheel picker. showOptionDialog writes the shared optionNames and
 * selectedValue arrays, the wheel listeners update them, and the dialog's confirm button reads
 * them. After a code request succeeds, a background countdown thread posts ticks to
 * countdownHandler, which keeps the get-code button disabled until the count ends. A successful
 * bind sets result code 100 and closes the screen so the card list reloads.
 */
package com.lorsaria.app.activity.CardActivity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsaria.app.Singleton.UserSingleton;
import com.lorsaria.app.view.WheelView;
import com.lorsaria.common.activity.BaseActivity;
import com.lorsaria.common.request.RequestTask;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.mpos_individual.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AddCardStepOne extends BaseActivity {
    /**
     * 选择证件类型
     */
    private TextView certTypeView;
    /**
     * Maps each display label to its ID-type code. It is rebuilt every time the dialog opens, and
     * submitBindCard uses it to turn the shown label back into a code, so it stays null until the
     * ID-type dialog has been opened once.
     */
    private LinkedHashMap certTypeMap;
    /**
     * 选择卡片类型
     */
    TextView cardTypeView;
    /**
     * Maps card-type labels to their codes, built the same way and at the same moment as
     * certTypeMap.
     */
    private LinkedHashMap cardTypeMap;
    /**
     * 验证码
     */
    TextView getCodeView;
    /**
     * Shared between the UI thread and the countdown thread, hence volatile. onDestroy sets it,
     * the thread sets it when a count ends, and SendCodeCallback clears it before each new thread
     * starts.
     */
    volatile boolean destroyed = false;
    /**
     * One runnable is reused, and each successful code request wraps it in a new Thread.
     */
    Runnable countdownTask = new CountdownRunnable(this);
    Thread countdownThread;
    /**
     * Built in a field initializer while the activity is constructed, so its messages are handled
     * on the UI thread, where the button can be changed.
     */
    Handler countdownHandler = new CountdownHandler(this);
    /**
     * 绑卡按钮
     */
    private Button bindButton;
    /**
     * 对话框
     */
    private WheelView wheelView;
    /**
     * optionNames holds the labels of the dialog currently open. selectedValue is a one-element
     * array that the listener classes write into, and it stays null until the wheel reports a
     * selection.
     */
    String[] optionNames;
    String[] selectedValue;
    /**
     * 卡片信息输入控件
     */
    private EditText cardUserInput;
    private EditText cardNoInput;
    private EditText phoneInput;
    private EditText codeInput;
    private EditText certNoInput;
    private EditText expiryDateInput;
    private EditText cardBackNoInput;
    /**
     * Both rows start hidden and are shown only when a non-debit card type is confirmed. Their
     * visibility also decides which checks validateInput runs.
     */
    View expiryDateRow;
    View cardBackNoRow;
    /**
     * Supplies the session fields (token, user, merchant, device) that both requests send.
     */
    private UserSingleton userSingleton = UserSingleton.INSTANCE;
    private ResultHandler sendCodeCallback = new SendCodeCallback(this);
    private ResultHandler bindCardCallback = new BindCardCallback(this);
    private boolean busy = false;

    /* ------------------------分隔符------------------------------ */

    private void showOptionDialog(LinkedHashMap options, String title, TextView targetView) {
        // The LinkedHashMap's insertion order sets the wheel order, so 借记卡 comes before 信用卡 and
        // 身份证 comes first among ID types.
        optionNames = (String[]) options.keySet().toArray(new String[0]);
        if (wheelView != null) wheelView = null;
        // A fresh array for each dialog, so a choice made in the previous dialog never carries
        // over into this one.
        selectedValue = new String[1];
        View view = LayoutInflater.from(this).inflate(R.layout.wheel_view, null);
        wheelView = (WheelView) view.findViewById(R.id.wheel_view_wv);
        wheelView.setOffset(1);
        wheelView.setItems(Arrays.asList(optionNames));
        wheelView.setSeletion(0);
        wheelView.setOnWheelViewListener(new WheelSelectListener(this));
        new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(
                        "完成", new WheelConfirmListener(this, targetView))
                .show();
    }

    private void initViews() {
        bindButton = (Button) findViewById(R.id.btn_bind_card);
        bindButton.setOnClickListener(new SubmitCardClickListener(this));

        expiryDateRow = findViewById(R.id.row_expiry_date);
        expiryDateRow.setVisibility(View.GONE);
        cardBackNoRow = findViewById(R.id.row_card_back_no);
        cardBackNoRow.setVisibility(View.GONE);
        getCodeView = (TextView) findViewById(R.id.btn_get_code);
        getCodeView.setOnClickListener(new VerifyCodeClickListener(this));
        certTypeView = (TextView) findViewById(R.id.btn_choose_ccac_type);
        certTypeView.setOnClickListener(new CertTypeClickListener(this));
        cardTypeView = (TextView) findViewById(R.id.btn_choose_card_type);
        cardTypeView.setOnClickListener(new CardTypeClickListener(this));
        cardUserInput = (EditText) findViewById(R.id.et_card_user);
        cardNoInput = (EditText) findViewById(R.id.et_card_no);
        phoneInput = (EditText) findViewById(R.id.et_phone_no);
        codeInput = (EditText) findViewById(R.id.et_identify_code);
        expiryDateInput = (EditText) findViewById(R.id.et_expiry_date);
        cardBackNoInput = (EditText) findViewById(R.id.et_back_card_no);
        certNoInput = (EditText) findViewById(R.id.et_caac);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText("添加常用卡");
        Button backup = (Button) findViewById(R.id.backup);
        backup.setOnClickListener(new CardStepBackListener(this));
    }

    /**
     * The labels map to card-type codes 10 and 20, and CardDetailActivity later shows code 20 as
     * credit.
     */
    final void showCardTypeDialog() {
        cardTypeMap = new LinkedHashMap();
        cardTypeMap.put("借记卡", "10");
        cardTypeMap.put("信用卡", "20");
        showOptionDialog(cardTypeMap, "请选择卡类型", cardTypeView);
    }

    final void showCertTypeDialog() {
        certTypeMap = new LinkedHashMap();
        certTypeMap.put("身份证", "0");
        certTypeMap.put("护照", "1");
        certTypeMap.put("军官证", "2");
        certTypeMap.put("回乡证", "C");
        certTypeMap.put("警官证", "G");
        certTypeMap.put("台胞证", "X");
        certTypeMap.put("士兵证", "Y");
        certTypeMap.put("其他证件", "Z");
        showOptionDialog(certTypeMap, "请选择证件类型", certTypeView);
    }

    /**
     * Sends the phone number exactly as typed, with no check. The response goes to
     * SendCodeCallback, which starts the countdown.
     */
    final void requestVerifyCode() {
        Map params = new HashMap();
        params.put("req_code", "A104");
        params.put("type", "8");
        params.put("device_uuid", userSingleton.getIMEI());
        params.put("mobile_no", phoneInput.getText().toString());
        params.put("user_id", userSingleton.getUserID());
        RequestTask task =
                new RequestTask(this, "http://mobile.example:8844/mobi", params, sendCodeCallback);
        task.execute();
    }

    /**
     * When the credit-only rows are visible, only those two fields are checked; otherwise all
     * seven base fields, including both chosen labels, must be non-empty.
     */
    final boolean validateInput() {
        boolean valid = true;
        if (expiryDateRow.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(expiryDateInput.getText().toString()) ||
                    TextUtils.isEmpty(cardBackNoInput.getText().toString())) {
                valid = false;
            }
        } else {
            if (TextUtils.isEmpty(cardUserInput.getText().toString()) ||
                    TextUtils.isEmpty(cardNoInput.getText().toString()) ||
                    TextUtils.isEmpty(phoneInput.getText().toString()) ||
                    TextUtils.isEmpty(codeInput.getText().toString()) ||
                    TextUtils.isEmpty(certNoInput.getText().toString()) ||
                    TextUtils.isEmpty(certTypeView.getText().toString()) ||
                    TextUtils.isEmpty(cardTypeView.getText().toString())) {
                valid = false;
            }
        }
        return valid;
    }

    /**
     * Both type codes are looked up by the label shown in each field, e.g. a field showing 信用卡
     * sends cardType 20. The response goes to BindCardCallback.
     */
    final void submitBindCard() {
        Map params = new HashMap();
        params.put("req_code", "K105");
        params.put("s_token", userSingleton.getS_token());
        params.put("merchant_id", userSingleton.getMerchantID());//商户ID
        params.put("merchant_name", userSingleton.getMerchantName());//商户名称
        params.put("mobile_no", userSingleton.getPhoneNo());//商户电话
        params.put("device_uuid", userSingleton.getIMEI());//设备号
        params.put("verify_code", codeInput.getText().toString());//验证码
        params.put("user_id", userSingleton.getUserID());//用户ID
        params.put("accountNo", cardNoInput.getText().toString());//绑定卡号
        params.put("subscriberName", cardUserInput.getText().toString());//银行卡上的用户名
        params.put("identificationTypeCode", certTypeMap.get(certTypeView.getText().toString()));//证件类型
        params.put("identificationNo", certNoInput.getText().toString());//证件号
        params.put("phoneNo", phoneInput.getText().toString());//预留手机号
        params.put("cardType", cardTypeMap.get(cardTypeView.getText().toString()));//卡类型
        params.put("cvn2", cardBackNoInput.getText().toString());//信用卡：卡背后的安全码/借记卡：空
        // Slashes are removed before sending, so an entry typed as 12/34 is sent as 1234.
        params.put("validData", expiryDateInput.getText().toString().replace("/", ""));//信用卡：有效日期/借记卡：空
        RequestTask task =
                new RequestTask(this, "http://mobile.example:8844/mobi", params, bindCardCallback);
        task.execute();
    }

    /* ------------------------分隔符------------------------------ */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.add_card_step1);
        // Must run after the layout is set, because every findViewById in initViews depends on it.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown thread's outer loop the next time it checks the flag.
        destroyed = true;
    }
}
