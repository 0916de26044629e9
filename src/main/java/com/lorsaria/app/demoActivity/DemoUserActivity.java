/*
 * Main demo screen after login. It builds three fragment tabs and may open LockActivity on start.
 * It copies device and staff names from UserSingleton into DataSingleton, and may show a
 * bind-device dialog and an update dialog. StaffListListener writes the staff lists into this
 * activity and calls syncNames again. onResume sets the badge on the second tab from
 * UserSingleton's unsigned count. Two back presses within two seconds exit the app: exitPending is
 * set on the first press, and ExitResetTask clears it on a Timer thread.
 */
package com.lorsaria.app.demoActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsaria.app.Singleton.DataSingleton;
import com.lorsaria.app.Singleton.UserSingleton;
import com.lorsaria.app.activity.LockActivity;
import com.lorsaria.app.frag.PageIndexListener;
import com.lorsaria.app.frag.UsrFrag2;
import com.lorsaria.app.frag.UsrFrag3;
import com.lorsaria.app.frag.UsrFrag4;
import com.lorsaria.app.view.MessageDialog;
import com.lorsaria.common.activity.ActivityStack;
import com.lorsaria.common.activity.BaseActivity;
import com.lorsaria.common.activity.BaseApplication;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.common.utils.UserParams;
import com.lorsaria.mpos_individual.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DemoUserActivity extends BaseActivity implements PageIndexListener {

    private FragmentTabHost tabHost;

    /**
     * fragmentClasses, tabIcons and tabTitles are parallel arrays indexed by tab position.
     * setupTabs loops over fragmentClasses.length, so the other two need at least as many entries,
     * in the same order.
     */
    private Class fragmentClasses[] = new Class[]{
            UsrFrag4.class,
            UsrFrag2.class,
            UsrFrag3.class
    };
    private int[] tabIcons = new int[]{
            R.drawable.icon_fast_payment,
            R.drawable.icon_base_transaction,
            R.drawable.icon_base_management
    };
    private String[] tabTitles = new String[]{
            "金融服务", "交易明细", "业务管理"
    };

    private boolean autoLock = false;
    /**
     * Kept in a field because showBindDialog passes the current value as the default when it reads
     * the intent extra.
     */
    private boolean noDevice = false;

    UserSingleton userSingleton = UserSingleton.INSTANCE;

    private Map paramMap = userSingleton.getParamMap();

    /**
     * Filled by StaffListListener: rawStaffList holds the parsed datalist and staffList holds only
     * the entries it keeps.
     */
    List staffList;
    List rawStaffList;
    List salesList = new ArrayList();

    private ResultHandler staffListener = new StaffListListener(this);

    private DataSingleton dataSingleton = DataSingleton.INSTANCE;

    /**
     * Stored in a field so that BindDeviceListener can cancel it after starting AddDevices.
     */
    MessageDialog bindDialog;

    /**
     * Builds the indicator for one tab from the icon and title at the same position; a position
     * outside the arrays would throw.
     */
    private View createTabView(final int position) {
        View tabView = LayoutInflater.from(this).inflate(R.layout.demo_tab_btn, null);
        ImageView iconImage = (ImageView) tabView.findViewById(R.id.iv_icon);
        iconImage.setImageResource(tabIcons[position]);
        TextView iconText = (TextView) tabView.findViewById(R.id.tv_icon);
        iconText.setText(tabTitles[position]);
        return tabView;
    }

    private void showUpdateDialog() {
        SharedPreferences configs = getSharedPreferences("config", Context.MODE_PRIVATE);
        boolean is_update = configs.getBoolean("is_update", false);
        boolean closeUpdate = configs.getBoolean("close_update_dialog", false);
        // The dialog shows only when "is_update" is true and "close_update_dialog" is false in the
        // "config" preferences; both default to false, so missing keys mean no dialog.
        if (is_update & !closeUpdate) {
            MessageDialog updateDialog = new MessageDialog(DemoUserActivity.this, true, "检测到新版本，是否立即更新？", "现在就去", "下次再说");
            updateDialog.setCallback(new UpdateConfirmListener(this));

            updateDialog.show();
        }
    }

    private void showBindDialog() {
        Intent rawIntent = getIntent();

        // A new dialog is created and stored in bindDialog on every call, even when it is not
        // shown.
        bindDialog = new MessageDialog(DemoUserActivity.this, true, "您还没有绑定终端，请先绑定", "去绑定", "稍后再绑");

        // getBooleanExtra returns the stored field value when the extra is absent. A value of true
        // from an earlier call therefore stays true until an intent carries "noDevice" set to
        // false.
        noDevice = rawIntent.getBooleanExtra("noDevice", noDevice);

        if (noDevice) {
            bindDialog.setCallback(new BindDeviceListener(this));

            bindDialog.show();
        }
    }

    /**
     * Copies names into DataSingleton as string arrays: device names from the "mpos_name" keys and
     * staff names from the "staff_name" keys. The local staffList hides the field and is read from
     * UserSingleton's sales list.
     */
    final void syncNames() {
        List deviceList = userSingleton.getDeviceList();
        List staffList = userSingleton.getSalesList();

        if (deviceList != null && deviceList.size() != 0) {
            String[] deviceNames = new String[deviceList.size()];
            for (int i = 0; i < deviceList.size(); i++) {
                if (((Map) deviceList.get(i)).get("mpos_name") == null) {
                    // This returns from the whole method, not just the loop. DataSingleton then
                    // keeps its old device names and the staff names below are not updated.
                    return;
                } else {
                    deviceNames[i] = ((Map) deviceList.get(i)).get("mpos_name").toString();
                }
            }
            dataSingleton.setDevicesName(deviceNames);
            LogUtils.logInfo(deviceNames.toString());
        }

        if (staffList != null && staffList.size() != 0) {
            String[] salesNames = new String[staffList.size()];
            for (int i = 0; i < staffList.size(); i++) {
                // Each kept staff map is expected to have a non-null "staff_name", as
                // StaffListListener copies it from the raw entry.
                salesNames[i] = ((Map) staffList.get(i)).get("staff_name").toString();
            }
            dataSingleton.setSalesName(salesNames);
            LogUtils.logInfo(salesNames.toString());
        }
    }

    /**
     * Called from onCreate, and from onActivityResult for request code 10 only if the tabs are not built yet.
     */
    private void setupTabs() {
        tabHost = (FragmentTabHost) findViewById(R.id.tab_host);
        tabHost.setup(DemoUserActivity.this, getSupportFragmentManager(), R.id.usr_tabcontent);
        tabHost.getTabWidget().setDividerDrawable(null);
        tabHost.setBackgroundColor(getResources().getColor(R.color.white));
        final int length = fragmentClasses.length;
        for (int i = 0; i < length; i++) {
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabTitles[i]).setIndicator(createTabView(i));
            tabHost.addTab(tabSpec, fragmentClasses[i], null);
        }
    }

    /**
     * index is a count shown on the badge of the tab at position 1. For example, 3 shows "3",
     * while 0 or a negative value hides the badge. tabHost must already be set up.
     */
    @Override
    public void selectPage(int index) {
        View newsTagView = tabHost.getTabWidget().getChildTabViewAt(1);
        LogUtils.logDebug(newsTagView.toString());
        TextView newsTag = (TextView) newsTagView.findViewById(R.id.tv_news_tag);
        if (index > 0) {
            newsTag.setText(String.valueOf(index));
            newsTag.setVisibility(View.VISIBLE);
        } else {
            newsTag.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            // tabHost is null only if setupTabs has not run yet, so the tabs are never added
            // twice.
            if (tabHost == null) {
                setupTabs();
            }
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

            // This condition is true only when the account type is exactly "2".
            if (!userSingleton.getAccountType().equals("1") && userSingleton.getAccountType().equals("2")) {
                syncNames();
            }
            showBindDialog();
        }
    }


    @Override
    public void onBackPressed() {
        BaseApplication.finishActivity(this,getSupportFragmentManager());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBaseContentView(R.layout.demo_user);

        Intent intent = getIntent();
        autoLock = intent.getBooleanExtra("auto", false);

        // 自动锁已打开，启动时进入锁屏界面
        SharedPreferences preferences = getBaseContext().getSharedPreferences(UserParams.getKEY(), Context.MODE_PRIVATE);
        Boolean auto_lock_key = preferences.getBoolean("LOCK_KEY", false);
        // The lock screen uses request code 0, so its result does not enter the requestCode 10
        // branch of onActivityResult.
        if (auto_lock_key & autoLock) {
            Intent lockIntent = new Intent(this, LockActivity.class);
            startActivityForResult(lockIntent, 0);
        }

        // The tabs are built before selectPage can run in onResume, which reads the tab widget.
        setupTabs();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

        syncNames();

        showBindDialog();

        Intent signIntent = getIntent();
        if (signIntent.getBooleanExtra("checkUpdate", false)) {
            showUpdateDialog();
        }
    }

    /**
     * Static, so the value is shared across instances of this activity. It is set by the first
     * back press and cleared by ExitResetTask after the delay.
     */
    static boolean exitPending = false;

    Timer exitTimer = new Timer();
    /**
     * Holds the reset that is waiting to run, so a new back press can cancel it before scheduling
     * another.
     */
    TimerTask exitTask = null;


    @Override
    public boolean onKeyDown(int keyCoder, KeyEvent event) {
        if (keyCoder == KeyEvent.KEYCODE_BACK) {

            // a second back press within two seconds exits the app
            if (!exitPending) {
                Toast.makeText(DemoUserActivity.this, "再按返回退出", Toast.LENGTH_SHORT).show();
                exitPending = true;
                // Only one reset is kept pending; an older task is cancelled before the new one is
                // scheduled.
                if (exitTask != null) {
                    exitTask.cancel();
                }
                exitTask = new ExitResetTask(this);
                // The window is 2000 ms. For example, a second press at 1.5 s calls exitApp, while
                // a press at 2.5 s shows the toast again.
                exitTimer.schedule(exitTask, 2000);

            } else {
                ActivityStack.exitApp();
            }
        }

        // Returns false for every key, including back, so the event is never reported as consumed
        // here.
        return false;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the badge follows the latest count held in
        // UserSingleton.
        selectPage(userSingleton.getNoSignNum());
    }

}
