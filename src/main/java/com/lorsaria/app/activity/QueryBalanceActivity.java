/*
 * Runs a card balance query against a bonded card terminal over Bluetooth. onCreate sets
 * transaction type 2 on the shared QposManager. initBluetooth then collects the bonded devices and
 * uses matchPosDevices to keep those whose names match a serial number in the user's device list,
 * storing them in pairedMposList. initViews shows the current device and registers the terminal,
 * image and button listeners. connectPos and startCardSwipe both put their progress dialog in the
 * static DialogHolder.loadDialog and act on the shared QPOSService, which onDestroy resets and
 * disconnects.
 */
package com.lorsaria.app.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dspread.xpos.QPOSService;
import com.lorsaria.app.Singleton.UserSingleton;
import com.lorsaria.app.callback.QposManager;
import com.lorsaria.app.view.DialogHolder;
import com.lorsaria.app.view.LoadDialog;
import com.lorsaria.common.activity.BaseActivity;
import com.lorsaria.common.utils.FormatUtils;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.mpos_individual.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 余额查询
 */
public class QueryBalanceActivity extends BaseActivity {

    /**
     * Reloaded from UserSingleton on every matchPosDevices call; each entry is a Map read by the
     * keys serial_no, mpos_name, mpos_id and mpos_status.
     */
    private List deviceList;

    BluetoothAdapter bluetoothAdapter;

    private TextView balanceText;

    private TextView cardNoText;

    private TextView mposIdText;

    private Button queryNewButton;
    private ImageView queryImage;

    private QposManager posHelper;
    private QPOSService qposService;

