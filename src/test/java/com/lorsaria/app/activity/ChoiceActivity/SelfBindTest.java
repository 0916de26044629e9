/*
 * Walks the self-apply path from the sign choice screen into SelfBind and on to SelfApply, with
 * Bluetooth first off. The test starts with two bonded devices, a reader and a headset, and
 * SelfBind must list only the reader. It refuses Next with nothing ticked, and reloads the list
 * when the user comes back from the system Bluetooth settings. Of two ticked readers it hands the
 * last one's serial to the user singleton.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

import com.lorsaria.app.Singleton.UserSingleton;
import com.lorsaria.app.activity.ReaderMerchant;
import com.lorsaria.mpos_individual.R;
import com.lorsaria.start.Backend;
import com.lorsaria.start.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SelfBindTest
{
	/**
	 * Builds a device shadow with the given MAC and Bluetooth name; it is bonded only by being put
	 * in the adapter's bonded set.
	 */
	private static BluetoothDevice paired(String mac, String name)
	{
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(mac);
		shadowOf(device).setName(name);
		return device;
	}

	/**
	 * The adapter's items are maps keyed by "pos_name"; every row whose name matches is clicked,
	 * so a name with no row clicks nothing.
	 */
	private static void tick(ListView list, String name)
	{
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			if (name.equals(((Map) list.getAdapter().getItem(i)).get("pos_name")))
			{
				shadowOf(list).performItemClick(i);
			}
		}
	}

	@Test
	public void withBluetoothTurnedOnChoosesOnePairedReaderAndHandsItsSerialToSelfApply() throws Exception
	{
		String first = Backend.newSerial();
		String second = Backend.newSerial();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// One reader and one headset are bonded; the count of 1 asserted below shows that only the
		// reader is listed.
		shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(
				paired("00:11:22:33:44:01", "MPOS" + first), paired("00:11:22:33:44:02", "Headset"))));
		Activity choice = Onboard.signChoice(Backend.newPhone());
		// Bluetooth goes off only after reaching the choice screen, so SelfBind itself must ask to
		// turn it on.
		shadowOf(adapter).setEnabled(false);
		choice.findViewById(R.id.self_apply).performClick();
		SelfBind bind = (SelfBind) Screens.start(Onboard.next(choice, SelfBind.class));
		ReaderMerchant.agreeToTurnBluetoothOn(bind);
		// Lets the list loading that the enable answer queued on the main looper run before rows
		// are counted.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) bind.findViewById(R.id.lv_device);
		assertEquals(1, list.getAdapter().getCount());

		bind.findViewById(R.id.btn_next).performClick();
		// With no row ticked, Next stays on the screen and only shows the tips_choose toast.
		assertEquals(bind.getString(R.string.tips_choose), ShadowToast.getTextOfLatestToast());

		bind.findViewById(R.id.ibtn_check).performClick();
		Intent settings = shadowOf(bind).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, settings.getAction());
		// While the user is in the settings screen the bonded set changes: the headset is gone and
		// a second reader is added.
		shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(
				paired("00:11:22:33:44:01", "MPOS" + first), paired("00:11:22:33:44:03", "MPOS" + second))));
		// Even a cancelled result from settings makes SelfBind reload the bonded devices, which
		// the count of 2 below confirms.
		shadowOf(bind).receiveResult(settings, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getAdapter().getCount());

		tick(list, "MPOS" + first);
		// Both readers are ticked, first then second; the assertion below expects the last tick to
		// be the one kept.
		tick(list, "MPOS" + second);
		bind.findViewById(R.id.btn_next).performClick();
		Onboard.next(bind, SelfApply.class);
		// The singleton holds the bare serial, without the "MPOS" prefix of the Bluetooth name.
		assertEquals(second, UserSingleton.INSTANCE.getDeviceName());
		bind.onBackPressed();
		assertTrue(bind.isFinishing());
	}
}
