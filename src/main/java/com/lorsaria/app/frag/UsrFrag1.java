/*
 * Drives the card-reader payment screen. When a reader is connected it shows a calculator keypad
 * that adds amounts and launches the payment activity; otherwise it shows a device-search panel.
 * The entry string st, the running total and the startNew flag are shared with
 * KeypadClickListener, which calls showInput, inputDecimal, addOperator, clear and pay.
 * onActivityCreated is called again whenever the connection changes, to swap the panel in the
 * activity's motion_rl container and rewire its buttons.
 */
package com.lorsaria.app.frag;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dspread.xpos.QPOSService;
import com.lorsaria.app.Singleton.UserSingleton;
import com.lorsaria.app.activity.ChoiceActivity.ChooseBluetoothActivity;
import com.lorsaria.app.activity.PaymentActivity.PaymentInfoActivity;
import com.lorsaria.app.callback.QposManager;
import com.lorsaria.app.view.WaterWaveView;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.mpos_individual.R;

import java.text.DecimalFormat;

public class UsrFrag1 extends Fragment {
	RelativeLayout motionLayout;
	Animation rotate;
	ImageView anim;
	Button search;
	WaterWaveView marqueeView;
	private EditText t2display;
	private TextView displayText;
	private Button p;
	private Button dis;
	private Handler handler_m = new CalcHandler(this);;

	long sys_l;

	QPOSService pos;
	boolean isConnect = false;

	private String mode = "1";

	/**
	 * Holds the digits typed since the last operator or total; it is shown in t2display and
	 * emptied by appendToDisplay.
	 */
	String st = "";
	private BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
	private double total = 0;
	String bluetoothAddress = "";
	/**
	 * Set until plus is pressed, and set again after an equals or a clear; pay() starts a payment
	 * only while it is set or the history line holds an equals sign.
	 */
	private boolean startNew = true;

