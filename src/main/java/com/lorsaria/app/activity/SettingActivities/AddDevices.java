/*
 * Shows the phone's paired Bluetooth devices whose names pass FormatUtils.isMposTerminalId, so the
 * user can pick a terminal. onCreate reads the bonded devices, toDeviceInfoList turns them into
 * maps with name, pos_address and serial_no, and bindDeviceList puts those maps in the ListView.
 * If Bluetooth is off, onCreate also asks the user to turn it on with request code 2, and
 * onActivityResult repeats the read-and-bind step. Clicks and scrolling are handled by separate
 * listener classes, each given this activity.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorsaria.app.Singleton.DataSingleton;
import com.lorsaria.app.adapter.DeviceListAdapter;
import com.lorsaria.common.activity.BaseActivity;
import com.lorsaria.common.activity.BaseApplication;
import com.lorsaria.common.utils.FormatUtils;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.mpos_individual.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AddDevices extends BaseActivity {

	private Button nextButton;
	ListView deviceList;
	Intent intent;
	boolean firstTime = false;
	Map deviceInfo;
	List deviceMaps = new ArrayList();
	int deviceCount;
	private ImageView checkImage;
	private List bondedDevices;
	BluetoothAdapter bluetoothAdapter;
	List devices = new ArrayList();
	DataSingleton dataSingleton = DataSingleton.INSTANCE;
	List pendingDevices = new ArrayList();

	private void initViews() {
		nextButton = (Button) findViewById(R.id.btn_next);
		deviceList = (ListView) findViewById(R.id.lv_device);
		nextButton.setOnClickListener(new DeviceConfirmClickListener(this));
		deviceList.setOnScrollListener(new DeviceListScrollListener(this));
	}

	/**
	 * Removes devices with the same address, drops those whose names fail the terminal-id check,
	 * and returns one map per remaining device. The output follows HashMap iteration order, not
	 * the input order.
	 */
	public List toDeviceInfoList(List _devices) {
		List deviceInfoList = new ArrayList();
		Map<String, BluetoothDevice> deviceMap = new HashMap<String, BluetoothDevice>();

		LogUtils.logDebug("_devices" + _devices.toString());
		for (int j = 0, k = _devices.size(); j < k; j++) {
			BluetoothDevice item = (BluetoothDevice) _devices.get(j);
			// Keying by address means a later device with the same address replaces the earlier
			// one.
			deviceMap.put(item.getAddress(), item);
		}
		for (Map.Entry<String, BluetoothDevice> entry : deviceMap.entrySet()) {
			System.out.println("key= " + entry.getKey() + " and value= " + entry.getValue());

			Map map = new HashMap();
			if (FormatUtils.isMposTerminalId(entry.getValue().getName())) {
				map.put("name", ((BluetoothDevice) entry.getValue()).getName());
				map.put("pos_address", ((BluetoothDevice) entry.getValue()).getAddress());
				// Every "MPOS" in the name is removed, so "MPOS12345" gives the serial number
				// "12345".
				map.put("serial_no", ((BluetoothDevice) entry.getValue()).getName().replace("MPOS", ""));
				deviceInfoList.add(map);
			}
		}
		return deviceInfoList;
	}

	/**
	 * 绑定设备并进入设备列表
	 * 
	 * @param deviceMaps
	 *            必填
	 */
	protected void bindDeviceList(List deviceMaps) {
		// The adapter shows each map's "name" value in the R.id.tv_bind view.
		String[] from = { "name" };
		int[] to = { R.id.tv_bind };
		DeviceListAdapter adapter = new DeviceListAdapter(getBaseContext(), deviceMaps, R.layout.item_muti_bind, from,
				to, true);
		deviceList.setAdapter(adapter);
		deviceList.setOnItemClickListener(new DeviceSelectItemClickListener(this));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This code matches the enable request made in onCreate. The result code is not checked,
		// so the list is read again even if the user refuses.
		if (requestCode == 2) {
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
			// Clearing first keeps the devices added in onCreate from being listed twice.
			bondedDevices.clear();
			if (pairedDevices.size() > 0) {
				for (BluetoothDevice device : pairedDevices) {
					bondedDevices.add(device);
					System.out.println(device.getAddress());
				}
			}

			// With no paired devices, no new adapter is set and the list keeps what it showed
			// before.
			if (bondedDevices.size() > 0) {
				deviceMaps = toDeviceInfoList(bondedDevices);
				bindDeviceList(deviceMaps);
			}

		}

	}

	@Override
	public void onBackPressed() {
		BaseApplication.finishActivity(this, getSupportFragmentManager());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_self_bind);
		initViews();
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

		// This list must exist before onActivityResult clears it.
		bondedDevices = new ArrayList();
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (!bluetoothAdapter.isEnabled()) {
			// Bluetooth comes on after the user agrees; request 2 then reads the bonded devices again.
			startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 2);
		}
		// This read does not wait for the enable request, so it runs while Bluetooth may still be
		// off.
		Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
		if (pairedDevices.size() > 0) {
			for (BluetoothDevice device : pairedDevices) {
				bondedDevices.add(device);
				System.out.println(device.getAddress());
			}
		}

		if (bondedDevices.size() > 0) {
			deviceMaps = toDeviceInfoList(bondedDevices);
			bindDeviceList(deviceMaps);
		}

		checkImage = (ImageView) findViewById(R.id.ibtn_check);
		checkImage.setOnClickListener(new BluetoothSettingsClickListener(this));
		// If the "first" extra is missing, the current value, false, is kept.
		firstTime = getIntent().getBooleanExtra("first", firstTime);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list logged here is this activity's own devices list, not the singleton's.
		if (dataSingleton.getDevices() != null) {
			LogUtils.logInfo(devices.toString());
		}
	}
}
