/*
 * Shows a pull-to-refresh, paged list of trade records and opens a detail screen when a row is
 * tapped. Construction inflates the layout, binds a SimpleAdapter to the records list and sends an
 * F102 query for page one at once. The shared OrderListCallback handles the reply to both the
 * first query and the filtered query. Tabs for date, device and sales have their own listeners,
 * and loadFilteredDetail re-sends F102 with a filter chosen by queryType and selectedIndex.
 * Request parameters start from the map held by UserSingleton, and the filtered query stores its
 * map back there.
 */
package com.lorsaria.app.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.lorsaria.app.Singleton.UserSingleton;
import com.lorsaria.app.activity.TradeBillActivity.TradeCloseDetailActivity;
import com.lorsaria.common.callback.ValueCallback;
import com.lorsaria.common.request.RequestTask;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.JsonUtils;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.mpos_individual.R;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailView extends RelativeLayout implements AdapterView.OnItemClickListener {

    UserSingleton user = UserSingleton.INSTANCE;

    SwipeRefreshLayout swipeRefresh;
    private ListView tradeDetailList;
    DateShowBar dateShowBar;

    SimpleAdapter adapter;

    RelativeLayout noDataLayout;

    private LinearLayout dateTaxis;
    private LinearLayout deviceTaxis;
    private LinearLayout salesTaxis;

    boolean loadingMore = false;
    boolean refreshing = false;
    boolean atListEnd = false;

    String queryType;
    int selectedIndex;

    WheelPickerDialog deviceDialog;

    List dataList;
    String[] t0Fees;
    String totalPageNum = "";
    boolean showT0Fee = true;

    Context context;

    List records = new ArrayList();

    /**
     * Receives the response of every F102 request this view sends, whether it comes from
     * loadDetail or from loadFilteredDetail.
     */
    ResultHandler callback = new OrderListCallback(this);
    ValueCallback responseListener = new DetailCallback(this);

    /**
     * Formats with the default locale and at least two decimals, so "0.1" becomes "0.10", and
     * "1234.5" becomes "1,234.50" where the locale groups digits with commas. Text that is not a
     * number makes the BigDecimal constructor throw NumberFormatException.
     */
    public static String formatAmount(String textAmount) {
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMinimumFractionDigits(2);
        BigDecimal amount = new BigDecimal(textAmount);

        return formatter.format(amount);
    }

    public DetailView(Context context) {
        this(context, null);
    }

    public DetailView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_deal_detail, this, true);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        tradeDetailList =(ListView) findViewById(R.id.trade_detail_list);
        dateShowBar = (DateShowBar) findViewById(R.id.date_show_bar);

        dateShowBar.setVisibility(GONE);

        // context must be stored before initView runs, because loadDetail passes it to
        // RequestTask.
        this.context = context;

        initView();
    }

    private void initView() {
        setupAdapter();

        loadDetail();
        dateTaxis = (LinearLayout) findViewById(R.id.date_taxis);
        deviceTaxis = (LinearLayout) findViewById(R.id.device_taxis);
        salesTaxis = (LinearLayout) findViewById(R.id.sales_taxis);
        noDataLayout = (RelativeLayout) findViewById(R.id.layout_no_data);

        dateTaxis.setOnClickListener(new DetailSortToggleListener(this));

        deviceTaxis.setOnClickListener(new DetailDeviceBindClickListener(this));
        salesTaxis.setOnClickListener(new DetailSalesBindClickListener(this));

        swipeRefresh.setOnRefreshListener(new DetailRefreshListener(this));

        tradeDetailList.setOnScrollListener(new PageLoadScrollListener(this));
    }

    /**
     * Returns true as soon as one entry differs from the exact string "0". So {"0", "0"} gives
     * false, {"0", "1.5"} gives true, and "0.00" also counts as non-zero. An empty array gives
     * false.
     */
    boolean hasNonZero(String[] items) {
        for (String item : items) {
            if (! item.equals("0")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Blank begin and end dates with page "1" ask for the first page with no date range. user_type
     * is the account type held by UserSingleton.
     */
    private void loadDetail() {
        Map<String, Object> params = new HashMap<>();
        params = user.getParamMap();
        params.put("req_code", "F102");
        params.put("user_type", user.getAccountType());
        params.put("begin_date", "");
        params.put("end_date", "");
        params.put("cur_page_no", "1");
        LogUtils.logDebug("F102上送:" + params.toString());

        new RequestTask(context, "http://server.example:8844/mobi", params, callback).execute();
    }

    /**
     * showT0Fee starts as true, so the first call binds eight columns including t0_fee. The other
     * branch uses the same row layout without the t0_fee binding. The adapter reads the records
     * list object itself, so rows added to that list appear once the adapter is notified.
     */
    private void setupAdapter() {
        if (showT0Fee) {
            String[] viewKeys = {"order_id", "trans_amount", "trans_time",
                    "trans_type", "settlement_date",
                    "settlement_amount", "trans_fee", "t0_fee"};
            int[] viewIds = {R.id.bill_num, R.id.bill_money, R.id.bill_time,
                    R.id.trade_type, R.id.close_date, R.id.settle_money, R.id.payment_fee, R.id.t0_fee};

            adapter = new SimpleAdapter(this.getContext(), records, R.layout.item_list_detail,
                    viewKeys, viewIds);
            tradeDetailList.setAdapter(adapter);
            tradeDetailList.setOnItemClickListener(this);
        } else {
            String[] viewKeys = {"order_id", "trans_amount", "trans_time",
                    "trans_type", "settlement_date",
                    "settlement_amount", "trans_fee"};
            int[] viewIds = {R.id.bill_num, R.id.bill_money, R.id.bill_time,
                    R.id.trade_type, R.id.close_date, R.id.settle_money, R.id.payment_fee};

            adapter = new SimpleAdapter(this.getContext(), records, R.layout.item_list_detail,
                    viewKeys, viewIds);
            tradeDetailList.setAdapter(adapter);
            tradeDetailList.setOnItemClickListener(this);
        }
    }

    /**
     * queryType must be set before this runs, since a null value throws on equals. For "date" no
     * filter key is added. For "device" with three devices, selectedIndex 1 sends the second
     * device's mpos_id, 4 (size + 1) sends an empty mpos_id, and 3 adds no mpos_id key here.
     * "sales" follows the same rule with staff_id.
     */
    final void loadFilteredDetail() {
        Map<String, Object> params = new HashMap<>();
        params = user.getParamMap();
        params.put("req_code", "F102");

        if (!queryType.equals("date")) {
            if (queryType.equals("device")) {
                if (user.getDeviceList().size() > 0 && selectedIndex < user.getDeviceList().size()) {
                    params.put("mpos_id", ((Map) user.getDeviceList().get(
                            selectedIndex)).get("mpos_id"));
                } else if (selectedIndex == user.getDeviceList().size() + 1) {
                    params.put("mpos_id", "");
                }
            } else if (queryType.equals("sales")) {
                if (user.getSalesList().size() > 0 && selectedIndex < user.getSalesList().size()) {
                    params.put("staff_id", ((Map) user.getSalesList().get(
                            selectedIndex)).get("staff_id"));
                } else if (selectedIndex == user.getSalesList().size() + 1) {
                    params.put("staff_id", "");
                }
            }
        }

        // Every filter change starts again from page one.
        params.put("cur_page_no", "1");

        // Stores this map, filter keys included, as the user's parameter map in UserSingleton.
        user.setParamMap(params);

        new RequestTask(context, "http://server.example:8844/mobi", params, callback).execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // position is used directly as an index into records, so list rows must match records one
        // to one. The chosen record is passed as JSON under the "data_list" extra.
        Intent intent = new Intent(this.getContext(), TradeCloseDetailActivity.class);

        intent.putExtra("data_list", JsonUtils.toJsonString(records.get(position)));

        this.getContext().startActivity(intent);
    }
}
