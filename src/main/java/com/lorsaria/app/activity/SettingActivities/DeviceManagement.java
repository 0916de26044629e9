/*
 * Shows one payment terminal picked by index from the user singleton's device list, with its name,
 * id, serial number and a status label. It also enables or disables the key-download and sign-in
 * buttons. onCreate reads the index extra, loads the list and gets the QPOS manager and service
 * before initViews runs. initViews fills the views from the chosen map and stores the numeric
 * status in mposStatus, which then drives the button states. It also looks up a bonded Bluetooth
 * device whose name is "MPOS" plus the displayed serial. If Bluetooth is off, request code 2
 * repeats that lookup once the user turns it on.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.dspread.xpos.QPOSService;
import com.lorsaria.app.Singleton.UserSingleton;
import com.lorsaria.app.callback.QposManager;
import com.lorsaria.common.activity.ActivityStack;
import com.lorsaria.common.activity.BaseActivity;
import com.lorsaria.common.activity.BaseApplication;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.mpos_individual.R;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 终端维护页面
 */
public class DeviceManagement extends BaseActivity {
    TextView idText;
    TextView serialText;
    Button downloadKeyButton;
    Button signInButton;
    private TextView titleText, nameText, statusText;
    private Button backupButton;
    private List deviceList;
    private int deviceIndex;
    private UserSingleton userSingleton = UserSingleton.INSTANCE;
    /**
     * mposStatus is used directly as an index here, so only values 0 to 4 are accepted; index 0
     * has an empty label.
     */
    private String[] statusLabels = new String[]{"", "正常", "注销", "未下载主密钥", "未签到"};

    private BluetoothDevice bluetoothDevice;
    private BluetoothAdapter bluetoothAdapter;
    String address;
    QPOSService posService;
    QposManager posManager;
    /**
     * Placeholder until initViews parses the selected device's status.
     */
    int mposStatus = 2;
    Handler handler = new DeviceRefreshHandler(this);

    private void initViews() {
        titleText = (TextView) findViewById(R.id.title);
        downloadKeyButton = (Button) findViewById(R.id.terminal_key_download);
        signInButton = (Button) findViewById(R.id.terminal_signin);
        nameText = (TextView) findViewById(R.id.mpos_name);
        idText = (TextView) findViewById(R.id.mpos_id);
        serialText = (TextView) findViewById(R.id.serial_no);
        statusText = (TextView) findViewById(R.id.mpos_status);

        titleText.setText(getResources().getString(R.string.setting_terminal));
        backupButton = (Button) findViewById(R.id.backup);
        backupButton.setOnClickListener(new DeviceExitClickListener(this));

        // Each of the four keys must be present, since a missing one makes toString throw, and
        // mpos_status must parse as an int.
        Map device = (Map) deviceList.get(deviceIndex);
        mposStatus = Integer.parseInt(device.get("mpos_status").toString());
        nameText.setText(device.get("mpos_name").toString());
        idText.setText(device.get("mpos_id").toString());
        serialText.setText(device.get("serial_no").toString());
        statusText.setText(statusLabels[mposStatus]);

        // Must run after serialText is filled, because the lookup builds the expected device name
        // from that text.
        matchBondedDevice();
        updateButtonStates();
        downloadKeyButton.setOnClickListener(new ConnectDeviceClickListener(this));
        signInButton.setOnClickListener(new SignInClickListener(this));

    }

    /**
     * Status 1 disables both buttons and status 4 enables only sign-in. Any other value, such as 2
     * or 3, enables only key download.
     */
    final void updateButtonStates() {
        if (mposStatus == 1) {
            downloadKeyButton.setEnabled(false);
            signInButton.setEnabled(false);
        } else if (mposStatus == 4) {
            downloadKeyButton.setEnabled(false);
            signInButton.setEnabled(true);
        } else {
            downloadKeyButton.setEnabled(true);
            signInButton.setEnabled(false);
        }
    }

    private void matchBondedDevice() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            // Bluetooth comes on after the user agrees; request 2 then matches the bonded reader again.
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 2);
        }
        // With serial "123", a bonded device named "MPOS123" matches; if several share that name,
        // the last one iterated is kept.
        Set<BluetoothDevice> myDevices = bluetoothAdapter.getBondedDevices();
        if (myDevices.size() > 0) {
            for (BluetoothDevice device : myDevices) {
                // Devices whose name is not yet known report null, so that check comes before the
                // comparison.
                if (device.getName() != null && device.getName().equals("MPOS" + serialText.getText().toString())) {
                    bluetoothDevice = device;
                    address = bluetoothDevice.getAddress();
                    LogUtils.logInfo("设备名称：" + device.getName());
                    LogUtils.logInfo(device.getAddress());
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == RESULT_OK) {
            matchBondedDevice();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_device_management);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

        // Without the "device" extra the index stays at its default of 0, the first list entry.
        deviceIndex = getIntent().getIntExtra("device", deviceIndex);
        deviceList = userSingleton.getDeviceList();
        LogUtils.logInfo(deviceList.toString());

        // The manager and service are obtained before initViews so they exist before the button
        // listeners are attached.
        posManager = QposManager.getInstance(this, this);
        posManager.setBooleanCallback(new FinishOnSuccessCallback(this));
        posService = QposManager.getQposService();

        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key both unregisters this activity from ActivityStack and finishes it, then
        // still passes the event to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityStack.removeActivity(DeviceManagement.this);
            BaseApplication.finishActivity(this, getSupportFragmentManager());
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
