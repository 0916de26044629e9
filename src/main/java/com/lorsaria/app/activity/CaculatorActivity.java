/*
 * Calculator-style collection screen: the user types an amount, can add several amounts with plus
 * and equals, and then confirms to connect a card reader. Clicks are handed to listener classes
 * constructed with this activity, and the package-level final methods hold the input logic over
 * shared state. That state is operand for the entry being typed, total for the running sum,
 * expressionView for the expression so far and Text1 for the amount shown. On creation and on
 * every activity result, bonded Bluetooth devices are matched by serial number against the user's
 * device list in UserSingleton, and a QposManager listener is wired up. If no device matches,
 * confirming opens the system Bluetooth settings so the user can pair one.
 */
package com.lorsaria.app.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dspread.xpos.QPOSService;
import com.lorsaria.app.Singleton.UserSingleton;
import com.lorsaria.app.activity.PaymentActivity.PaymentInfoActivity;
import com.lorsaria.app.callback.QposManager;
import com.lorsaria.app.view.DialogHolder;
import com.lorsaria.app.view.LoadDialog;
import com.lorsaria.common.activity.BaseActivity;
import com.lorsaria.common.utils.FormatUtils;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.mpos_individual.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *
 * @description 计算器交易收款
 */
@SuppressWarnings({"deprecation", "unchecked"})
public class CaculatorActivity extends BaseActivity {

	private Button buttonDivide,btnBackup;
	private TextView expressionView;
	long lastTime = 0;
	// Digits of the entry being typed. appendExpression clears it after each plus or equals.
	String operand = "";
	// False after plus until equals closes the sum. goToPayment checks it together with an "=" in
	// the expression.
	private boolean canPay = true;
	private TextView mpos_id;
	private EditText Text1;
	private BluetoothAdapter bluetoothAdapter;
	QposManager qposManager;
	QPOSService qposService;

	private UserSingleton user = UserSingleton.INSTANCE;
	private List userDevices;
	// Bonded devices are added on each initBluetooth call, so entries repeat. matchDevices
	// collapses them by address.
	private List pairedDevices = new ArrayList();
	// Each element is a map with keys pos_name, pos_address, serial_no, mpos_name, mpos_id and
	// mpos_status. Only the first element is used for connecting.
	private List matchedDevices = new ArrayList();
	// Running sum of the amounts added with plus and equals. It is formatted to two decimals for
	// display.
	private double total = 0;

