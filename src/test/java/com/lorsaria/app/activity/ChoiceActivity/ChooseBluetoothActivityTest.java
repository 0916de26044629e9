/*
 * Checks that ChooseBluetoothActivity asks to turn Bluetooth on when it is off, and then lists the
 * merchant's paired reader. An approved merchant with a paired reader is logged in first.
 * Bluetooth is switched off, and the test answers the screen's enable request with consent. It
 * then waits for the reader list and reads the one row and the count label.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dspread.xpos.QPOSService;
import com.lorsaria.app.activity.ReaderMerchant;
import com.lorsaria.mpos_individual.R;
import com.lorsaria.start.Backend;
import com.lorsaria.start.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChooseBluetoothActivityTest
{
	@Test
	public void withBluetoothOffTheUserIsAskedToTurnItOnAndThenTheBoundReaderIsListed() throws Exception
	{
		QPOSService.useDefaultTestCard();
		String serial = Backend.newSerial();
		ReaderMerchant.home(Backend.newPhone(), serial);
		// pair() inside home() leaves Bluetooth on, so it is turned off only after login; the
		// screen must then start the enable request that the next steps answer.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		Activity choose = Screens.start(new Intent(RuntimeEnvironment.getApplication(), ChooseBluetoothActivity.class));
		ReaderMerchant.agreeToTurnBluetoothOn(choose);
		ListView readers = (ListView) choose.findViewById(R.id.lv_device);
		// Rows are filled in only after the enable answer arrives, so the test waits up to 5 s for
		// the first one.
		Screens.waitFor(new ReaderMerchant.RowShown(readers), 5000);
		assertEquals(1, readers.getCount());
		// The row carries the Bluetooth name that pair() gave the bonded device.
		assertEquals("MPOS" + serial, ((TextView) readers.getChildAt(0).findViewById(R.id.tv_bind)).getText().toString());
		assertEquals("已绑定1台设备", ((TextView) choose.findViewById(R.id.device_num)).getText().toString());
	}
}
