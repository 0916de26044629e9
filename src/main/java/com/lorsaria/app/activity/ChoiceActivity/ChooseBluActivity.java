/*
 * Searches for nearby card readers through LandiMPos as soon as the screen is created and lists
 * each discovered device that reports a name. Tapping a device stores it with DeviceStore and
 * returns its name, identifier and channel to the caller with result code 100. It then starts a
 * Bluetooth connection to the same identifier through the QPOSService obtained from QposManager.
 * The stop button in onClick ends the search.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dspread.xpos.QPOSService;
import com.lorsaria.app.adapter.BluetoothAdapter;
import com.lorsaria.app.callback.QposManager;
import com.lorsaria.app.storage.DeviceStore;
import com.lorsaria.common.activity.BaseActivity;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.mpos_individual.R;
import com.landicorp.android.mpos.reader.LandiMPos;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;

public class ChooseBluActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        CommunicationManagerBase.DeviceSearchListener {

    private ListView deviceListView;
    private boolean searching = false;
    private BluetoothAdapter deviceAdapter;
    private DeviceInfo selectedDevice;
    private String deviceName = "";
    private String deviceId = "";
    String deviceIdentifier = "";
    private POS_TYPE posType = POS_TYPE.BLUETOOTH;
    private LandiMPos posManager;
    QPOSService posService;
    QposManager posHelper;
    String connectedAddress;
    private Handler uiHandler = new ChooseBluHandler(this);
    private ResultHandler serverCallback = new ChooseBluResultCallback(this);

    @Override
    public void discoverComplete() {
        Log.i("discoverComplete", "**********discoverComplete******");
    }

    @Override
    public void discoverOneDevice(DeviceInfo arg0) {
        // Devices without a name are skipped, so only named readers appear in the list.
        if (arg0.getName() != null) {
            Log.d("ReaderSetActivity", arg0.getName());
            deviceAdapter.addDevice(arg0);
        }
    }

    @Override
    public void onClick(View arg0) {
        if (R.id.stopsearchbtn == arg0.getId()) {
            posManager.stopSearchDev();
            Toast.makeText(getApplicationContext(), "停止搜索", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_self_device);
        deviceAdapter = new BluetoothAdapter(this);
        deviceListView = (ListView) findViewById(R.id.lv_device);
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setOnItemClickListener(this);
        posManager = LandiMPos.getInstance(getApplicationContext());
        // The search starts at once; results arrive through discoverOneDevice and discoverComplete
        // on this listener.
        posManager.startSearchDev(this, false, true, 60000L);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedDevice = deviceAdapter.getDeviceInfo(position);
        DeviceStore.getInstance(this).saveDevice(selectedDevice);
        Intent intent = new Intent();
        intent.putExtra("devicename", selectedDevice.getName());
        intent.putExtra("deviceid", selectedDevice.getIdentifier());
        intent.putExtra("devicechannel", selectedDevice.getDevChannel());
        // setResult only records the reply; the caller receives it when this activity finishes.
        setResult(100, intent);
        posHelper = QposManager.getInstance(this, this);
        posService = QposManager.getQposService();
        deviceIdentifier = selectedDevice.getIdentifier();
        // The manager gets the operation, name and address before connectBluetoothDevice is called
        // with the same identifier.
        posHelper.setOperation("1");
        posHelper.setMposBluName(selectedDevice.getName());
        posHelper.setMposAddress(deviceIdentifier);
        posService.connectBluetoothDevice(true, 25, deviceIdentifier);
    }

}
