package com.lorsaria.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsaria.app.Singleton.UserSingleton;
import com.lorsaria.app.activity.SettingActivities.DeviceManagement;
import com.lorsaria.app.activity.SettingActivities.Settings;
import com.lorsaria.app.demoActivity.DemoUserActivity;
import com.lorsaria.mpos_individual.R;
import com.lorsaria.start.Backend;
import com.lorsaria.start.Screens;
import com.lorsaria.start.ViewShown;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The setup of the reader jobs: an approved merchant logged in to the home screen, its reader paired
 * on the phone's Bluetooth, and the few waits and clicks on the app's dialogs that the jobs share.
 */
public class ReaderMerchant
{
	public static final String PASSWORD = "pass1234";

	/** Bonds the reader "MPOS<serial>" to the phone (Bluetooth on). */
	public static void pair(String serial)
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		String address = "00:11:22:" + serial.substring(2, 4) + ":" + serial.substring(4, 6) + ":" + serial.substring(6, 8);
		BluetoothDevice reader = adapter.getRemoteDevice(address);
		shadowOf(reader).setName("MPOS" + serial);
		shadowOf(reader).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Collections.singleton(reader));
	}

	/** The screen asked to turn Bluetooth on: the user agrees, and Bluetooth is on when the answer comes. */
	public static void agreeToTurnBluetoothOn(Activity screen)
	{
		Intent ask = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, null);
	}

	/** Logs the approved merchant in through the login screen and returns the home screen. */
	public static Activity home(String phone)
	{
		Intent home = Screens.next(Screens.logIn(phone, PASSWORD));
		assertEquals(DemoUserActivity.class.getName(), home.getComponent().getClassName());
		return Screens.start(home);
	}

	/** A merchant with its reader serial approved and paired, logged in: the home screen. */
	public static Activity home(String phone, String serial) throws Exception
	{
		Backend.merchant(phone, PASSWORD, serial, true);
		pair(serial);
		return home(phone);
	}

	/**
	 * A merchant whose reader was given its master key ("4": not signed in) or also signed in ("1"),
	 * through the backend as DeviceManagement's download key and sign in do; paired; logged in.
	 */
	public static Activity home(String phone, String serial, String status) throws Exception
	{
		Backend.merchant(phone, PASSWORD, serial, true);
		Map login = Backend.login(phone, PASSWORD);
		Map<String, String> params = new HashMap<String, String>();
		params.put("s_token", login.get("s_token").toString());
		params.put("user_id", login.get("user_id").toString());
		params.put("merchant_id", login.get("merchant_id").toString());
		params.put("mpos_id", ((Map) ((List) login.get("mpos_list")).get(0)).get("mpos_id").toString());
		params.put("req_code", "C106");
		params.put("terminal_key", "9F0605DF000000139F220101DF9901AA");
		Backend.succeed(params);
		if (status.equals("1"))
		{
			params.put("req_code", "C105");
			Backend.succeed(params);
		}
		pair(serial);
		return home(phone);
	}

	/** From the home screen: the business tab's gear, the settings menu. */
	public static Activity settingMenu(Activity home)
	{
		((FragmentTabHost) home.findViewById(R.id.tab_host)).setCurrentTab(2);
		Screens.waitFor(new ViewShown(home, R.id.ib_setting), 5000);
		home.findViewById(R.id.ib_setting).performClick();
		return follow(home, SettingActivity.class);
	}

	/** From the settings menu: terminal management, then the first reader's page. */
	public static Activity readerPage(Activity settingMenu)
	{
		settingMenu.findViewById(R.id.btn1).performClick();
		Activity terminals = follow(settingMenu, Settings.class);
		ListView list = (ListView) terminals.findViewById(R.id.device_list);
		Screens.waitFor(new RowShown(list), 10000);
		list.performItemClick(list.getChildAt(0), 0, 0);
		return follow(terminals, DeviceManagement.class);
	}

	/** Follows the activity to the next screen it starts. */
	public static Activity follow(Activity activity, Class<? extends Activity> expected)
	{
		Intent intent = Screens.next(activity);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Screens.start(intent);
	}

	/** Waits until the app shows a dialog with that message and returns it. */
	public static Dialog dialog(String message)
	{
		DialogSays says = new DialogSays(message);
		Screens.waitFor(says, 15000);
		return says.found;
	}

	/** Waits for the dialog with that message and presses its confirm button. */
	public static void confirm(String message)
	{
		dialog(message).findViewById(R.id.confirm_btn).performClick();
		Screens.waitFor(new Idle(), 0);
	}

	/** Waits for the toast. */
	public static void toast(String text)
	{
		Screens.waitFor(new ToastSays(text), 15000);
	}

	/** The reader's status on the backend ("1" normal ... "4" not signed in), asked with the session's token. */
	public static String status(String serial)
	{
		UserSingleton user = UserSingleton.INSTANCE;
		Map<String, String> params = new HashMap<String, String>();
		params.put("req_code", "D101");
		params.put("s_token", user.getS_token());
		params.put("user_id", user.getUserID());
		params.put("merchant_id", user.getMerchantID());
		List devices = com.alibaba.fastjson.JSON.parseArray(Backend.succeed(params).get("data_list").toString());
		for (Object device : devices)
		{
			Map map = (Map) device;
			if (serial.equals(map.get("serial_no")))
			{
				return map.get("mpos_status").toString();
			}
		}
		return "";
	}

	public static void assertFinished(Activity activity)
	{
		assertTrue(activity.getClass().getSimpleName() + " still open", activity.isFinishing());
	}

	public static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Holds while a shown dialog carries the message. */
	private static class DialogSays implements Screens.Condition
	{
		private final String message;
		Dialog found;

		DialogSays(String message)
		{
			this.message = message;
		}

		public boolean holds()
		{
			for (Dialog dialog : ShadowDialog.getShownDialogs())
			{
				View view = dialog.isShowing() ? dialog.findViewById(R.id.message) : null;
				if (view instanceof TextView && ((TextView) view).getText().toString().contains(message))
				{
					found = dialog;
					return true;
				}
			}
			return false;
		}
	}

	/** Holds once the latest toast shows the text. */
	private static class ToastSays implements Screens.Condition
	{
		private final String text;

		ToastSays(String text)
		{
			this.text = text;
		}

		public boolean holds()
		{
			return text.equals(ShadowToast.getTextOfLatestToast());
		}
	}

	/** Holds once the list shows a row. */
	public static class RowShown implements Screens.Condition
	{
		private final ListView list;

		public RowShown(ListView list)
		{
			this.list = list;
		}

		public boolean holds()
		{
			return list.getChildCount() > 0;
		}
	}

	/** Holds at once: one turn of the main looper. */
	private static class Idle implements Screens.Condition
	{
		public boolean holds()
		{
			return true;
		}
	}

	/** Holds once the reader's status on the backend is the one asked. */
	public static class Status implements Screens.Condition
	{
		private final String serial;
		private final String status;

		public Status(String serial, String status)
		{
			this.serial = serial;
			this.status = status;
		}

		public boolean holds()
		{
			return status.equals(status(serial));
		}
	}
}
