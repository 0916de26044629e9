/*
 * Shows the bank list from userSingleton.getBankList(), grouped into a hot section and A to Z
 * letter sections, with a tag list beside it for jumping to a section. loadBankList turns each
 * section's entries into BankModel rows whose bankCode holds the section tag, and it fills
 * indexList with the tags of non-empty sections only. scrollToTag maps a tapped tag back to the
 * first row carrying that bankCode, and row taps go to BankNameResultListener.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsaria.app.Singleton.UserSingleton;
import com.lorsaria.app.adapter.BaseHolderAdapter;
import com.lorsaria.app.view.model.BankModel;
import com.lorsaria.common.activity.BaseActivity;
import com.lorsaria.common.activity.BaseApplication;
import com.lorsaria.mpos_individual.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BankName extends BaseActivity {

    private ListView bankListView;
    ListView tagListView;
    private ArrayAdapter tagAdapter;
    private UserSingleton userSingleton = UserSingleton.INSTANCE;
    private Button backupButton;
    /**
     * Section tags shown in the tag list; tagAdapter is built on this same list in initViews, and
     * loadBankList fills the list afterwards.
     */
    private ArrayList<String> indexList = new ArrayList<String>();
    private AdapterView.OnItemClickListener tagClickListener = new BankNameItemClickListener(this);
    private AdapterView.OnItemClickListener bankClickListener = new BankNameResultListener(this);
    BaseHolderAdapter bankAdapter = new BankNameAdapter(this);
    protected Map bankMap = new HashMap();

    /**
     * Scans for the first row whose bankCode equals the tapped tag; rows are appended section by
     * section, so that row is the first of its section. With tags [热, A, C], tapping position 2
     * selects the first C row. If nothing matches, the selection does not change.
     */
    void scrollToTag(int position) {
        String tagName = (String)tagAdapter.getItem(position);
        ArrayList bankList = bankAdapter.getItems();
        int listSize = bankList.size();
        for (int i = 0; i < listSize; i++) {
            BankModel nextBank = (BankModel)bankList.get(i);
            if (nextBank.bankCode.equals(tagName)) {
                bankListView.setSelection(i);
                break;
            }
        }
    }

    private void initViews() {
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getResources().getString(R.string.sign_choise_bank));
        bankListView = (ListView) findViewById(R.id.bank_list);
        tagListView = (ListView) findViewById(R.id.tag_list);
        backupButton = (Button) findViewById(R.id.backup);
        backupButton.setOnClickListener(new BankNameBackClickListener(this));
        tagAdapter = new ArrayAdapter(getBaseContext(),  R.layout.item_tag_list,
                R.id.text0001, indexList);
        tagListView.setAdapter(tagAdapter);
        tagListView.setOnItemClickListener(tagClickListener);
        tagListView.setDivider(null);
        tagListView.setOnTouchListener(new BankNameTouchListener(this)  );
        bankListView.setAdapter(bankAdapter);
        bankListView.setOnItemClickListener(bankClickListener);
        loadBankList();
    }

    /**
     * Expects a hot list and optional letter lists of maps holding BANK_NAME, BANK_NO and HOT
     * values. A missing hot list or a missing value throws NullPointerException. The first row of
     * each section gets checked = true.
     */
    protected void loadBankList() {
        ArrayList items = new ArrayList();
        Map bankList = userSingleton.getBankList();
        BankModel bankModel;
        List hotList;
        List nextList;
        indexList.add("热");
        hotList = (List)bankList.get("hot");
        for (int i = 0; i < hotList.size(); i++) {
            bankModel = new BankModel();
            bankModel.setName(((Map)hotList.get(i)).get("BANK_NAME").toString());
            bankModel.setBankId(((Map)hotList.get(i)).get("BANK_NO").toString());
            bankModel.setBankAddress(((Map)hotList.get(i)).get("HOT").toString());
            bankModel.bankCode = "热";
            if (i == 0) {
                bankModel.checked = true;
            }
            items.add(bankModel);
        }
        // Walks A to Z. Each letter is added to indexList first so it can serve as the lookup key,
        // and it is removed again when that letter has no banks, so only non-empty sections remain
        // as tags.
        char nextChar = 'A';
        for (int i = 0; i < 26; i++) {
            indexList.add(String.valueOf(nextChar++));
            nextList = (List)bankList.get(indexList.get(indexList.size() - 1));
            if (nextList == null || nextList.size() <= 0) {
                indexList.remove(indexList.size() - 1);
                continue;
            }
            for (int j = 0; j < nextList.size(); j++) {
                bankModel = new BankModel();
                bankModel.setName(((Map)nextList.get(j)).get("BANK_NAME").toString());
                bankModel.setBankId(((Map)nextList.get(j)).get("BANK_NO").toString());
                bankModel.setBankAddress(((Map)nextList.get(j)).get("HOT").toString());
                bankModel.bankCode = indexList.get(indexList.size() - 1);
                if (j == 0) {
                    bankModel.checked = true;
                }
                items.add(bankModel);
            }
        }
        bankAdapter.setItems(items);
    }

    @Override
    public void onBackPressed() {
        BaseApplication.finishActivity(this, getSupportFragmentManager());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_bank_name);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        initViews();
    }

}
