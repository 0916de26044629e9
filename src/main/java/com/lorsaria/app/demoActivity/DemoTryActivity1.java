/*
 * Demo that swaps between two layouts inflated once in onCreate. Btn1 shows the second layout,
 * Btn2 shows the first again, and CBtn changes the text of tv1. Because the inflated views are
 * kept in fields, each view's state survives the swaps. The initialized flag makes sure the second
 * layout's button is wired, and the title bar is shown for it, only on the first switch.
 */
package com.lorsaria.app.demoActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorsaria.common.activity.BaseActivity;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.titlebar.TitleBarHelper;
import com.lorsaria.mpos_individual.R;

public class DemoTryActivity1 extends BaseActivity {

    private View firstView;
    private View secondView;
    private Button firstButton, secondButton;
    private Button thirdButton;
    TextView textView;

    /**
     * Becomes true after the first switch to the second layout and is never cleared, so every
     * later switch skips the setup.
     */
    private boolean initialized = false;

    /**
     * These listeners are created in field initialisers; they only keep a reference to this
     * activity and read its views when clicked.
     */
    View.OnClickListener firstClickListener = new TryShowSecondViewListener(this);

    View.OnClickListener secondClickListener = new TryShowFirstViewListener(this);

    View.OnClickListener thirdClickListener = new TryEditTextListener(this);

    private ResultHandler dataListener = new TryDataListener(this);

    final void showFirstView() {
        setContentView(firstView);
    }

    /**
     * The second view must be the content view before initSecondButton runs, because findViewById
     * looks up Btn2 in the current content view.
     */
    final void showSecondView() {
        setContentView(secondView);

        initSecondButton();
    }

    private void initSecondButton() {
        // Without this guard every switch would add a listener again and show the title bar once
        // more.
        if (!initialized) {
            secondButton = (Button) findViewById(R.id.Btn2);
            secondButton.setOnClickListener(secondClickListener);
            initialized = true;

            // The title bar is shown again here for the second layout; the first layout already
            // got one in onCreate.
            initDialog();
        }
    }

    private void showDialog() {
        (new TitleBarHelper(this))
                .showTitleBar("Demo示例", new TryLeftButtonListener(this), new TryRightButtonListener(this));
    }

    private void initDialog() {
        showDialog();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Both layouts are inflated with no parent, so they are detached until setContentView
        // attaches one of them.
        firstView = inflater.inflate(R.layout.try_demo_1, null);
        secondView = inflater.inflate(R.layout.try_demo_2, null);

        // The first view is set as content before the lookups below, so tv1, Btn1 and CBtn are
        // found in try_demo_1.
        showFirstView();
        textView = (TextView) findViewById(R.id.tv1);
        firstButton = (Button) findViewById(R.id.Btn1);
        firstButton.setOnClickListener(firstClickListener);
        thirdButton = (Button) findViewById(R.id.CBtn);
        thirdButton.setOnClickListener(thirdClickListener);

        initDialog();
    }


}