    UserSingleton userSingleton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_query_balance);
        // initBluetooth fetches the manager and service again when an adapter exists, so these two
        // assignments are replaced after Bluetooth setup.
        posHelper = QposManager.getInstance(this,this);
        posHelper.setTransType(2);
        qposService = QposManager.getQposService();
        // Must run before initViews, because initViews reads pairedMposList and userSingleton, and
        // userSingleton is assigned inside initBluetooth.
        initBluetooth();
        initViews();
        handler.sendEmptyMessage(0);
    }

    /**
     * Returns one Map for each pairing of a bonded device with a device-list entry where the
     * device name, with every "MPOS" removed, equals the entry's serial_no. For example, a device
     * named MPOS12345 matches an entry whose serial_no is 12345. Only names accepted by
     * FormatUtils.isMposTerminalId are compared at all.
     */
    private List matchPosDevices(List _devices){
        List macNameList = new ArrayList();
        Map macNameMap = new HashMap();

        deviceList = userSingleton.getDeviceList();
        LogUtils.logDebug("_devices" + _devices.toString());

        for (int i= 0 ; i < _devices.size(); i++){
            BluetoothDevice _device = (BluetoothDevice) _devices.get(i);
            // Keying by MAC address collapses repeated devices to one, and HashMap iteration makes
            // the order of the returned list unspecified.
            macNameMap.put(_device.getAddress(), _device);
        }

        Iterator iterator = macNameMap.entrySet().iterator();
        while(iterator.hasNext()){
            Map map = new HashMap();

            Entry _devEntry = (Entry)iterator.next();
            boolean isMpos = FormatUtils.isMposTerminalId(((BluetoothDevice) _devEntry.getValue()).getName());
            if(isMpos) {
                for (int j=0; j < deviceList.size(); j++){
                    //设备列表是否包含配对设备终端号
                    if (((BluetoothDevice) _devEntry.getValue()).getName().replace("MPOS", "").equals(((Map)deviceList.get(j)).get("serial_no"))){
                        // Combines the Bluetooth name and address with the server-side serial,
                        // name, id and status, which connectPos later reads by these keys.
                        map.put("pos_name", ((BluetoothDevice) _devEntry.getValue()).getName());
                        map.put("pos_address", ((BluetoothDevice) _devEntry.getValue()).getAddress());
                        map.put("serial_no", ((Map)deviceList.get(j)).get("serial_no"));
                        map.put("mpos_name", ((Map)deviceList.get(j)).get("mpos_name"));
                        map.put("mpos_id", ((Map)deviceList.get(j)).get("mpos_id"));
                        map.put("mpos_status", ((Map) deviceList.get(j)).get("mpos_status"));
                        macNameList.add(map);
                    }
                }
            }
        }

        return macNameList;
    }

    /**
     * connect the first paired MPOS according to its status
     */
    void connectPos(int tradeType){
        // The dialog is stored in a static field where other code can reach it; in this method
        // only the status 3 branch closes it.
        DialogHolder.loadDialog = new LoadDialog(this, R.style.MyDialog);
        DialogHolder.loadDialog.setMessage("正在连接蓝牙设备");
        DialogHolder.loadDialog.show();
        // Requires a non-empty pairedMposList, or get(0) throws; only the first matched terminal
        // is ever used.
        String address = ((Map) pairedMposList.get(0)).get("pos_address").toString();
        posHelper.setTransType(tradeType);
        // mpos_status picks the flow. Status 1 sets operation 1 and copies all terminal fields
        // before connecting. Status 4 sets operation 5, omits the Bluetooth name and turns off
        // finish-on-success. Status 3 closes the dialog and tells the user to download the master
        // key from the terminal management page. Any other status leaves the dialog showing and
        // makes no connection attempt.
        if (((Map) pairedMposList.get(0)).get("mpos_status").equals("1")) {
            posHelper.setOperation("1");
            posHelper.setMposBluName(((Map) pairedMposList.get(0)).get("pos_name").toString());
            posHelper.setMposAddress(address);
            posHelper.setMposId(((Map) pairedMposList.get(0)).get("mpos_id").toString());
            posHelper.setMposName(((Map) pairedMposList.get(0)).get("mpos_name").toString());
            posHelper.setSerialNo(((Map) pairedMposList.get(0)).get("serial_no").toString());
            LogUtils.logDebug("进入连接MPOS，连接指令：地址为：" + address);
            // Returns without waiting; true and 25 are passed to the service unchanged.
            qposService.connectBluetoothDevice(true, 25, address);
        } else if (((Map) pairedMposList.get(0)).get("mpos_status").equals("4")) {
            posHelper.setOperation("5");
            posHelper.setMposName(((Map) pairedMposList.get(0)).get("mpos_name").toString());
            posHelper.setMposAddress(address);
            posHelper.setSerialNo(((Map) pairedMposList.get(0)).get("serial_no").toString());
            posHelper.setMposId(((Map) pairedMposList.get(0)).get("mpos_id").toString());
            posHelper.setFinishOnSuccess(false);
            LogUtils.logDebug("新增终端,进入连接MPOS，连接指令：地址为：" + address);
            qposService.connectBluetoothDevice(true, 25, address);
        } else if (((Map) pairedMposList.get(0)).get("mpos_status").equals("3")) {
            if(DialogHolder.loadDialog.isShowing()){
                DialogHolder.loadDialog.cancel();
            }
            ToastUtils.showToast("未绑定主密钥，请进入终端管理页面手动下载。");
        }
        // Applies the slide animation pair whichever branch ran.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    int counter = 0;
    /**
     * Selects which background refreshBackground shows; this field and counter are package-visible
     * so the helper classes built with this activity can change them.
     */
    boolean highlighted = false;
    Handler handler = new BalancePollHandler(this);
    private List scannedDevices = new ArrayList();
    /**
     * Stays empty when nothing bonded matches, which initViews and onActivityResult show by
     * appending 未配对 (unpaired).
     */
    List pairedMposList = new ArrayList();

    private void initBluetooth(){
        // Assigned here rather than at declaration, so anything that reads userSingleton must run
        // after this method.
        userSingleton = UserSingleton.INSTANCE;

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                // enable only asks the adapter to turn on and returns immediately, so the
                // bonded-device query below may run while Bluetooth is still starting.
                bluetoothAdapter.enable();
            }
            // Find paired devices
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter
                    .getBondedDevices();
            if (pairedDevices.size() > 0) {
                // Loop through paired devices
                for (BluetoothDevice device : pairedDevices) {
                    // scannedDevices is never cleared, so each later call from onActivityResult
                    // appends the bonded devices again; matchPosDevices removes the duplicates by
                    // address.
                    scannedDevices.add(device);
                }
            }

            if(scannedDevices.size() > 0) {
                // With no bonded devices, the previous pairedMposList is kept unchanged.
                pairedMposList = this.matchPosDevices(scannedDevices);
            }

            posHelper = QposManager.getInstance(this,this);
            qposService = QposManager.getQposService();
        }
    }

    /**
     * switch the query image between its two backgrounds.
     */
    final void refreshBackground(){
        if(highlighted){
            queryImage.setImageResource(R.drawable.bg_query_balance02);
        }else{
            queryImage.setImageResource(R.drawable.bg_query_balance01);
        }
    }

    private void initViews(){
        queryImage = (ImageView)findViewById(R.id.btn_query);
        cardNoText = (TextView)findViewById(R.id.tv_card_no);
        balanceText = (TextView)findViewById(R.id.tv_balance);
        mposIdText = (TextView) findViewById(R.id.tv_mpos_id);
        // Shows the mpos_name of the first device-list entry rather than of the matched terminal,
        // so the user's device list must not be empty.
        mposIdText.setText("当前设备："+ ((Map) userSingleton.getDeviceList().get(0)).get("mpos_name") + (pairedMposList.size() > 0 ? "" : "  未配对"));

        // 终端状态回调
        posHelper.setActionListener(new QueryBalanceConnectionListener(this));

        queryImage.setOnClickListener(new DeviceBindClickListener(this));
        queryNewButton = (Button)findViewById(R.id.btn_query_new);
        queryNewButton.setOnClickListener(new BluetoothSettingsClickListener(this));


        ((TextView)findViewById(R.id.title)).setText("余额查询");
        ((Button)findViewById(R.id.backup)).setOnClickListener(new QueryBalanceBackClickListener(this));
    }

    /**
     * start swipe card
     */
    final void startCardSwipe(){
        // Replaces DialogHolder.loadDialog with a prompt to swipe or insert a card, then starts a
        // trade with 30 passed unchanged.
        DialogHolder.loadDialog = new LoadDialog(this, R.style.MyDialog);
        DialogHolder.loadDialog.setMessage("请在MPOS上刷卡或插卡");
        DialogHolder.loadDialog.show();
        qposService.doTrade(30);
    }

    @Override
    protected void onActivityResult(int requestCode, int resposeCode, Intent data) {
        super.onActivityResult(requestCode, resposeCode, data);
        // Reruns Bluetooth matching after any returning activity, then refreshes the device label
        // exactly as initViews does.
        initBluetooth();
        mposIdText.setText("当前设备："+ ((Map) userSingleton.getDeviceList().get(0)).get("mpos_name") + (pairedMposList.size() > 0 ? "" : "  未配对"));
    }

    /**
     * This class never writes to the card number or balance views; these accessors expose them to
     * other classes.
     */
    public TextView getCardNoText() {
        return cardNoText;
    }

    public TextView getBalanceText() {
        return balanceText;
    }



    @Override
    protected void onDestroy() {
        // Reset runs before disconnect, and any exception from either is ignored so
        // super.onDestroy always runs.
        try {
            qposService.resetPosStatus();
            qposService.disconnectBT();
        }catch (Exception e){}

        super.onDestroy();
    }
}
