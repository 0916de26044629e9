/*
 * Payment screen variant built on activity_deal_apply, where fees are picked from an AlertDialog
 * list and a checkbox toggles the T0 rate row. The selection and checkbox listeners write mcc and
 * the fee fields back into this activity's package-level fields. refreshT0Fee both computes the T0
 * fee and shows it together with the rate.
 */
package com.lorsaria.app.activity.PaymentActivity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TableRow;
import android.widget.TextView;

import com.dspread.xpos.QPOSService;
import com.lorsaria.app.Singleton.UserSingleton;
import com.lorsaria.app.callback.QposManager;
import com.lorsaria.common.activity.BaseActivity;
import com.lorsaria.common.activity.BaseApplication;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.mpos_individual.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PaymentInfoActivityBackup extends BaseActivity {

    private Button btnNext;
    private TextView transAmountView;
    private Button localBtn;
    QposManager paymentManager;
    /**
     * The checkbox, T0 row and divider are driven together by RateCheckListener; the row and
     * divider are shown when it is checked and removed from layout when it is unchecked.
     */
    CheckBox rateCheckBox;
    TableRow rateRow;
    View divider;
    private TextView t0RateView;
    private QPOSService posService;
    private TextView t0FeeView;
    boolean feeSelected = false;
    UserSingleton user = UserSingleton.INSTANCE;
    private boolean flag = false;
    String mccFeeCode = "0";
    String feeDiscount = "0";
    String feeAmount;
    /**
     * RateCheckListener rewrites the second character of this code when the checkbox changes, and
     * leaves it alone while it is null or empty.
     */
    String mcc;
    double transAmount = 0;
    double feeRateValue = 0;
    double feeAmountValue = 0;
    String mccFee = "0";
    private double t0Rate = 0;
    private double t0FeeBase = 0;
    String t0Fee = "0";
    List feeList;
    TextView payTypeView;
    TextView feeView;
    TextView rateView;
    Map paramMap = user.getParamMap();

    private List auxList;
    private List auxList2;
    private ArrayList cachedList;
    /**
     * These callbacks are built during field initialisation, so each holds this activity before
     * onCreate runs.
     */
    private ResultHandler feeCallback = new IdCardUploadCallback(this);
    ResultHandler t0Callback = new PaymentResultCallback(this);
    ResultHandler queryCallback = new LogResponseCallback(this);

    Intent intent;

    @Override
    public void onBackPressed() {
        BaseApplication.finishActivity(this, getSupportFragmentManager());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_deal_apply);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        paymentManager = QposManager.getInstance(this,this);
        posService = QposManager.getQposService();
        auxList = new ArrayList();
        auxList2 = new ArrayList();
        initViews();
    }

    private void initViews() {

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.deal_apply_payment));

        cachedList = new ArrayList();

        rateRow = (TableRow) findViewById(R.id.row2);
        divider = (View) findViewById(R.id.row_divide);
        btnNext = (Button) findViewById(R.id.btn_next);
        localBtn = (Button) findViewById(R.id.local_btn);
        transAmountView = (TextView) findViewById(R.id.trans_amount);
        payTypeView = (TextView) findViewById(R.id.payment_type);

        rateView = (TextView) findViewById(R.id.payment_rate);
        feeView = (TextView) findViewById(R.id.payment_fee);
        t0RateView = (TextView) findViewById(R.id.t0_rate);
        t0FeeView = (TextView) findViewById(R.id.t0_fee);

        rateCheckBox = (CheckBox) findViewById(R.id.cb_rate_choice);

        Bundle bundle = getIntent().getExtras();

        // The extras must carry trans_amount_show and a trans_amount that parses as a double, or
        // onCreate throws here.
        transAmountView.setText(bundle.getString("trans_amount_show"));
        transAmount = Double.valueOf(bundle.getString("trans_amount"));


        // If feeList is empty, showFeeChoices later opens a dialog with no items.
        feeList = user.getFeeList();

        // RateCheckListener reaches refreshT0Fee, which reads transAmount, so the amount is parsed
        // before the listener is attached.
        rateCheckBox.setOnCheckedChangeListener(new RateCheckListener(this));
        localBtn.setOnClickListener(new FeeDialogClickListener(this));
        btnNext.setOnClickListener(new PaymentConfirmClickListener(this, bundle));

        Button button = (Button) findViewById(R.id.backup);
        button.setOnClickListener(new PaymentBackClickListener(this));
    }


    /**
     * Lists every fee name in feeList order and passes the same array to FeeOptionSelectListener,
     * so item positions match feeList indexes.
     */
    void showFeeChoices(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] feeArr = new String[feeList.size()];
        for (int i = 0; i < feeList.size(); i++) {
            feeArr[i] = ((Map) feeList.get(i)).get("fee_name").toString();
        }

        builder.setItems(feeArr, new FeeOptionSelectListener(this, feeArr));
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows the user's T0 percent and the resulting fee; for example, getT0 "0.6" and an amount of
     * 500 give the rate text "0.6%" and the fee "￥3".
     */
    final void refreshT0Fee(){
        t0RateView.setText(user.getT0() + "%");
        // getT0 must parse as a double; otherwise this throws after the rate text above has
        // already been set.
        t0Rate = Double.valueOf(user.getT0()) * 0.01;
        t0FeeBase = transAmount * t0Rate;
        DecimalFormat df = new DecimalFormat("#.##");
        t0Fee = String.valueOf(t0FeeBase);
        t0Fee = df.format(Double.valueOf(t0Fee));
        t0FeeView.setText("￥" + t0Fee);
    }



    /**
     * Non-cancelable dialog like the one on the other screen, but here the confirm button is
     * handled by LoginRedirectListener.
     */
    final void showSuccessDialog() {

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("提交成功")
                .setMessage("请耐心等待商户法人验证!")
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.confirm), new LoginRedirectListener(this))
                .create();
        alertDialog.show();
    }

}