	private UserSingleton userSingleton = UserSingleton.INSTANCE;
	private POS_TYPE mPosType = POS_TYPE.BLUETOOTH;
	private QposManager posHelper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
						 Bundle savedInstanceState) {
		// The connection state is read each time the view is created; a state of "0000" counts as
		// connected, and only then are the shared service and the reader address fetched, the
		// address being used later to disconnect.
		posHelper = QposManager.getInstance(getActivity(), getActivity());
		if (posHelper.getConnectState().equals("0000")) {
			isConnect = true;

			pos = QposManager.getQposService();
			bluetoothAddress = posHelper.getMposAddress();
		}else {
			isConnect = false;
		}
		return inflater.inflate(R.layout.usr_frag1, container, false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a chooser result that carries data is treated as a device choice; any other result
		// rebuilds the current panel and resets the search button through handler_m.
		if (requestCode == 100 && data != null) {// 选择蓝牙的返回结果

			boolean restart = data.getBooleanExtra("restartActivity",false);
			if (!restart) {
				isConnect = true;
				Bundle extras = data.getExtras();
				extras.getString("devicename");
				bluetoothAddress = extras.getString("deviceid");
				pos = QposManager.getQposService();
				// onActivityCreated receives the result extras as its bundle and, with isConnect
				// now true, builds the keypad.
				onActivityCreated(extras);
			} else {
				Intent blueIntent = new Intent(getActivity(),ChooseBluetoothActivity.class);
				startActivityForResult(blueIntent, 100);
			}

		} else {
			onActivityCreated(new Bundle());
			// The message is sent after the rebuild, so CalcHandler acts on the marqueeView and
			// search button that were just looked up.
			handler_m.sendEmptyMessage(0);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * 在显示框中打印输入
	 * @param str
	 */
	public void showInput(String str) {
		// The decimal check reads st, so when pay and addOperator show a formatted total, st has
		// already been emptied by appendToDisplay and the limit is skipped.
		if (st.contains(".")) {
			String[] numberStr = str.split("\\.");
			if (numberStr.length>1){
				if (numberStr[1].length()>2){
					// 小数超过两位时丢弃最后输入的数字
					LogUtils.logError(numberStr[0]+numberStr[1]);
					// Example: st "3.456" splits into "3" and "456"; three decimals are more than
					// two, so st goes back to "3.45" and the display is left unchanged.
					st = st.substring(0,st.length()-1);
					return;
				}
			}
		}
		t2display.setText(str);
	}

	/**
	 * 在显示屏显示累计的金额
	 * @param str
	 */
	public void appendToDisplay(String str) {
		st = "";
		displayText.setText(displayText.getText().toString() + str);
	}

	// 结算或确认支付
	final void pay() {
		String displayStr = displayText.getText().toString();
		String lastChar = "";
		if (!displayStr.equals("") && displayStr != null) {
			lastChar = displayStr.substring(displayStr.length() - 1, displayStr.length());
		}
		// 末尾为"+"且没有新输入时不处理
		if (!lastChar.equals("+") || !st.equals("")) {
			// When p reads "=", the entry is added to total and the sum is shown: history "12.5+"
			// with entry 3 gives history "12.5+3=", total 15.5 and display "15.50". p is then
			// relabelled, so the next press pays.
			if (p.getText().equals("=")) {
				startNew = true;
				DecimalFormat format = new DecimalFormat("#0.00");
				st = st + "=";
				total += Double.parseDouble(t2display.getText().toString());
				appendToDisplay(st);
				showInput(format.format(total));
				p.setText("确认支付");
			} else if ((displayText.getText().toString().contains("=") || startNew)
					&& Double.parseDouble(t2display.getText().toString()) > 0) {
				DecimalFormat format = new DecimalFormat("#0.00");
				// Otherwise a payment starts only for a positive amount, after an equals or while
				// no plus is pending; the amount is sent both formatted to two decimals and as
				// typed.
				Intent intent = new Intent(getActivity(), PaymentInfoActivity.class);
				intent.putExtra("trans_amount_show", format.format(Double.parseDouble(t2display.getText().toString())));
				intent.putExtra("trans_amount", t2display.getText().toString());
				startActivity(intent);
			}
		}
	}

	final void clear() {
		startNew = true;
		p.setText("确认支付");
		st = "";
		t2display.setText("0.00");
		displayText.setText("");
		total = 0;
	}

	final void inputDecimal() {
		String displayStr = displayText.getText().toString();
		String lastChar = "";
		// With no entry yet, a point becomes "0."; the check below then finds the point in st and
		// adds nothing more.
		if (st.equals("")) {
			st = "0.";
			showInput(st);
		}
		if (!displayStr.equals("") && displayStr != null) {
			lastChar = displayStr.substring(displayStr.length() - 1, displayStr.length());
		}
		// A point is added only when st has none and the history does not end in an equals sign.
		if (!st.contains(".") && !lastChar.equals("=") && (!lastChar.equals("+") || !st.equals(""))) {
			st = st + ".";
			showInput(st);
		}
	}

	final void addOperator() {
		// Pressing plus clears startNew, so pay() won't start a payment until the sum is totalled
		// again.
		startNew = false;
		String displayStr = displayText.getText().toString();
		String lastChar = "";
		if (!displayStr.equals("") && displayStr != null) {
			lastChar = displayStr.substring(displayStr.length() - 1, displayStr.length());
		}
		// 末尾为"+"且没有新输入时不处理
		if (!lastChar.equals("+") || !st.equals("")) {
			p.setText("=");
			// After a total, the equals signs in the history become plus signs and total is kept,
			// so the shown sum becomes the first term of the next addition without being added
			// twice.
			if (displayText.getText().toString().contains("=")) {
				displayText.setText(displayText.getText().toString().replaceAll("=", "+"));
				st = "";
			} else {
				DecimalFormat format = new DecimalFormat("#0.00");
				st = st + "+";
				// Otherwise the entry is committed: total 0 and entry 12.5 give history "12.5+"
				// and display "12.50".
				total += Double.parseDouble(t2display.getText().toString());
				appendToDisplay(st);
				showInput(format.format(total));
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		RelativeLayout relativeLayoutCenter = (RelativeLayout) getActivity()
				.findViewById(R.id.motion_rl);

		// mode is never changed in this class, so this branch always runs and picks the keypad or
		// the search layout by isConnect.
		if (mode.equals("1")) {
			if (isConnect) {// When it's connected.
				View cal = inflater.inflate(R.layout.activity_calculator, null);
				motionLayout = (RelativeLayout) cal
						.findViewById(R.id.linearLayout_cal);
			} else {
				View search = inflater.inflate(R.layout.search_device, null);
				motionLayout = (RelativeLayout) search
						.findViewById(R.id.relativeLayout_search);
				rotate = AnimationUtils.loadAnimation(motionLayout.getContext(),
						R.anim.rotaterepeat);
				anim = (ImageView) inflater.inflate(R.layout.search_device,
						null).findViewById(R.id.anim);
				anim.setBackgroundResource(R.drawable.fat_po);
			}

		}

		// The views below are looked up through the activity, so the chosen panel must be attached
		// here first.
		relativeLayoutCenter.removeAllViews();
		relativeLayoutCenter.addView(motionLayout);

		if (!isConnect) {
			if (!mAdapter.isEnabled()) {
				mAdapter.enable();
			}
			// anim is fetched again from the attached panel, so clearAnimation and
			// SearchClickListener act on the image on screen.
			anim = (ImageView) getActivity().findViewById(R.id.anim);
			marqueeView = (WaterWaveView) getActivity().findViewById(R.id.t_test);
			anim.clearAnimation();
			search = (Button) getActivity().findViewById(R.id.search_button);
			search.setOnClickListener(new SearchClickListener(this));

		} else {
			/* Main control panel */
			p = (Button) getActivity().findViewById(R.id.buttonDivide);
			dis = (Button) getActivity().findViewById(R.id.close_device);
			// / Button Control Area / //
			Button s0 = (Button) getActivity().findViewById(R.id.button0);
			Button s1 = (Button) getActivity().findViewById(R.id.button1);
			Button s2 = (Button) getActivity().findViewById(R.id.button2);
			Button s3 = (Button) getActivity().findViewById(R.id.button3);
			Button s4 = (Button) getActivity().findViewById(R.id.button4);
			Button s5 = (Button) getActivity().findViewById(R.id.button5);
			Button s6 = (Button) getActivity().findViewById(R.id.button6);
			Button s7 = (Button) getActivity().findViewById(R.id.button7);
			Button s8 = (Button) getActivity().findViewById(R.id.button8);
			Button s9 = (Button) getActivity().findViewById(R.id.button9);
			Button s00 = (Button) getActivity().findViewById(R.id.button00);
			Button sp = (Button) getActivity().findViewById(R.id.buttonPlus);
			Button cr = (Button) getActivity().findViewById(R.id.buttonClear);
			Button s = (Button) getActivity().findViewById(R.id.buttonDecimal);

			TextView tx1 = (TextView) getActivity().findViewById(R.id.Text2);
			displayText = (TextView) getActivity().findViewById(R.id.editText1);
			t2display = (EditText) getActivity().findViewById(R.id.Text1);

			Typeface face=Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Light.ttf");
			s7.setTypeface(face);
			s4.setTypeface(face);
			s1.setTypeface(face);
			s2.setTypeface(face);

			s5.setTypeface(face);
			s6.setTypeface(face);

			s7.setTypeface(face);
			s8.setTypeface(face);
			s9.setTypeface(face);
			s0.setTypeface(face);
			s00.setTypeface(face);

			tx1.setTypeface(face);
			sp.setTypeface(face);

			s.setTypeface(face);
			displayText.setTypeface(face);
			t2display.setTypeface(face);

			s3.setTypeface(face);

			// / Button for Clicking Areas / //

			KeypadClickListener listener = new KeypadClickListener(this);

			// One KeypadClickListener serves every key, including p, which acts as equals or pay
			// depending on its label.
			s0.setOnClickListener(listener);
			s00.setOnClickListener(listener);
			s1.setOnClickListener(listener);
			s2.setOnClickListener(listener);
			s3.setOnClickListener(listener);
			s4.setOnClickListener(listener);
			s5.setOnClickListener(listener);
			s6.setOnClickListener(listener);
			s7.setOnClickListener(listener);
			s8.setOnClickListener(listener);
			s9.setOnClickListener(listener);
			s.setOnClickListener(listener);

			cr.setOnClickListener(listener);

			sp.setOnClickListener(listener);
			p.setOnClickListener(listener);

			dis.setOnClickListener(new DisconnectClickListener(this));
		}
	}

	enum POS_TYPE {
		BLUETOOTH,

		AUDIO,

		UART,

		USB
	}

}
