/*
 * bond prepares Robolectric's Bluetooth shadows: it grants the connect and scan permissions, turns
 * on the default adapter and makes one device with NAME and ADDRESS its only bonded device. Call
 * it before a device search so the search can report that reader.
 */
package com.landicorp.android.mpos.reader;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** A reader bonded to the phone, as a device search finds it: Bluetooth on, one bonded device. */
public class BondedReader
{
	public static final String NAME = "MPOS00012345";
	public static final String ADDRESS = "00:11:22:AA:BB:CC";

	public static void bond()
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// getRemoteDevice gives the device for ADDRESS; the shadow then sets its name and bond
		// state.
		BluetoothDevice reader = adapter.getRemoteDevice(ADDRESS);
		shadowOf(reader).setName(NAME);
		shadowOf(reader).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Collections.singleton(reader));
	}
}
