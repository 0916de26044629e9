/*
 * Lists paired Bluetooth devices whose names pass FormatUtils.isMposTerminalId and lets the user
 * tick one of them. onCreate asks for Bluetooth to be turned on when it is off, reads the paired
 * devices into bondedList, and passes them through buildDeviceMaps to showDeviceList.
 * onActivityResult repeats that read for request 3. onItemClick clears any other ticked row, and
 * the confirm, settings and scroll listeners each receive this activity.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsaria.app.Singleton.UserSingleton;
import com.lorsaria.app.adapter.DeviceListAdapter;
import com.lorsaria.common.activity.BaseActivity;
import com.lorsaria.common.activity.BaseApplication;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.common.utils.FormatUtils;
import com.lorsaria.mpos_individual.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 配对设备
 */
public class SelfBind extends BaseActivity implements AdapterView.OnItemClickListener {
    Intent intent;
    private String userId;
    /**
     * Reused across reads and cleared before each re-read in onActivityResult.
     */
    List bondedList;
    ListView deviceListView;
    private Map selectedItem;
    private ImageView checkBind;
    private Button nextButton;
    UserSingleton userSingleton = UserSingleton.INSTANCE;
    private boolean flag = false;
    BluetoothAdapter blueToothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * One {"name","position"} map per tapped position; the latest tap replaces the earlier entry.
     */
    List<Map> selectedList = new ArrayList<Map>();
    int selectedIndex;
    /**
     * Ticked rows; checking a row removes the entries of all other positions.
     */
    List<Map> checkedList = new ArrayList<Map>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_self_bind);
        deviceListView = (ListView) findViewById(R.id.lv_device);
        checkBind = (ImageView) findViewById(R.id.ibtn_check);
        intent = getIntent();
        userId = intent.getStringExtra("user_id");
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        bondedList = new ArrayList();
        if (!blueToothAdapter.isEnabled()) {//device未打开,打开!
            // Bluetooth comes on after the user agrees; request 3 then reads the bonded devices again.
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 3);
        }
        // This read runs before the user answers the enable request, which is why request 3 reads
        // again.
        Set<BluetoothDevice> pairedDevices = blueToothAdapter.getBondedDevices();

        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                bondedList.add(device);
            }
        }

        if (bondedList.size() > 0) {
            showDeviceList(buildDeviceMaps(bondedList));
        }
        checkBind.setOnClickListener(new BluetoothSettingsClickListener(this));
        bindViews();
    }

    private void bindViews() {
        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new DeviceConfirmClickListener(this));

        deviceListView.setOnScrollListener(new CheckBoxScrollListener(this));
    }

    /**
     * @param bondedList :系统绑定设备
     * @return mpos设备信息
     */
    public List buildDeviceMaps(List bondedList) {
        //bondedList->list
        List list = new ArrayList();
        Map<String, BluetoothDevice> temps = new HashMap<String, BluetoothDevice>();
        LogUtils.logDebug("_devices" + bondedList.toString());
        // An empty input returns an empty list.
        if (bondedList.size() > 0) {
            int len = bondedList.size();
            for (int j = 0; j < len; j++) {
                BluetoothDevice bluetoothDevice = (BluetoothDevice) bondedList.get(j);
                // Keyed by address, so duplicate devices collapse to one.
                temps.put(bluetoothDevice.getAddress(), bluetoothDevice);
            }
            Iterator iter = temps.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                System.out.println("key= " + entry.getKey() + " and value= "
                        + entry.getValue());
                Map map = new HashMap();
                // Unlike the registered-terminal join, these maps hold only pos_name and
                // pos_address, with no serial matching.
                if (FormatUtils.isMposTerminalId(((BluetoothDevice) entry.getValue()).getName())) {//判断是否是mpos
                    map.put("pos_name", ((BluetoothDevice) entry.getValue()).getName());
                    map.put("pos_address", ((BluetoothDevice) entry.getValue()).getAddress());
                    list.add(map);
                }
            }
        }
        return list;
    }

    /**
     * 展示设备列表
     *
     * @param list
     */
    protected void showDeviceList(List list) {

        // An empty list leaves any earlier adapter in place, so a re-read that finds no MPOS keeps
        // the old rows.
        if (list.size() > 0) {
            LogUtils.logDebug("list:" + list.toString());
            DeviceListAdapter listItemAdapter = new DeviceListAdapter(this,
                    list,
                    R.layout.demo_bind_item, new String[]{"pos_name",
            }, new int[]{R.id.tv_bind,}, true);
            deviceListView.setAdapter(listItemAdapter);
            listItemAdapter.notifyDataSetChanged();
            deviceListView.setOnItemClickListener(this);
        }
    }

    // 为页面deviceList添加点击功能
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, //点中的item
                            long arg3) {


        // The tapped row is on screen, so its child index is position minus the first visible
        // position; with row 3 first visible, tapping 5 reads child 2.
        TextView tv = (TextView) arg0.getChildAt(position - arg0.getFirstVisiblePosition()).findViewById(R.id.tv_bind);
        CheckBox ckbox = (CheckBox) arg0.getChildAt(position - arg0.getFirstVisiblePosition()).findViewById(R.id.check_bind);
        selectedIndex = position;

        selectedItem = new HashMap();

        String _pos = String.valueOf(position);
        for (int i = selectedList.size() - 1; i >= 0; i--) {
            if (((Map) selectedList.get(i)).get("position").equals(_pos)) {
                selectedList.remove(i);
            }
        }


        // The name is the row's displayed text, which is the device's pos_name.
        selectedItem.put("name", tv.getText().toString());
        selectedItem.put("position", _pos);
        selectedList.add(selectedItem);
        List rm = new ArrayList();
        if (!ckbox.isChecked()) {
            ckbox.setChecked(true);
            for (Object t : checkedList) {
                // For example, with row 0 ticked, tapping row 2 removes row 0's entry and clears
                // its box, leaving checkedList holding only row 2.
                if (((Map) t).get("position").toString().equals(_pos)) {
                } else {
                    // getChildAt covers only visible rows, so for a scrolled-off row the lookup
                    // fails and the catch lets the loop go on; rm.add runs first, so the entry is
                    // still removed.
                    try {
                        rm.add(t);
                        ((CheckBox) arg0.getChildAt(Integer.parseInt(((Map) t).get("position").toString()) - arg0.getFirstVisiblePosition()).findViewById(R.id.check_bind)).setChecked(false);
                    } catch (Exception e) {
                    }
                }
            }
            checkedList.removeAll(rm);
            // The same map object also sits in selectedList.
            checkedList.add(selectedItem);
        } else {
            // Unticking removes this position's entry and leaves nothing selected.
            ckbox.setChecked(false);
            for (Object t : checkedList) {
                if (((Map) t).get("position").toString().equals(_pos)) {
                    rm.add(t);
                }
            }
            checkedList.removeAll(rm);
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so the devices are re-read even when the user declined.
        switch (requestCode) {
            case 3:
                blueToothAdapter = BluetoothAdapter.getDefaultAdapter();
                Set<BluetoothDevice> pairedDevices = blueToothAdapter.getBondedDevices();
                // Cleared first so that the devices read in onCreate are not listed twice.
                bondedList.clear();
                if (pairedDevices.size() > 0) {
                    for (BluetoothDevice device : pairedDevices) {
                        bondedList.add(device);
                        System.out.println(device.getAddress());
                    }
                }

                if (bondedList.size() > 0) {
                    showDeviceList(buildDeviceMaps(bondedList));
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is routed through BaseApplication.finishActivity with the fragment manager instead
        // of the default handling.
        BaseApplication.finishActivity(this, getSupportFragmentManager());
    }
}
