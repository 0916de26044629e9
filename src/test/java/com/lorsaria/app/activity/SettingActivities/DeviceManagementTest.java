/*
 * Drives DeviceManagement's master key download for an approved merchant's paired reader, reached
 * through the settings menu and the terminal list. The test waits for the backend to report status
 * "4" and then reopens the page to check that the buttons changed. A second case turns Bluetooth
 * off and downloads the key once the enable request is granted.
 */
package com.lorsaria.app.activity.SettingActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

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
public class DeviceManagementTest
{
	@Before
	public void defaultCard()
	{
		QPOSService.useDefaultTestCard();
	}

	@Test
	public void downloadsTheMasterKeyOfAnApprovedMerchantsReader() throws Exception
	{
		String serial = Backend.newSerial();
		Activity home = ReaderMerchant.home(Backend.newPhone(), serial);
		Activity settingMenu = ReaderMerchant.settingMenu(home);
		Activity reader = ReaderMerchant.readerPage(settingMenu);
		// Before the key is loaded, the page shows the no-key status and sign-in is disabled.
		assertEquals("未下载主密钥", ReaderMerchant.text(reader, R.id.mpos_status));
		assertFalse(reader.findViewById(R.id.terminal_signin).isEnabled());
		reader.findViewById(R.id.terminal_key_download).performClick();
		// The download finishes on the backend asynchronously, so the test polls the status for up
		// to 15 s.
		Screens.waitFor(new ReaderMerchant.Status(serial, "4"), 15000);

		// The reader page is opened again from the same settings menu so that it reads the new
		// status, with sign-in now on and download off.
		reader = ReaderMerchant.readerPage(settingMenu);
		assertEquals("未签到", ReaderMerchant.text(reader, R.id.mpos_status));
		assertTrue(reader.findViewById(R.id.terminal_signin).isEnabled());
		assertFalse(reader.findViewById(R.id.terminal_key_download).isEnabled());
	}

	@Test
	public void withBluetoothOffTheKeyIsDownloadedOnceTheUserTurnsItOn() throws Exception
	{
		String serial = Backend.newSerial();
		Activity home = ReaderMerchant.home(Backend.newPhone(), serial);
		// Bluetooth goes off after login, so the reader page asks to enable it as soon as it
		// opens.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		Activity reader = ReaderMerchant.readerPage(ReaderMerchant.settingMenu(home));
		ReaderMerchant.agreeToTurnBluetoothOn(reader);
		reader.findViewById(R.id.terminal_key_download).performClick();
		Screens.waitFor(new ReaderMerchant.Status(serial, "4"), 15000);
	}
}
