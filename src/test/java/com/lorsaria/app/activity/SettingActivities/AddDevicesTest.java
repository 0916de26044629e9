/*
 * Tests adding a reader from a merchant that has none bound yet. The home screen's prompt leads to
 * AddDevices, where the paired reader is picked, and then to EditDevice, where it is named. The
 * cases cover binding then key loading and sign-in, a reader already owned by another merchant,
 * Bluetooth being off, and an empty name. Two helpers share the setup: editThePairedReader stores
 * the home screen in a field, and nameThePairedReader returns it after submitting.
 */
package com.lorsaria.app.activity.SettingActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dspread.xpos.QPOSService;
import com.lorsaria.app.activity.ReaderMerchant;
import com.lorsaria.mpos_individual.R;
import com.lorsaria.start.Backend;
import com.lorsaria.start.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddDevicesTest
{
	/**
	 * Set by editThePairedReader, so that nameThePairedReader can hand the home screen back to the
	 * tests.
	 */
	private Activity home;

	@Before
	public void defaultCard()
	{
		// Runs before each test so that every reader the app talks to answers with the default
		// test card.
		QPOSService.useDefaultTestCard();
	}

	/** A merchant without reader: the home screen's prompt, AddDevices, EditDevice with its row shown and the name cleared; keeps home. */
	private Activity editThePairedReader(String serial) throws Exception
	{
		String phone = Backend.newPhone();
		// An empty serial registers the merchant with no reader, which makes home show the bind
		// prompt.
		Backend.merchant(phone, ReaderMerchant.PASSWORD, "", true);
		// Pairing happens before login and leaves Bluetooth on, so AddDevices lists the reader
		// without asking.
		ReaderMerchant.pair(serial);
		home = ReaderMerchant.home(phone);
		ReaderMerchant.confirm("您还没有绑定终端，请先绑定");
		Activity add = ReaderMerchant.follow(home, AddDevices.class);
		ListView readers = (ListView) add.findViewById(R.id.lv_device);
		Screens.waitFor(new ReaderMerchant.RowShown(readers), 5000);
		// Picks the first and only listed reader before Next.
		readers.performItemClick(readers.getChildAt(0), 0, 0);
		add.findViewById(R.id.btn_next).performClick();
		Activity edit = ReaderMerchant.follow(add, EditDevice.class);
		ListView names = (ListView) edit.findViewById(R.id.rename_list);
		// The rename row is filled asynchronously; once it shows, the name field is emptied so
		// each caller starts from a blank name.
		Screens.waitFor(new ReaderMerchant.RowShown(names), 5000);
		((EditText) names.getChildAt(0).findViewById(R.id.device_rename)).setText("");
		return edit;
	}

	/** The reader named in EditDevice and submitted; returns home. */
	private Activity nameThePairedReader(String serial, String name) throws Exception
	{
		Activity edit = editThePairedReader(serial);
		ListView names = (ListView) edit.findViewById(R.id.rename_list);
		((EditText) names.getChildAt(0).findViewById(R.id.device_rename)).setText(name);
		// Submits the name; the dialogs and backend calls that follow are left for the calling
		// test to wait on.
		edit.findViewById(R.id.btn_finish).performClick();
		return home;
	}

	@Test
	public void bindsAndNamesThePairedReaderLoadsItsKeysThenSignsItIn() throws Exception
	{
		String serial = Backend.newSerial();
		Activity home = nameThePairedReader(serial, "前台收款机");
		// After binding, home asks the user to check that Bluetooth and the reader are on.
		// Confirming lets the key load go ahead, which the backend records as status "4".
		ReaderMerchant.confirm("请检查手机蓝牙和设备都打开后点击确定");
		Screens.waitFor(new ReaderMerchant.Status(serial, "4"), 15000);

		Activity reader = ReaderMerchant.readerPage(ReaderMerchant.settingMenu(home));
		assertEquals("前台收款机", ReaderMerchant.text(reader, R.id.mpos_name));
		// Sign-in moves the backend status from "4" to "1" and closes the reader page.
		reader.findViewById(R.id.terminal_signin).performClick();
		ReaderMerchant.confirm("签到成功");
		ReaderMerchant.assertFinished(reader);
		assertEquals("1", ReaderMerchant.status(serial));
	}

	@Test
	public void aReaderOfAnotherMerchantIsRefused() throws Exception
	{
		String serial = Backend.newSerial();
		// Another merchant registers the same serial first, so this merchant's bind must be
		// refused.
		Backend.merchant(Backend.newPhone(), ReaderMerchant.PASSWORD, serial, true);
		nameThePairedReader(serial, "MPOS" + serial);
		ReaderMerchant.dialog("已被其他商户绑定");
		// status() returns "" when the serial is missing from this session's device list, so the
		// reader was never bound here.
		assertEquals("", ReaderMerchant.status(serial));
	}

	@Test
	public void withBluetoothOffTheUserIsAskedToTurnItOnAndThenThePairedReaderIsListed() throws Exception
	{
		String serial = Backend.newSerial();
		String phone = Backend.newPhone();
		Backend.merchant(phone, ReaderMerchant.PASSWORD, "", true);
		ReaderMerchant.pair(serial);
		// Bluetooth goes off after pair() turned it on, so AddDevices must ask for it.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		Activity home = ReaderMerchant.home(phone);
		ReaderMerchant.confirm("您还没有绑定终端，请先绑定");
		Activity add = ReaderMerchant.follow(home, AddDevices.class);
		ReaderMerchant.agreeToTurnBluetoothOn(add);
		ListView readers = (ListView) add.findViewById(R.id.lv_device);
		Screens.waitFor(new ReaderMerchant.RowShown(readers), 5000);
		assertEquals(1, readers.getCount());
		assertEquals("MPOS" + serial, ((TextView) readers.getChildAt(0).findViewById(R.id.tv_bind)).getText().toString());
	}

	@Test
	public void anEmptyNameIsRefusedAndTheFinishButtonWorksAgainTenSecondsLater() throws Exception
	{
		View finish = editThePairedReader(Backend.newSerial()).findViewById(R.id.btn_finish);
		finish.performClick();
		ReaderMerchant.toast("设备名称不能为空");
		// After the refusal the finish button stays disabled until its timeout.
		assertFalse(finish.isEnabled());
		// Sleeps 10.5 s of real time, just past the 10-second lockout named in the test.
		Thread.sleep(10500);
		assertFalse("a view is changed on the UI thread alone", finish.isEnabled());
		// Running the main looper lets the queued re-enable take effect.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(finish.isEnabled());
	}
}