	// 为数字和运算按钮进行初始化
	private void initViews() {
		btnBackup = (Button) findViewById(R.id.backup);
		buttonDivide = (Button) findViewById(R.id.buttonDivide);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("收款");
		mpos_id = (TextView)findViewById(R.id.tv_mpos_id);
		Button button1 = (Button) findViewById(R.id.button1);
		Button button2 = (Button) findViewById(R.id.button2);
		Button button3 = (Button) findViewById(R.id.button3);
		Button button4 = (Button) findViewById(R.id.button4);
		Button button5 = (Button) findViewById(R.id.button5);
		Button button6 = (Button) findViewById(R.id.button6);
		Button button7 = (Button) findViewById(R.id.button7);
		Button button8 = (Button) findViewById(R.id.button8);
		Button button9 = (Button) findViewById(R.id.button9);
		Button button0 = (Button) findViewById(R.id.button0);
		Button button00 = (Button) findViewById(R.id.button00);
		Button buttonPlus = (Button) findViewById(R.id.buttonPlus);
		Button buttonClear = (Button) findViewById(R.id.buttonClear);
		Button buttonDecimal = (Button) findViewById(R.id.buttonDecimal);
		TextView text2 = (TextView) findViewById(R.id.Text2);
		expressionView = (TextView) findViewById(R.id.editText1);
		Text1 = (EditText) findViewById(R.id.Text1);


		// 设置Roboto 字体
		Typeface roboto = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");// 加载字体文件
		button7.setTypeface(roboto);
		button4.setTypeface(roboto);
		button1.setTypeface(roboto);
		button2.setTypeface(roboto);
		button5.setTypeface(roboto);
		button6.setTypeface(roboto);
		button7.setTypeface(roboto);
		button8.setTypeface(roboto);
		button9.setTypeface(roboto);
		button0.setTypeface(roboto);
		button00.setTypeface(roboto);
		text2.setTypeface(roboto);
		buttonPlus.setTypeface(roboto);
		buttonDecimal.setTypeface(roboto);
		expressionView.setTypeface(roboto);
		Text1.setTypeface(roboto);
		button3.setTypeface(roboto);

		// 设置 OnClick 事件监听器
		CalculatorButtonListener buttonListener = new CalculatorButtonListener(
				this);
		button0.setOnClickListener(buttonListener);
		button00.setOnClickListener(buttonListener);
		button1.setOnClickListener(buttonListener);
		button2.setOnClickListener(buttonListener);
		button3.setOnClickListener(buttonListener);
		button4.setOnClickListener(buttonListener);
		button5.setOnClickListener(buttonListener);
		button6.setOnClickListener(buttonListener);
		button7.setOnClickListener(buttonListener);
		button8.setOnClickListener(buttonListener);
		button9.setOnClickListener(buttonListener);
		buttonDecimal.setOnClickListener(buttonListener);
		buttonClear.setOnClickListener(buttonListener);
		buttonPlus.setOnClickListener(buttonListener);
		buttonDivide.setOnClickListener(buttonListener);

		// The back button gets its own listener instead of the shared calculator listener.
		btnBackup.setOnClickListener(new CaculatorDisconnectListener(this));
	}
    /**
     * 设备连接判断
     */
    private void connectDevice(int deviceRequestCode) {
		// The dialog is stored in DialogHolder so code outside this method can reach the same
		// instance.
		DialogHolder.loadDialog = new LoadDialog(this, R.style.MyDialog);
		DialogHolder.loadDialog.setMessage("正在连接蓝牙设备");
		DialogHolder.loadDialog.show();
		// Only the first matched device is used. Because matchDevices iterates a HashMap, "first"
		// follows hash order, not pairing order.
		String bluetoothAddress = ((Map) matchedDevices.get(0)).get("pos_address").toString();

		qposManager.setTransType(deviceRequestCode);
		// Status "1" connects with operation "1" and records the reader's Bluetooth name, address,
		// id, name and serial.
		if (((Map) matchedDevices.get(0)).get("mpos_status").equals("1")) {
			qposManager.setOperation("1");
			qposManager.setMposBluName(((Map) matchedDevices.get(0)).get("pos_name").toString());
			qposManager.setMposAddress(bluetoothAddress);
			qposManager.setMposId(((Map) matchedDevices.get(0)).get("mpos_id").toString());
			qposManager.setMposName(((Map) matchedDevices.get(0)).get("mpos_name").toString());
			qposManager.setSerialNo(((Map) matchedDevices.get(0)).get("serial_no").toString());
			LogUtils.logDebug("进入连接MPOS，连接指令：地址为：" + bluetoothAddress);
			qposService.connectBluetoothDevice(true, 25, bluetoothAddress);
		} else if (((Map) matchedDevices.get(0)).get("mpos_status").equals("4")) {
			qposManager.setOperation("5");
			qposManager.setMposName(((Map) matchedDevices.get(0)).get("mpos_name").toString());
			qposManager.setMposAddress(bluetoothAddress);
			qposManager.setSerialNo(((Map) matchedDevices.get(0)).get("serial_no").toString());
			qposManager.setMposId(((Map) matchedDevices.get(0)).get("mpos_id").toString());
			qposManager.setFinishOnSuccess(false);
			LogUtils.logDebug("新增终端,进入连接MPOS，连接指令：地址为：" + bluetoothAddress);
			qposService.connectBluetoothDevice(true, 25, bluetoothAddress);
		} else if (((Map) matchedDevices.get(0)).get("mpos_status").equals("3")) {
			if (DialogHolder.loadDialog.isShowing()) {
				DialogHolder.loadDialog.cancel();
			}
			ToastUtils.showToast("未绑定主密钥，请进入终端管理页面手动下载。");
		}
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	/**
	 * 获取绑定的设备列表
	 */
	private List matchDevices(List bluDeviceList) {
		// Compares against the user's device list as it is now, so a list changed in UserSingleton
		// takes effect on the next match.
		userDevices = user.getDeviceList();
		List matchedDevices = new ArrayList();
		Map deviceMap = new HashMap<>();
		LogUtils.logDebug("_devices" + bluDeviceList.toString());
		for (int i = 0; i < bluDeviceList.size(); i++) {
			BluetoothDevice device = (BluetoothDevice) bluDeviceList.get(i);
			// Keying by address removes devices that appear more than once in the input.
			deviceMap.put(device.getAddress(), device);
		}
		Iterator iter = deviceMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			Map deviceElement = new HashMap<>();
			if (FormatUtils.isMposTerminalId(((BluetoothDevice) entry.getValue()).getName())) {
				for (int i = 0; i < userDevices.size(); i++) {
					// The device name with "MPOS" removed must equal a user device's serial_no.
					// For example, a device named "MPOS12345" matches a user device whose
					// serial_no is "12345".
					if (((BluetoothDevice) entry.getValue()).getName().replace("MPOS","").equals(((Map) (userDevices.get(i))).get("serial_no"))) {
						deviceElement.put("pos_name", ((BluetoothDevice) entry.getValue()).getName());
						deviceElement.put("pos_address", ((BluetoothDevice) entry.getValue()).getAddress());
						deviceElement.put("serial_no", ((Map) (userDevices.get(i))).get("serial_no"));
						deviceElement.put("mpos_name", ((Map) (userDevices.get(i))).get("mpos_name"));
						deviceElement.put("mpos_id", ((Map) (userDevices.get(i))).get("mpos_id"));
						deviceElement.put("mpos_status", ((Map) (userDevices.get(i))).get("mpos_status"));
						matchedDevices.add(deviceElement);
					}
				}
			}
		}
		return matchedDevices;
	}

