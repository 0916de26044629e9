/*
 * Shows the user's notification list. onResume calls fetchPage(0), which sends an A106 page
 * request through the shared parameter map, and NotificationListCallback handles the response.
 * refreshList merges pendingItems into items, clearing the list first when pageOffset is 0, and
 * creates the adapter once, afterwards only notifying it of changes. The refresh, scroll and
 * item-click listeners each receive this activity.
 */
package com.lorsaria.app.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsaria.app.Singleton.UserSingleton;
import com.lorsaria.app.adapter.NotificationAdapter;
import com.lorsaria.common.activity.BaseActivity;
import com.lorsaria.common.request.RequestTask;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.mpos_individual.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 通知
 */
public class NotificationActivity extends BaseActivity {

    UserSingleton userSingleton = UserSingleton.INSTANCE;
    // UI
    // 空通知
    LinearLayout emptyLayout;
    ListView notificationList;
    // 刷新控件
    SwipeRefreshLayout swipeRefresh;

    // 适配器
    private NotificationAdapter adapter;
    // 刷新暂存列表
    List pendingItems;
    // 通知列表
    private List items;
    // 刷新标志位
    private int pageOffset;
    // 标志位
    int currentPage = 1;
    boolean loading = false;
    boolean hasMore = false;
    // 消息类型
    String messageType = "1";
    // 总页数
    String pageTotal = "";
    // 回调
    private ResultHandler loadCallback = new NotificationListCallback(this);

    /**
     * 拉取更多
     *
     * @param offset 刷新标志
     */
    void fetchPage(int offset) {

        // pageOffset is saved so that refreshList can tell later whether this fetch replaces the
        // list (0) or appends to it.
        pageOffset = offset;


        Map<String, String> params = userSingleton.getParamMap();
        params.put("req_code", "A106");
        params.put("user_id", userSingleton.getUserID());
        // Each page holds 20 items. currentPage is sent as it stands; fetchPage never changes it,
        // so the page number must be set before the call.
        params.put("pageCount", "20");
        params.put("currentPage", String.valueOf(currentPage));
        params.put("device_uuid", userSingleton.getIMEI());
        // The singleton's map is changed in place, so req_code, paging and user keys stay in it
        // for later requests from other screens.
        userSingleton.setParamMap(params);

        RequestTask task = new RequestTask(this, "http://api.payment.example:8844/mobi", params,
                loadCallback);
        task.execute();
    }


    /**
     * 初始化UI
     */
    private void initViews() {
        ((TextView) findViewById(R.id.title)).setText("通知中心");
        ((Button) findViewById(R.id.backup)).setOnClickListener(new NotificationBackClickListener(this));
        emptyLayout = (LinearLayout) findViewById(R.id.no_notification_lay);
        notificationList = (ListView) findViewById(R.id.notification_list);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(new NotificationRefreshListener(this));
        notificationList.setOnScrollListener(new NotificationScrollListener(this));
        notificationList.setOnItemClickListener(new NotificationItemClickListener(this));
    }

    /**
     * 刷新通知列表</br>
     * pageOffset == 0 时先清空列表
     */
    final void refreshList() {
        // items is cleared and refilled in place rather than replaced, so the adapter keeps the
        // same backing list and notifyDataSetChanged shows the new contents.
        if (pageOffset == 0) {
            items.clear();
        }
        items.addAll(pendingItems);


        if (adapter == null) {
            adapter = new NotificationAdapter(this, items);
            notificationList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 创建UI
        setContentLayout(R.layout.activity_notification);

        // Both lists are created before initViews and before any fetch, because refreshList reads
        // them without null checks.
        items = new ArrayList();
        pendingItems = new ArrayList();

        // 初始化控件对象
        initViews();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Fetching in onResume reloads the first request every time the screen returns to the
        // foreground, with pageOffset 0 so the list is replaced.
        fetchPage(0);
    }
}
