/*
 * About screen that shows the installed version name and whether an update is flagged. It also
 * opens the service agreement in a web view and lets the user toggle the update reminder. onCreate
 * reads the is_update flag from the "config" preferences before calling initViews, because
 * initViews and showUpdateDialog both branch on hasUpdate.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import com.lorsaria.app.activity.WebViewActivity;
import com.lorsaria.app.view.MessageDialog;
import com.lorsaria.common.activity.BaseActivity;
import com.lorsaria.mpos_individual.R;

public class About extends BaseActivity implements View.OnClickListener {

    private TextView titleText;
    private Button backButton,serviceButton;
    private View checkUpdateView;
    private TextView versionText,updateStatusText;
    private boolean hasUpdate;
    private Switch updateSwitch;
    SharedPreferences preferences;


    private void initViews(){
        backButton = (Button) findViewById(R.id.backup);
        checkUpdateView = findViewById(R.id.btn_check_update);
        serviceButton =(Button) findViewById(R.id.btn_service);
        backButton.setOnClickListener(this);
        checkUpdateView.setOnClickListener(this);
        serviceButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title);
        titleText.setText("关于我们");
        versionText = (TextView) findViewById(R.id.tv_version_info);
        updateStatusText = (TextView) findViewById(R.id.tv_have_update);
        // hasUpdate was loaded in onCreate, so this text reflects the stored is_update flag.
        updateStatusText.setText(hasUpdate ? "有更新" : "暂无更新");
        String versionName = "";
        try {
            // If the package lookup fails, versionName stays empty and the version label is left
            // blank.
            versionName = String.valueOf(About.this.getPackageManager().getPackageInfo(About.this.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionText.setText( versionName );

        preferences = getSharedPreferences("config", BaseActivity.MODE_PRIVATE);
        updateSwitch = (Switch) findViewById(R.id.update_switch);
        // The switch shows the inverse of close_update_dialog; a missing key reads as false, so
        // the switch starts on. UpdateDialogToggleListener handles later changes.
        updateSwitch.setChecked(!preferences.getBoolean("close_update_dialog", false));
        updateSwitch.setOnCheckedChangeListener(new UpdateDialogToggleListener(this));
    }

    private void showUpdateDialog(){
        // When an update is flagged, a two-button dialog is shown and AboutLinkListener receives
        // its callback; otherwise a single-button notice says the version is current.
        if(hasUpdate){
            MessageDialog dialog = new MessageDialog(About.this, true, "检测到新版本，是否立即更新？","现在就去","下次再说");
            dialog.setCallback(new AboutLinkListener(this));
            dialog.show();
        }else{
            MessageDialog dialog = new MessageDialog(About.this, false, "当前版本已经是最新版本");
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_check_update:
                showUpdateDialog();
                break;
            case R.id.btn_service:
                // The agreement is a text file bundled in the app's assets.
                WebViewActivity.start(this, "服务协议", "file:///android_asset/agreement.txt");
                break;
            case R.id.backup:
                About.this.finish();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_about);
        // This is the same "config" preferences file that initViews reads.
        SharedPreferences lokePreferences = getSharedPreferences("config", BaseActivity.MODE_PRIVATE);
        hasUpdate = lokePreferences.getBoolean("is_update", false);
        initViews();
    }
}
