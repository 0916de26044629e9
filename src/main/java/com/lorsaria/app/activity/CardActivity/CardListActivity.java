/*
 * Lists the user's saved cards and leads to adding and viewing them. requestCardList sends request
 * K104, and CardListCallback turns the answer into the list, its adapter, the empty view and the
 * item clicks. Both child screens are started for a result. A result code of 100, set after a
 * successful bind or unbind, triggers a fresh request so the list shows the change.
 */
package com.lorsaria.app.activity.CardActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsaria.app.Singleton.UserSingleton;
import com.lorsaria.common.activity.BaseActivity;
import com.lorsaria.common.request.RequestTask;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.mpos_individual.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardListActivity extends BaseActivity {

    /**
     * 常用卡列表
     */
    ListView cardListView;
    View emptyView;
    /**
     * Raw parsed card maps, assigned by CardListCallback and indexed by CardItemClickListener. It
     * stays null until the first successful response.
     */
    List cardList;
    /**
     * 添加按钮
     */
    private ImageView addButton;

    private UserSingleton userSingleton = UserSingleton.INSTANCE;
    private ResultHandler listCallback = new CardListCallback(this);

    /* ------------------------分隔符------------------------------ */
    private void requestCardList() {
        Map params = new HashMap();
        params.put("req_code", "K104");
        params.put("s_token", userSingleton.getS_token());
        params.put("device_uuid", userSingleton.getIMEI());
        params.put("user_id", userSingleton.getUserID());
        params.put("merchant_id", userSingleton.getMerchantID());
        RequestTask task =
                new RequestTask(this, "http://mobile.example:8844/mobi", params, listCallback);
        task.execute();
    }

    private void initViews() {
        emptyView = findViewById(R.id.empty_view);
        cardListView = (ListView) findViewById(R.id.lv_card_detail);
        addButton = (ImageView) findViewById(R.id.btn_add);
        addButton.setOnClickListener(new AddCardClickListener(this));
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("我的常用卡");
        Button backup = (Button) findViewById(R.id.backup);
        backup.setOnClickListener(new CardListBackListener(this));
    }

    /* ------------------------分隔符------------------------------ */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as leaving a child screen with back, leaves the current list as
        // it is.
        if (resultCode == 100) {
            requestCardList();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_card_list);
        // The request starts before initViews, so the callback, which uses cardListView and
        // emptyView, depends on the response arriving after initViews has run.
        requestCardList();
        initViews();
    }
}
