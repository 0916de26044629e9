/*
 * Requests the service points of one bank in one city for a searchable list. loadBankPoints reads
 * city and bank_code from the launching Intent, adds them with request code K103 to the parameter
 * map from userSingleton, and starts a RequestTask whose reply goes to BankPointQueryCallback.
 * pointList and filteredList are package-private and are not filled in this class.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsaria.app.Singleton.UserSingleton;
import com.lorsaria.common.activity.BaseActivity;
import com.lorsaria.common.request.RequestTask;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.mpos_individual.R;

import java.util.List;
import java.util.Map;

public class BankPoint extends BaseActivity {

    ListView bankListView;
    EditText searchEdit;
    List pointList;
    List filteredList;
    private UserSingleton userSingleton = UserSingleton.INSTANCE;
    private ResultHandler pointCallback = new BankPointQueryCallback(this);

    private void loadBankPoints() {
        String city = getIntent().getStringExtra("city");
        String bank = getIntent().getStringExtra("bank_code");
        Map paramMap = userSingleton.getParamMap();
        paramMap.put("req_code", "K103");
        paramMap.put("bank_code", bank);
        paramMap.put("city", city);
        RequestTask queryTask = new RequestTask(BankPoint.this,
                "http://api.mpos.example:8844/mobi", paramMap, pointCallback);
        queryTask.execute();
    }

    /**
     * Not called in this class; searchEdit is null until initViews has run, so call it only after
     * that.
     */
    final void addSearchWatcher() {
        searchEdit.addTextChangedListener(new BankPointTextWatcher(this));
    }

    private void initViews() {
        bankListView = (ListView) findViewById(R.id.bank_list);
        // Row taps go to BankPointItemClickListener.
        bankListView.setOnItemClickListener(new BankPointItemClickListener(this));
        searchEdit = (EditText) findViewById(R.id.search);
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText("请选择营业网点");
        Button backBtn = (Button) findViewById(R.id.backup);
        backBtn.setOnClickListener(new BankPointCloseListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_bank_point);
        loadBankPoints();
        initViews();
    }

}
