/*
 * Lists the user's devices, each with an editable name, and submits the new names. Rows come from
 * buildDeviceList, which seeds each row's "rename" value from the device's "name".
 * RenameSubmitListener reads the edited rows and sends a request whose reply goes to
 * fetchListener. On success that handler chains a second request, answered by renameListener. Both
 * handlers are package classes that reach this activity's fields directly.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dspread.xpos.QPOSService;
import com.lorsaria.app.Singleton.DataSingleton;
import com.lorsaria.app.Singleton.UserSingleton;
import com.lorsaria.app.callback.QposManager;
import com.lorsaria.app.view.MessageDialog;
import com.lorsaria.common.activity.ActivityStack;
import com.lorsaria.common.activity.BaseActivity;
import com.lorsaria.common.activity.BaseApplication;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.EmptyUtils;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.mpos_individual.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 设置终端/编辑页面
 */
public class EditDevice extends BaseActivity {

    private DataSingleton dataSingleton = DataSingleton.INSTANCE;
    private SimpleAdapter deviceAdapter;
    UserSingleton userSingleton = UserSingleton.INSTANCE;
    /**
     * Taken from UserSingleton when the activity is constructed; the submit listener and the
     * response handler both put request keys into this same object.
     */
    Map paramMap = userSingleton.getParamMap();
    EmptyUtils requestHelper = new EmptyUtils();
    boolean firstRun = false;
    QposManager posManager;
    MessageDialog messageDialog;
    QPOSService posService;
    /**
     * Captured at construction and reloaded in onResume; the submit listener counts rows from it
     * and reads each "name".
     */
    List devices = dataSingleton.getDevices();
    String posAddress, addressCache;
    String serialNo;

    /**
     * fetchListener receives the reply to the rename submit, and renameListener the follow-up
     * request; both are built with this activity during field initialisation.
     */
    ResultHandler fetchListener = new RenameResponseHandler(this);
    ResultHandler renameListener = new MposResultHandler(this);

    private void initViews() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("绑定终端");
        Button backup = (Button) findViewById(R.id.backup);
        Button next = (Button) findViewById(R.id.btn_finish);
        ListView deviceLv = (ListView) findViewById(R.id.rename_list);
        String[] from = {"rename"};
        int[] to = {R.id.device_rename};
        deviceAdapter = new SimpleAdapter(getBaseContext(), buildDeviceList(), R.layout.item_rename_list, from, to);
        deviceLv.setAdapter(deviceAdapter);
        backup.setOnClickListener(new BackClickListener(this));
        next.setOnClickListener(new RenameSubmitListener(this, next, deviceLv));
    }

    /**
     * 以设备名称作为可编辑名称，生成列表数据
     */
    private List buildDeviceList() {
        // Each device map itself gets the "rename" key and is added to the result, so the rows are
        // the same map objects as in devices, not copies. Example: {name=MPOS123} becomes
        // {name=MPOS123, rename=MPOS123}.
        List result = new ArrayList();
        for (int i = 0; i < devices.size(); i++) {
            Map device = (Map) devices.get(i);
            device.put("rename", ((Map) devices.get(i)).get("name"));
            result.add(device);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        ActivityStack.removeActivity(this);
        BaseApplication.finishActivity(this, getSupportFragmentManager());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_rename_devices);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

        posManager = QposManager.getInstance(this, this);
        posService = QposManager.getQposService();

        // Intent extras are read after initViews, so firstRun, posAddress and serialNo are not yet
        // set while the views are built.
        initViews();
        firstRun = getIntent().getBooleanExtra("first", firstRun);
        posAddress = getIntent().getStringExtra("pos_address");
        serialNo = getIntent().getStringExtra("serial_no");
    }

    @Override
    protected void onResume() {
        super.onResume();
        devices = dataSingleton.getDevices();
        LogUtils.logInfo(devices.toString());
        deviceAdapter.notifyDataSetChanged();
    }
}
