/*
 * Demo screen that lists ten made-up terminal numbers. buildData creates the row maps and
 * SimpleAdapter binds each map's "PosNum" value to the tv_bind text view of one demo_bind_item
 * row. Back goes through BaseApplication.finishActivity instead of the default finish.
 */
package com.lorsaria.app.demoActivity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lorsaria.common.activity.BaseActivity;
import com.lorsaria.common.activity.BaseApplication;
import com.lorsaria.mpos_individual.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DemoBingActivity extends BaseActivity {

    private Button nextButton;
    private ListView listView;

    private void initViews() {
        nextButton = (Button) this.findViewById(R.id.btn_next);

        listView=(ListView)this.findViewById(R.id.lv_binding);
        // from and to are parallel arrays: the key at index 0 fills the view id at index 0, so the
        // two must stay the same length and order.
        String[] from={"PosNum"};
        int[] to={R.id.tv_bind};

        SimpleAdapter adapter = new SimpleAdapter(DemoBingActivity.this,buildData(),R.layout.demo_bind_item,from,to);
        listView.setAdapter(adapter);
    }


    /**
     * Returns raw maps because SimpleAdapter reads each row by key. For i from 1 to 10 the value
     * is the prefix plus i, so i = 1 gives "M35-79832581" and i = 10 gives "M35-798325810".
     */
    private List buildData(){
        List dataSource = new ArrayList();

        for(int i=1;i<=10;i++){
            Map taskItem = new HashMap();

            taskItem.put("PosNum","M35-7983258"+i);

            dataSource.add(taskItem);
        }

        return dataSource;
    }

    @Override
    public void onBackPressed() {
        BaseApplication.finishActivity(this,getSupportFragmentManager());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.demo_binding);

        // Called right after setContentView in onCreate, so the slide-in animation applies to the
        // opening of this screen.
        overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);

        initViews();
    }
}
