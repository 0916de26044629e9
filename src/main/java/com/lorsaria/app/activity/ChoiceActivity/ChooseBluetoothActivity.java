/*
 * Shows the Bluetooth devices paired with the phone that match the user's registered MPOS
 * terminals, and lets the user tick them. onCreate takes the terminal list from UserSingleton.
 * loadBondedDevices then reads the paired devices, buildDeviceMaps joins them to that list by
 * serial number, and showDeviceList binds the result to the ListView. deviceMaps is shared by the
 * display and onItemClick, so list positions index straight into it. Ticked rows collect in
 * checkedList as maps keyed by position, and the next, bind and scroll listeners each receive this
 * activity.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dspread.xpos.QPOSService;
import com.lorsaria.app.Singleton.UserSingleton;
import com.lorsaria.app.adapter.DeviceListAdapter;
import com.lorsaria.app.callback.QposManager;
import com.lorsaria.common.activity.BaseActivity;
import com.lorsaria.common.utils.FormatUtils;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.mpos_individual.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 针对已经绑定的设备进行连接跳转和绑定：demo绑定
 */
public class ChooseBluetoothActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    ListView deviceListView;
    private Map selectedItem;
    QPOSService posService;
    private String tipText = "";
    private TextView deviceCountText;
    private Button bindButton;
    /**
     * Registered terminals from UserSingleton, as maps carrying serial_no, mpos_name, mpos_id and
     * mpos_status.
     */
    private List posList;
    QposManager posManager;
    private Handler handler = new Handler();
    private List boundDevices = new ArrayList();// get已经绑定的蓝牙设备
    /**
     * Stays empty when no paired device exists, which the tip logic in loadBondedDevices reads as
     * "nothing matched".
     */
    List deviceMaps = new ArrayList();
    UserSingleton userSingleton = UserSingleton.INSTANCE;
    /**
     * Holds one {"position"} map per tapped row; onItemClick keeps only the latest entry for each
     * position.
     */
    List selectedList = new ArrayList();
    int clickedPosition;
    List checkedList = new ArrayList();//已选择的

    BluetoothAdapter blueToothAdapter;
    int TradeType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_self_device);
        deviceListView = (ListView) findViewById(R.id.lv_device);
        // posList must be set before loadBondedDevices runs, because buildDeviceMaps reads it.
        posList = userSingleton.getDeviceList();
        deviceListView.setOnScrollListener(new ChooseBluScrollListener(this));
        deviceCountText = (TextView) findViewById(R.id.device_num);
        bindButton = (Button) findViewById(R.id.btn_bind_device);
        // Runs after the count text and bind button are found, because it writes the tip and
        // button text into them.
        loadBondedDevices();
        Button nextBtn = (Button) findViewById(R.id.btn_next);
        ImageView checkBind = (ImageView) findViewById(R.id.ibtn_check);
        nextBtn.setOnClickListener(new ChooseBluConnectListener(this));
        checkBind.setOnClickListener(new ChooseBluBindListener(this));
    }

    /**
     * showDeviceList:绑定:将设备展示
     */
    protected void showDeviceList(List StuperT) {
        // An empty list leaves the ListView without an adapter, so nothing is listed.
        if (StuperT.size() > 0) {
            LogUtils.logDebug("list:" + StuperT.toString());
            // Only pos_name is shown, bound into tv_bind of each demo_bind_item row.
            DeviceListAdapter listItemAdapter = new DeviceListAdapter(this,
                    StuperT,
                    R.layout.demo_bind_item, new String[]{"pos_name",
            }, new int[]{R.id.tv_bind,}, true);
            deviceListView.setAdapter(listItemAdapter);
            deviceListView.setOnItemClickListener(this);
            listItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * @param devices: 系统设备
     * @return:已配置设备
     */
    public List buildDeviceMaps(List devices) {
        List list = new ArrayList();
        // Keyed by address, so a device listed twice appears once and the later copy wins.
        Map<String, BluetoothDevice> temps = new HashMap<String, BluetoothDevice>();
        LogUtils.logDebug("_devices" + devices.toString());
        int len = devices.size();
        for (int j = 0; j < len; j++) {
            BluetoothDevice bluetoothDevice = (BluetoothDevice) devices.get(j);//按地址去重放入map
            temps.put(bluetoothDevice.getAddress(), bluetoothDevice);
        }
        // HashMap order is unspecified, so the result need not follow the pairing order.
        Iterator iter = temps.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Map map = new HashMap();
            // Only names accepted by FormatUtils.isMposTerminalId go on. Each name is stripped of
            // every "MPOS" and compared to each serial_no. For example, a device named "MPOS12345"
            // matches a terminal whose serial_no is "12345", giving a map with the device's name
            // and address plus that terminal's serial_no, mpos_name, mpos_id and mpos_status.
            if (FormatUtils.isMposTerminalId(((BluetoothDevice) entry.getValue()).getName())) {
                //devices筛选出特定的MPOS
                for (int i = 0; i < posList.size(); i++) {
                    //蓝牙名去掉MPOS后与已绑定设备的序列号比对
                    if (((BluetoothDevice) entry.getValue()).getName().replace("MPOS", "").equals(((Map) posList.get(i)).get("serial_no"))) {
                        map.put("pos_name", ((BluetoothDevice) entry.getValue()).getName());
                        map.put("pos_address", ((BluetoothDevice) entry.getValue()).getAddress());
                        map.put("serial_no", ((Map) posList.get(i)).get("serial_no"));
                        map.put("mpos_name", ((Map) posList.get(i)).get("mpos_name"));
                        map.put("mpos_id", ((Map) posList.get(i)).get("mpos_id"));
                        map.put("mpos_status", ((Map) posList.get(i)).get("mpos_status"));
                        list.add(map);
                    }
                }
            }
        }
        return list;
    }

    /**
     * loadBondedDevices拿到buildMaps,再get showMaps
     */
    private void loadBondedDevices() {
        // Defaults to 1 when the caller passes no trade_type.
        TradeType = getIntent().getIntExtra("trade_type", 1);
        blueToothAdapter = BluetoothAdapter
                .getDefaultAdapter();
        // With no adapter the whole method is skipped: no list, no tip or button text, and no QPOS
        // manager or service.
        if (blueToothAdapter != null) {// QPOS需要先将蓝牙打开
            if (!blueToothAdapter.isEnabled()) {
                // Bluetooth comes on after the user agrees; request 2 then loads the devices again.
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 2);
            }
            // The enable request is answered later in onActivityResult, so this read runs before
            // the user has agreed.
            Set<BluetoothDevice> pairedDevices = blueToothAdapter
                    .getBondedDevices();//已有的boundDevices
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    boundDevices.add(device);
                }
            }
            // With no paired device, deviceMaps keeps its earlier value, empty at first, and
            // nothing is shown.
            if (boundDevices.size() > 0) {
                //blueDevice->deviceMaps
                deviceMaps = buildDeviceMaps(boundDevices);
                showDeviceList(deviceMaps);
            }

            String tip = "";
            String buttonText = "";
            // For example, registered terminals with 2 matched devices give "已绑定2台设备" and "绑定设备".
            // Registered terminals with none paired show the first terminal's mpos_name, a pairing
            // prompt and "配对设备". No registered terminal gives "您未绑定任何设备".
            if ((userSingleton.getDeviceList()).size() > 0 && deviceMaps.size() > 0) {
                tip = "已绑定" + String.valueOf(deviceMaps.size()) + "台设备";
                buttonText = "绑定设备";
            } else if ((userSingleton.getDeviceList()).size() > 0 && deviceMaps.size() == 0) {
                tip = "您目前已绑定设备：" + ((Map) userSingleton.getDeviceList().get(0)).get("mpos_name")
                        + "\n请打开手机蓝牙和设备进行配对";
                buttonText = "配对设备";
            } else {//都没绑定
                tip = "您未绑定任何设备";
                buttonText = "绑定设备";
            }
            deviceCountText.setText(tip);
            bindButton.setText(buttonText);
            // posManager and posService are obtained only here, so they stay null when there is no
            // adapter.
            posManager = QposManager.getInstance(this, this);
            posService = QposManager.getQposService();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request 1, with any resultCode, closes this screen and returns 100 with
        // restartActivity=true to the caller.
        if (requestCode == 1) {

            Intent intent = new Intent();
            intent.putExtra("restartActivity", true);
            setResult(100, intent);
            finish();

        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            // Only runs when the user agreed to turn Bluetooth on.
            loadBondedDevices();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long arg3) {
        Map clickedDevice = new HashMap();
        // The position indexes deviceMaps directly, since that same list was given to the adapter.
        clickedDevice = (Map) deviceMaps.get(position);
        TextView tview = (TextView) findViewById(R.id.tv_bind);
        CheckBox cbox = (CheckBox) arg1.findViewById(R.id.check_bind);
        clickedPosition = position;
        String _pos = String.valueOf(position);
        selectedItem = new HashMap();
        // Walks backwards so that remove(i) does not shift entries not yet visited.
        for (int i = selectedList.size() - 1; i >= 0; i--) {
            if (((Map) selectedList.get(i)).get("position").equals(_pos)) {
                selectedList.remove(i);
            }
        }

        selectedItem.put("position", _pos);
        selectedList.add(selectedItem);
        Map deviceInfo = new HashMap();
        // Each of the six keys must be non-null or toString throws; rows built by buildDeviceMaps
        // fill all of them.
        deviceInfo.put("pos_address", clickedDevice.get("pos_address").toString());
        deviceInfo.put("pos_name", clickedDevice.get("pos_name").toString());
        deviceInfo.put("mpos_id", clickedDevice.get("mpos_id").toString());
        deviceInfo.put("mpos_name", clickedDevice.get("mpos_name").toString());
        deviceInfo.put("mpos_status", clickedDevice.get("mpos_status").toString());
        deviceInfo.put("serial_no", clickedDevice.get("serial_no").toString());
        deviceInfo.put("position", _pos);
        List rm = new ArrayList();
        //遍历，检查
        if (!cbox.isChecked()) {
            cbox.setChecked(true);
            for (Object t : checkedList) {
                if (((Map) t).get("position").toString().equals(_pos)) {
                    rm.add(t);
                    ((CheckBox) arg0.getChildAt(Integer.parseInt(((Map) t).get("position").toString()) - arg0.getFirstVisiblePosition()).findViewById(R.id.check_bind)).setChecked(false);
                }
            }
            // Removal happens after the loop because removing inside a for-each would throw
            // ConcurrentModificationException.
            checkedList.removeAll(rm);
            checkedList.add(deviceInfo);
        } else {
            // Unticking removes only this position's entry.
            cbox.setChecked(false);
            for (Object t : checkedList) {
                if (((Map) t).get("position").toString().equals(_pos)) {
                    rm.add(t);
                }
            }
            checkedList.removeAll(rm);
        }

    }

}
