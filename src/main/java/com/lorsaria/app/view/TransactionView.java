/*
 * Shows a swipe-refreshable list of transactions with date, device and sales bars above it. The
 * constructor inflates the layout, wires the bars and the refresh and scroll listeners, then sends
 * an unfiltered C104 query for page 1 through RequestTask. Query parameters live in
 * UserSingleton's param map, which reload rewrites with the chosen device or sales filter before
 * requesting page 1 again. listItems backs the adapter, while transactions holds the raw records
 * that a row click turns into a detail or sales-slip screen.
 */
package com.lorsaria.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lorsaria.app.Singleton.UserSingleton;
import com.lorsaria.app.activity.ElectronicSalesSlip;
import com.lorsaria.app.activity.transactionDetailActivity.TransactionParticularActivity;
import com.lorsaria.app.adapter.DeviceListAdapter;
import com.lorsaria.common.callback.ValueCallback;
import com.lorsaria.common.request.RequestTask;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.JsonUtils;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.mpos_individual.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransactionView extends RelativeLayout implements AdapterView.OnItemClickListener{

    private LinearLayout deviceTaxisLayout;
    private LinearLayout dateTaxisLayout;
    private LinearLayout salesTaxisLayout;

    RelativeLayout noDataLayout;
    private DetailTaxisBar taxisBar;
    /**
     * Row maps bound to the adapter; cleared before each request so the list shows empty while
     * loading.
     */
    List listItems = new ArrayList<>();
    ListView listView;
    SwipeRefreshLayout swipeContainer;
    /**
     * Raw records read by list position in onItemClick, so their order must match listItems for a
     * tap to open the right record.
     */
    List transactions = new ArrayList<>();
    DeviceListAdapter transAdapter;
    Context context;
    DateShowBar dateShowBar;
    UserSingleton userSingleton = UserSingleton.INSTANCE;
    WheelPickerDialog popupHelper;
    boolean loading = false;
    boolean refreshing = false;
    boolean filterEnabled = false;
    List items;
    String keyword = "";
    /**
     * filterType chooses the reload filter ("", "device" or "sales") and filterIndex the chosen
     * entry; reload calls filterType.equals, so filterType must be set before reload runs.
     */
    int filterIndex;
    String filterType;

    private String[] cardNumbers = {
            "6785****1253",
            "6785****8525",
            "6785****9587",
            "6785****9635"
    };

    private String[] transTimes = {
            "2015-08-07    17:50",
            "2015-08-07    17:51",
            "2015-08-07    17:52",
            "6785****2015-08-07    17:53"
    };

    private String[] transIds = {
            "6001",
            "6002",
            "6003",
            "6004"
    };

    private String[] transStatuses = {
            "交易成功",
            "待上传",
            "交易失败",
            "交易成功"
    };

    private int[] bankIcons = {
            R.drawable.demo_bank,
            R.drawable.demo_bank,
            R.drawable.demo_bank,
            R.drawable.demo_bank,
            R.drawable.demo_bank,
            R.drawable.demo_bank,
            R.drawable.demo_bank,
            R.drawable.demo_bank,
            R.drawable.demo_bank,

    };
    /**
     * Handles the responses to the C104 queries sent by both loadTransactions and reload.
     */
    ResultHandler requestCallback = new TransactionQueryCallback(this);
    ValueCallback responseListener = new FilterChangeListener(this);

    public TransactionView(Context context) {
        this(context, null);
    }

    public TransactionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true makes this layout the parent, so every findViewById
        // below must come after it, and initViews relies on swipeContainer and listView being
        // found first.
        LayoutInflater.from(context).inflate(R.layout.view_transaction, this, true);
        swipeContainer = (SwipeRefreshLayout)findViewById(R.id.swipe_container);
        taxisBar = (DetailTaxisBar) findViewById(R.id.taxis_bar);
        listView = (ListView)findViewById(R.id.trans_list);
        dateShowBar = (DateShowBar) findViewById(R.id.date_show_bar);
        dateShowBar.setVisibility(View.GONE);

        this.context = context;

        initViews();

        loadTransactions();
    }


    /**
     * Clears both lists and binds a fresh, empty adapter, then builds an unfiltered query for page
     * 1 with empty begin and end dates.
     */
    private void loadTransactions() {
        listItems.clear();
        transactions.clear();

        setupAdapter();

        transAdapter.notifyDataSetChanged();

        Map paramMap = userSingleton.getParamMap();
        paramMap.put("req_code", "C104");
        paramMap.put("user_id", userSingleton.getUserID());
        paramMap.put("merchant_id", userSingleton.getMerchantID());
        paramMap.put("begin_date","");
        paramMap.put("end_date","");
        paramMap.put("cur_page_no", "1");
        paramMap.put("device_uuid",userSingleton.getIMEI());

        // Stores the map back so reload starts from these parameters.
        userSingleton.setParamMap(paramMap);

        RequestTask requestTask = new RequestTask(context, "http://server.example:8844/mobi",
                paramMap, requestCallback);
        requestTask.execute();
    }

    /**
     * Builds a new adapter over listItems on every call, mapping each key in from to the view id
     * at the same index in to, so the two arrays must keep the same length and order.
     */
    private void setupAdapter(){
        String[] from = {"item_trans_bank", "trans_id", "trans_date", "trans_time", "trans_m", "trans_status"};
        int[] to = {R.id.item_trans_bank, R.id.trans_id, R.id.trans_date, R.id.trans_time, R.id.trans_m, R.id.trans_status};
        transAdapter = new DeviceListAdapter(getContext(), listItems, R.layout.item_transaction_ifno, from, to);
        LogUtils.logDebug("listItems" + listItems);
        listView.setAdapter(transAdapter);
        listView.setOnItemClickListener(this);
    }

    private void initViews() {
        noDataLayout = (RelativeLayout) findViewById(R.id.layout_no_data);
        dateTaxisLayout = (LinearLayout) findViewById(R.id.date_taxis);
        deviceTaxisLayout = (LinearLayout) findViewById(R.id.device_taxis);
        salesTaxisLayout = (LinearLayout) findViewById(R.id.sales_taxis);

        // Each bar and listener gets this view so it can call back into it.
        dateTaxisLayout.setOnClickListener(new SortToggleClickListener(this));
        deviceTaxisLayout.setOnClickListener(new DeviceBindClickListener(this));
        salesTaxisLayout.setOnClickListener(new SalesBindClickListener(this));

        swipeContainer.setOnRefreshListener(new TransactionRefreshListener(this));
        listView.setOnScrollListener(new TransactionScrollListener(this));
    }

    /**
     * Requests page 1 again from the stored param map, adding a device or sales filter picked by
     * filterType and filterIndex.
     */
    final void reload(){
        // Calling removeAll on itself empties listItems before the adapter is rebuilt;
        // transactions is left as it is.
        listItems.removeAll(listItems);

        setupAdapter();

        transAdapter.notifyDataSetChanged();

        Map paramMap = new HashMap<>();
        paramMap = userSingleton.getParamMap();
        paramMap.put("req_code", "C104");
        if (filterType.equals("")) {
            paramMap = userSingleton.getParamMap();
        } else if (filterType.equals("device")) {
            // With 3 devices, index 2 sends entry 2's mpos_id and index 4 (size+1) sends an empty
            // mpos_id. Index 3 matches neither branch, so whatever mpos_id the map already holds
            // is sent.
            if (userSingleton.getDeviceList().size() > 0 && filterIndex < userSingleton.getDeviceList().size()) {
                paramMap.put("mpos_id", ((Map) userSingleton.getDeviceList().get(filterIndex)).get("mpos_id"));
            } else if (filterIndex == userSingleton.getDeviceList().size() + 1) {
                paramMap.put("mpos_id", "");
            }
        } else if (filterType.equals("sales")) {
            // Same index rule as for devices, keyed by staff_id.
            if (userSingleton.getSalesList().size() > 0 && filterIndex < userSingleton.getSalesList().size()) {
                paramMap.put("staff_id", ((Map) userSingleton.getSalesList().get(filterIndex)).get("staff_id"));
            } else if (filterIndex == userSingleton.getSalesList().size() + 1) {
                paramMap.put("staff_id", "");
            }
        }

        // Every filter change restarts paging from the first page.
        paramMap.put("cur_page_no", "1");

        userSingleton.setParamMap(paramMap);

        RequestTask requestTask = new RequestTask(context, "http://server.example:8844/mobi",
                paramMap,
                requestCallback);
        requestTask.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each record must carry order_status, since equals is called on it; the value is compared
        // as the string "4".
        if (!((Map) transactions.get(position)).get("order_status").equals("4")) {
            Intent intent = new Intent(getContext(), TransactionParticularActivity.class);
            // The detail screen receives the whole record serialized to JSON under data_list.
            intent.putExtra("data_list", JsonUtils.toJsonString(transactions.get(position)));

            getContext().startActivity(intent);
        } else {
            // Status "4" opens the sales slip with the record's JSON, trans_type "2" and its
            // mpos_id, which must be present because toString is called on it.
            Intent intent = new Intent(getContext(), ElectronicSalesSlip.class);
            Bundle bundle = new Bundle();
            bundle.putString("data_list", JsonUtils.toJsonString(transactions.get(position)));
            bundle.putString("trans_type", "2");
            bundle.putString("mpos_id", ((Map) transactions.get(position)).get("mpos_id").toString());
            intent.putExtras(bundle);
            getContext().startActivity(intent);
        }
    }
}
