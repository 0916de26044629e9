/*
 * Bare demo screen that sets the base_demo layout and then shows a title bar titled "Demo示例". The
 * title bar's left and right buttons are wired to listeners that only write log lines.
 */
package com.lorsaria.app.demoActivity;

import android.os.Bundle;

import com.lorsaria.common.activity.BaseActivity;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.titlebar.TitleBarHelper;
import com.lorsaria.mpos_individual.R;

public class DemoActivity extends BaseActivity {

    private ResultHandler dataListener = new DemoActivityDataListener(this);

    /**
     * TitleBarHelper is handed this activity, so the call must come after setContentView in
     * onCreate for the bar to belong to the shown layout.
     */
    private void showDemoDialog() {
        (new TitleBarHelper(this))
                .showTitleBar("Demo示例", new DemoActivityLeftListener(this), new DemoActivityRightListener(this));
    }

    private void initDialog() {
        showDemoDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_demo);
        initDialog();
    }
}