	final void onConfirmClick() {
		String tempaddstring = "";
		String expression = expressionView.getText().toString();
		if (!expression.equals("") && expression != null) {
			tempaddstring = expression.substring(expression.length() - 1,expression.length());
		}
		// && binds tighter than ||. The amount is rejected if the expression ends in "+" with
		// nothing typed since, or if the shown amount is not above zero.
		if (tempaddstring.equals("+") && operand.equals("")||!(Double.parseDouble(Text1.getText().toString())>0.0)) {
			ToastUtils.showToast("请输入正确的金额");
		} else {
			// While the button reads "=", a sum is open, so this press closes it instead of
			// paying. For example, expression "12+" with operand "3.5" and amount 3.5 becomes
			// "12+3.5=", total goes from 12 to 15.5, and "15.50" is shown.
			if (buttonDivide.getText().equals("=")) {
				canPay = true;
				DecimalFormat df = new DecimalFormat("#0.00");// 不足部分用0补充
				operand += "=";
				total += Double.parseDouble(Text1.getText().toString());
				appendExpression(operand);
				showAmount(df.format(total));
				buttonDivide.setText("确认支付");
			} else {
				if (matchedDevices.size() > 0) {
					connectDevice(1);
				} else {
					// Shows the first entry of the user's device list, so that list must not be
					// empty here.
					Toast.makeText(CaculatorActivity.this, "请搜索并配对设备：" + ((Map) user.getDeviceList().get(0)).get("mpos_name"), Toast.LENGTH_LONG).show();
					if (!bluetoothAdapter.isEnabled()) {
						bluetoothAdapter.enable();
					}
					Intent intent = new Intent();
					intent.setAction("android.settings.BLUETOOTH_SETTINGS");
					// Request code 1010. On return, onActivityResult rescans the bonded devices
					// whatever the result.
					startActivityForResult(intent, 1010);
				}
			}
		}
	}

	// Restores the starting state: no open sum, empty expression, zero total and "0.00" shown.
	final void resetInput() {
		canPay = true;
		buttonDivide.setText("确认支付");
		operand = "";
		Text1.setText("0.00");
		expressionView.setText("");
		total = 0;
	}

	final void appendDecimal() {
		String tempaddstring = "";
		String expression = expressionView.getText().toString();
		// With nothing typed, a decimal press starts the entry as "0.". The check below then
		// blocks a second point, because "0." already contains one.
		if(operand.equals("")){
			operand="0.";
			showAmount(operand);
		}
		if (!expression.equals("") && expression != null) {
			tempaddstring = expression.substring(expression.length() - 1,expression.length());
		}
		// A point is added only if the entry has none yet and the expression does not end in "=".
		if (!operand.contains(".") && !tempaddstring.equals("=")&&!(tempaddstring.equals("+")&&operand.equals(""))) {
			operand += ".";
			showAmount(operand);
		}
	}

