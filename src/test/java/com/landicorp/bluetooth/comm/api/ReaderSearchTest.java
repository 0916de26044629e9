/*
 * Runs CommunicationManagerBase.searchDevices and plays the adapter's part by broadcasting
 * discovery start, found devices and finish. It then drains the main looper so the receivers run.
 * The bonded reader is reported as soon as the search starts, before any discovery broadcast.
 * SearchRecorder must then see each address once, however often it is found, and one completion.
 * After stopSearchDevices, found broadcasts are no longer reported, yet completion still counts
 * once.
 */
package com.landicorp.bluetooth.comm.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.landicorp.robert.comm.api.CommunicationManagerBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/**
 * A reader search through CommunicationManagerBase.searchDevices, which runs BluetoothCommManager's
 * discovery. Robolectric's adapter sends no discovery broadcasts, so the test sends those the
 * adapter would.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderSearchTest
{
	/**
	 * Addresses that differ only in their last byte; each device gets a name so that reports read
	 * "name address".
	 */
	private static final String BONDED = "00:11:22:AA:BB:CC";
	private static final String NEARBY = "00:11:22:AA:BB:DD";

	private Application app;
	private BluetoothAdapter adapter;
	private final SearchRecorder search = new SearchRecorder();

	@Before
	public void bluetoothOn()
	{
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// the manager keeps the adapter of the test that built it
		shadowOf(BluetoothCommManager.getInstance(app).defaultAdapter).setEnabled(true);
	}

	@Test
	public void reportsTheBondedReaderAndWhatTheDiscoveryFindsEachOnceThenEnds()
	{
		BluetoothDevice bonded = device(BONDED, "MPOS123");
		shadowOf(bonded).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Collections.singleton(bonded));
		BluetoothDevice nearby = device(NEARBY, "MPOS456");

		CommunicationManagerBase.searchDevices(search, false, true, 60000L, app);
		// Before any broadcast, idling alone brings the bonded device's report.
		idle();
		assertEquals(Arrays.asList("MPOS123 " + BONDED), search.found);

		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
		// The bonded reader found again and the nearby one found twice must still appear once
		// each.
		app.sendBroadcast(found(bonded));
		app.sendBroadcast(found(nearby));
		app.sendBroadcast(found(nearby));
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		idle();
		assertEquals(Arrays.asList("MPOS123 " + BONDED, "MPOS456 " + NEARBY), search.found);
		assertEquals(1, search.completed);
	}

	@Test
	public void aStoppedSearchEndsAndReportsNothingMore()
	{
		CommunicationManagerBase.searchDevices(search, false, true, 60000L, app);
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
		idle();

		CommunicationManagerBase.stopSearchDevices();
		// A device found after the stop must not be reported, and the finish that follows must not
		// add a second completion.
		app.sendBroadcast(found(device(NEARBY, "MPOS456")));
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		idle();
		assertEquals(Collections.<String>emptyList(), search.found);
		assertEquals(1, search.completed);
	}

	private BluetoothDevice device(String address, String name)
	{
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		return device;
	}

	private static Intent found(BluetoothDevice device)
	{
		return new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
	}

	/**
	 * Runs what the broadcasts queued on the main looper; until then no receiver has seen them.
	 */
	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}
}
