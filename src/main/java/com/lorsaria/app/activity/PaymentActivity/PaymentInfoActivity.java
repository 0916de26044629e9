/*
 * Screen where the user picks a fee and a settlement type for a card payment before the swipe
 * step. onCreate reads the amount from the intent extras and the fee list from UserSingleton, then
 * wires the click listeners. The popups write back into package-level fields (mcc, mccFee, t0Fee,
 * feeSelected), which SubmitClickListener reads when it hands the values to QposManager. applyFee
 * and updateT0Fee hold the fee arithmetic, and each keeps its result as a string rounded to two
 * decimals.
 */
package com.lorsaria.app.activity.PaymentActivity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dspread.xpos.QPOSService;
import com.lorsaria.app.Singleton.UserSingleton;
import com.lorsaria.app.callback.QposManager;
import com.lorsaria.common.activity.BaseActivity;
import com.lorsaria.common.activity.BaseApplication;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.mpos_individual.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PaymentInfoActivity extends BaseActivity {

    private Button btnNext;
    private TextView transAmountView;
    private Button btnBackup;
    QposManager paymentManager;
    private TextView t0RateView;
    private QPOSService posService;
    private TextView t0FeeView;
    /**
     * Set true only by FeeItemClickListener; while it is false, submitting derives mcc and the fee
     * from the first feeList entry.
     */
    boolean feeSelected = false;
    UserSingleton user = UserSingleton.INSTANCE;
    private boolean feeChanged = false;
    /**
     * Percent value from fee_discount, kept as text; it can be empty, and then submit sends the
     * rate "0".
     */
    String feeDiscount = "0";
    /**
     * Fee code built from a fee_no with its second character set to the settlement digit; it is
     * null until a fee is picked or submit runs.
     */
    String mcc;
    double transAmount = 0;
    private double feeRate = 0;
    private double mccFeeBase = 0;
    /**
     * Fee for the chosen entry as text, rounded by applyFee; submit refuses the payment when this
     * exceeds transAmount.
     */
    String mccFee = "0";
    private double t0Rate = 0;
    private double t0FeeBase = 0;
    String t0Fee = "0";
    /**
     * Fee entries as maps; applyFee reads fee_discount, whether_max, fee_count_type, max_amt and
     * fee_amt, mostly through toString, so the keys it needs must be present.
     */
    List feeList;
    TextView paymentTypeView;
    TextView feeView;
    RelativeLayout localBtn1;
    RelativeLayout localBtn;
    /**
     * Request parameter map obtained from UserSingleton; UploadResultCallback puts its request
     * keys into it before sending.
     */
    Map paramMap = user.getParamMap();

    private ArrayList cachedList;
    /**
     * The callbacks are built during field initialisation, so each holds this activity before
     * onCreate runs.
     */
    private ResultHandler uploadCallback = new UploadResultCallback(this);
    ResultHandler resultCallback = new SubmitResultCallback(this);
    ResultHandler queryCallback = new QueryResultCallback(this);

    Intent intent;
    PopupWindow feePopup;
    PopupWindow payTypePopup;

    @Override
    public void onBackPressed() {
        BaseApplication.finishActivity(this, getSupportFragmentManager());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_deal_apply_new);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        paymentManager = QposManager.getInstance(this,this);
        posService = QposManager.getQposService();
        System.gc();
        // initViews must run after setContentLayout, because it looks up every view by id in that
        // layout.
        initViews();
    }

    private void initViews() {

        cachedList = new ArrayList();

        btnNext = (Button) findViewById(R.id.btn_next);
        btnBackup = (Button) findViewById(R.id.backup);
        localBtn = (RelativeLayout) findViewById(R.id.local_btn);
        localBtn1 = (RelativeLayout) findViewById(R.id.local_btn1);
        feeView = (TextView) findViewById(R.id.tv_t0_fee);
        transAmountView = (TextView) findViewById(R.id.trans_amount);
        paymentTypeView = (TextView) findViewById(R.id.payment_type);
        t0RateView = (TextView) findViewById(R.id.t0_rate);
        t0FeeView = (TextView) findViewById(R.id.t0_fee);

        // The extras must carry trans_amount and trans_amount_show; a missing bundle, or a
        // trans_amount that does not parse as a double, throws here.
        Bundle bundle = getIntent().getExtras();

        transAmountView.setText("¥" + bundle.getString("trans_amount_show"));
        // For example, "100.00" gives transAmount 100.0, the base for both fee calculations.
        transAmount = Double.valueOf(bundle.getString("trans_amount"));


        feeList = user.getFeeList();
        // feeList must hold at least one entry; its first name is the default, and
        // SubmitClickListener falls back to that same entry when no fee was picked.
        String feeName =  ((Map) feeList.get(0)).get("fee_name").toString();
        paymentTypeView.setText(feeName);

        btnBackup.setOnClickListener(new BackClickListener(this));
        localBtn.setOnClickListener(new FeeClickListener(this));
        localBtn1.setOnClickListener(new PayTypeClickListener(this));
        btnNext.setOnClickListener(new SubmitClickListener(this, bundle));
    }


    final void showFeePopup() {

        // Entries keep feeList order, because FeeItemClickListener maps the clicked position back
        // into feeList.
        String[] feeArr = new String[feeList.size()];

        for (int i = 0; i < feeList.size(); i++) {

            // Every branch sets the entry to fee_name, but whether_max is read only for count type
            // "1", so those entries must carry it.
            String countType = ((Map) feeList.get(i)).get("fee_count_type").toString();
            if(countType.equals("1")){
                feeArr[i] = ((Map) feeList.get(i)).get("fee_name").toString();
                String isLimit = ((Map) feeList.get(i)).get("whether_max").toString();
                if(isLimit.equals("0")){
                    feeArr[i] = ((Map) feeList.get(i)).get("fee_name").toString();
                }
            } else {
                feeArr[i] = ((Map) feeList.get(i)).get("fee_name").toString();
            }

        }

        ListView listView = new ListView(this);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.paytype_item);
        adapter.addAll(feeArr);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new FeeItemClickListener(this, feeArr));

        // The popup is created on the first call and reused on later calls, keeping the width of
        // localBtn at that time.
        if(feePopup == null) {
            int width = localBtn.getWidth();
            feePopup =new PopupWindow(listView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            feePopup.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        }

        feePopup.showAsDropDown(localBtn);
    }

    /**
     * Sets feeDiscount and mccFee for entry idx. A percentage fee is transAmount times
     * fee_discount percent, so 1000 at "0.6" gives 6.0. whether_max "0" with count type "1" caps
     * this at max_amt. whether_max "1" uses fee_amt for count type "0" and the uncapped percentage
     * for "1". Any other combination leaves mccFee from the previous call.
     */
    void applyFee(int idx) {

        feeDiscount = ((Map) feeList.get(idx)).get("fee_discount").toString();
        if(!feeDiscount.equals("")){
            // An empty discount skips this line, so feeRate keeps the rate of the previously
            // applied entry, or 0 on the first call.
            feeRate = Double.valueOf(feeDiscount) * 0.01;
        }
        mccFeeBase = transAmount * feeRate;
        Object isLimit = ((Map) feeList.get(idx)).get("whether_max");
        // equals runs on the raw map value, so a String "0" matches but a numeric 0 does not; a
        // missing whether_max throws.
        if (isLimit.equals("0")) {
            Object countType = ((Map) feeList.get(idx)).get("fee_count_type");
            if (countType.equals("1")) {
                // a capped percentage fee never exceeds max_amt
                String maxFeeAmt = ((Map) feeList.get(idx)).get("max_amt").toString();
                double dMaxFeeAmt = Double.valueOf(maxFeeAmt);
                // For example, a base of 35 against max_amt "20" gives mccFee "20", while a base
                // of 12 gives "12.0" before rounding.
                if (mccFeeBase >= dMaxFeeAmt) {
                    mccFee = maxFeeAmt;
                } else {
                    mccFee = String.valueOf(mccFeeBase);
                }
            }
        } else {
            Object isLimit1 = ((Map) feeList.get(idx)).get("whether_max");
            if (isLimit1.equals("1")) {
                Object countType1 = ((Map) feeList.get(idx)).get("fee_count_type");
                if(countType1.equals("0")){
                    mccFee = ((Map) feeList.get(idx)).get("fee_amt").toString();
                } else if (countType1.equals("1")) {
                    mccFee = String.valueOf(mccFeeBase);
                }
            }
        }
        LogUtils.logDebug("mccf" + mccFee);
        // The #.## pattern drops trailing zeros, so 6.0 becomes "6" and 6.456 becomes "6.46".
        DecimalFormat df = new DecimalFormat("#.##");
        // the computed fee is rounded to two decimals
        mccFee = df.format(Double.valueOf(mccFee));
    }

    /**
     * The T0 fee is transAmount times the user's T0 percent, so 1000 at "0.5" gives t0Fee "5"; no
     * view is updated here.
     */
    final void updateT0Fee(){
        t0Rate = Double.valueOf(user.getT0()) * 0.01;
        t0FeeBase = transAmount * t0Rate;
        DecimalFormat df = new DecimalFormat("#.##");
        t0Fee = String.valueOf(t0FeeBase);
        t0Fee = df.format(Double.valueOf(t0Fee));
    }

    /**
     * Shown by SubmitResultCallback after a "0000" reply; the dialog cannot be cancelled, so its
     * confirm button, which opens LoginActivity, is the only way to close it.
     */
    final void showSuccessDialog() {

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("提交成功")
                .setMessage("请耐心等待商户法人验证!")
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.confirm), new SuccessDialogListener(this))
                .create();
        alertDialog.show();
    }

}