	final void goToPayment() {
		// Pay only when no sum is open or the sum has been closed with "=".
		if (expressionView.getText().toString().contains("=") || canPay) {
			if(Double.parseDouble(Text1.getText().toString())>0.0){
				DecimalFormat df = new DecimalFormat("#0.00");// 不足部分用0补充
				Intent intent = new Intent(CaculatorActivity.this,PaymentInfoActivity.class);
				// The formatted amount goes under one key and the raw text under another. For
				// example, "15.5" is sent as "15.50" and "15.5".
				intent.putExtra("trans_amount_show", df.format(Double.parseDouble(Text1.getText().toString())));
				intent.putExtra("trans_amount", Text1.getText().toString());
				intent.putExtra("trade_type", 1);
				startActivity(intent);
			}
		}
	}

	final void onPlusClick() {
		canPay = false;
		String tempaddstring = "";
		String expression = expressionView.getText().toString();
		if (!expression.equals("") && expression != null) {
			tempaddstring = expression.substring(expression.length() - 1,expression.length());
		}
		// Ignores plus when the expression already ends in "+" and nothing has been typed, so
		// "12++" cannot form.
		if (!tempaddstring.equals("+")||!operand.equals("")) {
			buttonDivide.setText("=");
			// After "=", the total already holds the sum. Turning "=" into "+" continues from it
			// without adding it again: "12+3.5=" becomes "12+3.5+" and the total stays 15.5.
			if(expressionView.getText().toString().contains("=")) {
				expressionView.setText(expressionView.getText().toString().replaceAll("=", "+"));
				operand = "";
			}else {
				DecimalFormat df = new DecimalFormat("#0.00");// 不足部分用0补充
				operand += "+";
				// Adds the shown amount, then appends operand plus "+". For example, with operand
				// "12" and amount 12, the expression gains "12+" and "12.00" is shown.
				total += Double.parseDouble(Text1.getText().toString());
				appendExpression(operand);
				showAmount(df.format(total));
			}
		}
	}

	private void initBluetooth() {
		user = UserSingleton.INSTANCE;
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Without an adapter nothing below runs, so qposManager, qposService and the device label
		// stay unset.
		if (null != bluetoothAdapter) {
			if (!bluetoothAdapter.isEnabled()) {
				bluetoothAdapter.enable();
			}
			Set<BluetoothDevice> pairedDevice = bluetoothAdapter.getBondedDevices();
			if (pairedDevice.size() > 0) {
				for(BluetoothDevice device : pairedDevice){
					pairedDevices.add(device);
				}
			}
			if (pairedDevices.size() > 0) {
				matchedDevices = matchDevices(pairedDevices);
			}
			qposManager = QposManager.getInstance(this, this);
			qposManager.setActionListener(new CaculatorConnectionListener(this));
			qposService = QposManager.getQposService();
			// Reads the first user device. The "not paired" suffix appears when no bonded device
			// matched.
			mpos_id.setText("当前设备：" + ((Map) user.getDeviceList().get(0)).get("mpos_name") + (matchedDevices.size() > 0 ? "" : "  未配对"));
		}
	}
	public void showAmount(String numberHere) {
		// Allows at most two digits after the point. For example, operand "1.234" is cut back to
		// "1.23" and the display keeps its previous value. Formatted totals always pass, because
		// they have exactly two decimals.
		if(operand.contains(".")) {
			String[] strings = numberHere.split("\\.");
			if(strings.length>1){
				if(strings[1].length()>2){
					LogUtils.logError(strings[0]+strings[1]);
					operand = operand.substring(0,operand.length()-1);
					return;
				}
			}
		}
		Text1.setText(numberHere);
	}
	public void appendExpression(String numberHere){
		// Clears operand, so the next digits start a new operand.
		operand="";
		// Callers pass operand ending in "+" or "=", so the expression builds up as, for example,
		// "12+3.5=".
		expressionView.setText(expressionView.getText().toString()+numberHere);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so any returning activity triggers a rescan of the
		// bonded devices.
		initBluetooth();
		// Sets the label even when there is no adapter, because initBluetooth only sets it when an
		// adapter exists.
		mpos_id.setText("当前设备：" + ((Map) user.getDeviceList().get(0)).get("mpos_name") + (matchedDevices.size() > 0 ? "" : "  未配对"));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.activity_calculator);
		// initViews must run first, because initBluetooth writes to mpos_id, which initViews
		// binds.
		initViews();
		initBluetooth();
	}
	@Override
	protected void onDestroy() {
		// Exceptions are caught and ignored, including the case where qposService was never set
		// because there was no adapter, so super.onDestroy still runs.
		try {
			qposService.resetPosStatus();
			qposService.disconnectBT();
		} catch (Exception e) {
		}
		super.onDestroy();
	}


}
