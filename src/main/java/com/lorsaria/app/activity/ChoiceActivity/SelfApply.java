/*
 * Self-application form that gathers the account holder's name, ID number, payout bank, branch and
 * card number (typed twice), plus agreement consent. Click listeners and onActivityResult fill the
 * fields and bank choices. validateAndBuildParams checks the inputs and builds an "H101" parameter
 * map that it stores in UserSingleton. submitApply reads that map back, changes it to an "B105"
 * request with the session token and sends it through RequestTask, which passes the reply to
 * httpCallback. submitApply relies on validateAndBuildParams having stored the map first.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsaria.app.Singleton.UserSingleton;
import com.lorsaria.app.view.MessageDialog;
import com.lorsaria.app.view.WheelDialog;
import com.lorsaria.common.activity.BaseActivity;
import com.lorsaria.common.activity.BaseApplication;
import com.lorsaria.common.callback.ProgressCallback;
import com.lorsaria.common.request.RequestTask;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.mpos_individual.R;

import java.util.HashMap;
import java.util.Map;

public class SelfApply extends BaseActivity {
    Intent intent;
    private TextView agreementText;
    EditText accountNameEdit, accountIdEdit, cardNumEdit, cardNumConfirmEdit;
    TextView localText, openBankText, receiveBankText;
    CheckBox agreeCheck;
    /**
     * Must be true for validateAndBuildParams to pass; it is not set in the code here.
     */
    boolean agreed;
    /**
     * Inputs read by validateAndBuildParams; every one used there must be non-null, because
     * isEmpty and equals are called on them.
     */
    String accountNo, bankNo, managerName, idCardNo, inAreaNo, inCityNo, cardNo, confirmCardNo, receiptsBankName, bankName;
    /**
     * Branch line number: set by the request-1 result, cleared by resetBankPoint and sent as
     * "line_number".
     */
    private String lineNumber;
    Button localButton;
    WheelDialog applyDialog;
    MessageDialog warnDialog;
    private Button nextButton, bankButton, agreementButton, backupButton, bankPointButton;
    private View areaLayout;
    ProgressCallback applyResultListener = new BankSelectCallback(this);

    /**
     * Replaced by UserSingleton's map in submitApply, so this field and the singleton share one
     * map afterwards.
     */
    Map params = new HashMap();
    UserSingleton userSingleton = UserSingleton.INSTANCE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_self_apply);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        bindViews();
    }

    private void bindViews() {
        ((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.self_apply));
        accountNameEdit = (EditText) findViewById(R.id.account_name);
        accountIdEdit = (EditText) findViewById(R.id.account_id);
        localText = (TextView) findViewById(R.id.account_local);
        openBankText = (TextView) findViewById(R.id.sign_account_open_bank);
        receiveBankText = (TextView) findViewById(R.id.sign_receive_bank);
        cardNumEdit = (EditText) findViewById(R.id.sign_card_num);
        cardNumConfirmEdit = (EditText) findViewById(R.id.sign_card_num_cf);
        agreeCheck = (CheckBox) findViewById(R.id.agree_deal);
        agreementButton = (Button) findViewById(R.id.user_agreement);
        areaLayout = findViewById(R.id.ll5);
        bankPointButton = (Button) findViewById(R.id.bank_point_btn_text);
        agreementText = (TextView) findViewById(R.id.agree_deal_text);
        agreementText.setOnClickListener(new SelfApplyToggleListener(this));

        accountNameEdit.addTextChangedListener(new SelfApplyChineseInputWatcher(this));
        bankButton = (Button) findViewById(R.id.bank_btn);
        localButton = (Button) findViewById(R.id.local_btn);
        localButton.setOnClickListener(new OpenDialogClickListener(this));
        areaLayout.setOnClickListener(new BankPointClickListener(this));
        bankButton.setOnClickListener(new BankNameClickListener(this));
        nextButton = (Button) findViewById(R.id.btn_next);
        backupButton = (Button) findViewById(R.id.backup);
        nextButton.setOnClickListener(new SubmitClickListener(this));
        backupButton.setOnClickListener(new SelfApplyBackClickListener(this));
        agreementButton.setOnClickListener(new AgreementClickListener(this));
    }

    /**
     * Runs when a new bank is chosen, so a branch and line number picked for the earlier bank are
     * not kept.
     */
    final void resetBankPoint() {
        bankPointButton.setText("请选择营业网点");
        openBankText.setText("");
        lineNumber = "";
    }

    final boolean validateAndBuildParams() {
        // The single | evaluates every isEmpty call, so a null in any of these fields throws
        // rather than being skipped; the card numbers, area codes and line number are not checked
        // here.
        if (managerName.isEmpty() |
                idCardNo.isEmpty() |
                bankName.isEmpty() |
                receiptsBankName.isEmpty() |
                accountNo.isEmpty()) {
            ToastUtils.showToast(getResources().getString(R.string.tips_finish));
        } else if (!agreed) {
            ToastUtils.showToast(getResources().getString(R.string.tips_finish));
        } else if (cardNo.equals(confirmCardNo)) {
            params.put("t0_flag", "0");
            params.put("req_code", "H101");
            params.put("user_id", userSingleton.getUserID());
            params.put("memberNo", userSingleton.getPhoneNo());
            params.put("phoneNo", userSingleton.getPhoneNo());
            params.put("manager", managerName);
            params.put("docType", "01");
            params.put("idCardNo", idCardNo);
            params.put("bankName", bankName);
            params.put("inAreaNo", inAreaNo);
            params.put("inCityNo", inCityNo);
            params.put("line_number", lineNumber);
            params.put("settleAcctName", managerName);
            // Uses the confirmed number, which here equals cardNo.
            params.put("settleAcct", confirmCardNo);
            params.put("seq", userSingleton.getDeviceName());
            params.put("receipts_bankname", receiptsBankName);
            params.put("device_uuid", userSingleton.getIMEI());
            // Stored in the singleton so that submitApply and other screens can read the same map.
            userSingleton.setParamMap(params);
            LogUtils.logError(params.toString());
            return true;
        } else if (!cardNo.equals(confirmCardNo)) {
            new MessageDialog(this, "两次输入的银行卡号不一致", "温馨提示").show();
        }
        return false;
    }

    final void submitApply() {
        // Reads back the map saved by validateAndBuildParams and changes req_code from H101 to
        // B105, keeping the other fields.
        params = userSingleton.getParamMap();
        params.put("req_code", "B105");
        params.put("s_token", userSingleton.getS_token());
        params.put("user_id", userSingleton.getUserID());
        params.put("device_uuid", userSingleton.getIMEI());
        userSingleton.setParamMap(params);
        // Runs asynchronously and sends the response to httpCallback; that field is declared below
        // but is set when the object is constructed, before any click can call this.
        new RequestTask(this, "http://server.example:8844/mobi", params, httpCallback).execute();
    }

    private ResultHandler httpCallback = new SelfApplyResultCallback(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.logInfo("" + requestCode);
        LogUtils.logInfo("" + resultCode);
        switch (requestCode) {
            // Request 0 is the bank choice: result code 0 only shows a toast, and any other result
            // needs data with BANK_NAME and BANK_NO extras.
            case 0:
                if (resultCode == 0) {
                    ToastUtils.showToast(getResources().getString(R.string.tips_choose_bank));
                } else {
                    bankButton.setTextColor(getResources().getColor(R.color.transparent));
                    receiveBankText.setText(data.getExtras().getString("BANK_NAME"));
                    bankNo = data.getExtras().getString("BANK_NO");
                    resetBankPoint();
                }
                break;
            case 1:
                // Request 1 is the branch choice; a result code of 0 keeps the earlier branch and
                // lineNumber.
                if (resultCode != 0) {
                    bankPointButton.setText("");
                    openBankText.setText(data.getExtras().getString("BANK_NAME"));
                    lineNumber = data.getExtras().getString("LINE_NUMBER");
                }
                break;

        }
    }

    @Override
    public void onBackPressed() {
        BaseApplication.finishActivity(this, getSupportFragmentManager());
    }

}
