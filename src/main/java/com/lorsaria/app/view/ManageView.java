/*
 * Shows a trade summary for a date range that defaults to the last seven days: settled, total,
 * successful and failed amounts and counts, plus fees and rate. initViews fills in the range and
 * finds the views, then loadSummary sends an F101 request with that range. ResponseCallback
 * handles the reply, and showSummary writes the values into the text views. The two date buttons
 * share one click listener, and dateDialog, pickTarget and the year, month and day fields hold
 * date-pick state.
 */
package com.lorsaria.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsaria.app.Singleton.UserSingleton;
import com.lorsaria.common.callback.ResultListener;
import com.lorsaria.common.request.RequestTask;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.EmptyUtils;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.mpos_individual.R;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ManageView extends RelativeLayout {

    private UserSingleton us = UserSingleton.INSTANCE;
    private EmptyUtils eu = new EmptyUtils();

    private ResultHandler callback = new ResponseCallback(this);

    /**
     * sdf1 gives the compact form sent in requests, and sdf2 gives the dashed form shown on the
     * buttons.
     */
    private SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
    private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Both dates are kept in the compact yyyyMMdd form because loadSummary sends them unchanged.
     */
    String beginDate;
    String endDate;

    private TextView totalMoneyView;
    private TextView allMoneyView;
    private TextView successMoneyView;
    private TextView failMoneyView;
    private TextView commissionMoneyView;
    private TextView allDealView;
    private TextView successDealView;
    private TextView failDealView;
    private TextView commissionRateView;

    TaxisDateDialog dateDialog;

    int pickTarget;
    String yearValue;
    String monthValue;
    String dayValue;

    Context context;

    private View.OnClickListener clickListener = new DateButtonListener(this);

    Button minButton;
    Button maxButton;

    ResultListener requestCallback = new DatePickCallback(this);

    private Calendar calendar;

    /**
     * Same rule as the formatter in DetailView: at least two decimals in the default locale, and
     * NumberFormatException for text that is not a number.
     */
    public static String formatAmount(String textAmount) {
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMinimumFractionDigits(2);
        BigDecimal amount = new BigDecimal(textAmount);

        return formatter.format(amount);
    }

    public ManageView(Context context) {
        this(context, null);
    }

    public ManageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_deal_manage, this, true);

        this.context = context;
        // initViews must run first, because it sets beginDate and endDate, which loadSummary
        // sends.
        initViews();
        loadSummary();
    }

    /**
     * Every key must be present, because each value is read with toString and a missing key throws
     * NullPointerException. The text views change only when all checked values are non-empty. The
     * rate is not part of that check and gets a "%" appended, so "0.6" shows as "0.6%".
     */
    void showSummary(Map summary) {
        String totalMoney = formatAmount(summary.get("settlement_amount").toString());
        String allMoney = formatAmount(summary.get("trans_amount").toString());
        String allDeal = summary.get("trans_count").toString();
        String successMoney = formatAmount(summary.get("suc_amount").toString());
        String successDeal = summary.get("suc_count").toString();
        String failMoney = formatAmount(summary.get("fail_amount").toString());
        String failDeal = summary.get("fail_count").toString();
        String commissionMoney = formatAmount(summary.get("trans_fee").toString());
        String commissionRate = summary.get("rate").toString() + "%";

        if (! totalMoney.isEmpty() && ! allMoney.isEmpty() && ! allDeal.isEmpty() &&
                ! successMoney.isEmpty() && ! successDeal.isEmpty() && ! failMoney.isEmpty() &&
                ! failDeal.isEmpty() && ! commissionMoney.isEmpty()) {

            totalMoneyView.setText(totalMoney);
            allMoneyView.setText(allMoney);
            allDealView.setText(allDeal);
            successMoneyView.setText(successMoney);
            successDealView.setText(successDeal);
            failMoneyView.setText(failMoney);
            failDealView.setText(failDeal);
            commissionMoneyView.setText(commissionMoney);
            commissionRateView.setText(commissionRate);
        }
    }

    private void initViews() {
        minButton = (Button) findViewById(R.id.date_min_btn);
        maxButton = (Button) findViewById(R.id.date_max_btn);

        minButton.setOnClickListener(clickListener);
        maxButton.setOnClickListener(clickListener);

        // The end of the range is now, and the start is seven days earlier; each is formatted once
        // for the request and once for its button.
        endDate = sdf1.format(new Date());
        String maxDate = sdf2.format(new Date());

        calendar = Calendar.getInstance();

        calendar.add(Calendar.DATE, -7);//minus number would decrement the days
        beginDate = sdf1.format(calendar.getTime());
        String minDate = sdf2.format(calendar.getTime());

        minButton.setText(minDate);
        maxButton.setText(maxDate);

        LogUtils.logInfo(endDate);
        LogUtils.logInfo(beginDate);

        totalMoneyView = (TextView) findViewById(R.id.total_money);
        allMoneyView = (TextView) findViewById(R.id.all_money);
        successMoneyView = (TextView) findViewById(R.id.success_money);
        failMoneyView = (TextView) findViewById(R.id.fail_money);
        commissionMoneyView = (TextView) findViewById(R.id.commission_money);

        allDealView = (TextView) findViewById(R.id.all_deal);
        successDealView = (TextView) findViewById(R.id.success_deal);
        failDealView = (TextView) findViewById(R.id.fail_deal);
        commissionRateView = (TextView) findViewById(R.id.commission_rate);
    }

    /**
     * Can be called again to reload the summary; it sends whatever beginDate and endDate hold when
     * it is called.
     */
    public void loadSummary() {
        Map<String, Object> params = new HashMap<>();
        params = us.getParamMap();
        params.put("req_code", "F101");
        params.put("user_type", us.getAccountType());
        params.put("begin_date", beginDate);
        params.put("end_date", endDate);
        params.put("merchant_id_zf", us.getMerchantIDZF());

        LogUtils.logInfo("F101上送:" + params.toString());

        new RequestTask(context, "http://server.example:8844/mobi", params, callback).execute();
    }


}
