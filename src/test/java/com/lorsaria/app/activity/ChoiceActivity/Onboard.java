/*
 * Shared steps for the onboarding tests, built on Robolectric shadows and the Screens and Backend
 * helpers. signChoice registers and logs in a new user. selfApply goes on from there through
 * SelfBind, with a single fake bonded reader, to SelfApply. fillApplication then completes that
 * form through chooseCity, open and answer. open takes a screen from the caller's plain
 * started-activity queue and answer takes the same start from its for-result queue, so each open
 * needs its answer, in order, before another picker is opened from the same screen.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsaria.app.activity.SignChoiceActivity;
import com.lorsaria.mpos_individual.R;
import com.lorsaria.start.Backend;
import com.lorsaria.start.Screens;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import kankan.wheel.widget.WheelView;

/** The onboarding tests' steps: log in through the login form, follow a screen to the next, fill SelfApply. */
public class Onboard
{
	/** Holds once the list shows rows. */
	public static class Listed implements Screens.Condition
	{
		private final ListView list;

		public Listed(ListView list)
		{
			this.list = list;
		}

		public boolean holds()
		{
			// A null adapter counts as not yet listed, so the condition can be checked before the
			// list is set up.
			return list.getAdapter() != null && list.getAdapter().getCount() > 0;
		}
	}

	/** Holds once a dialog (the app's MessageDialog or an AlertDialog) shows the message. */
	public static class DialogSays implements Screens.Condition
	{
		private final String message;

		public DialogSays(String message)
		{
			this.message = message;
		}

		public boolean holds()
		{
			// Takes the latest dialog of any kind; an AlertDialog's message is read through its
			// shadow rather than looked up by the app's R.id.message.
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog instanceof AlertDialog)
			{
				// String.valueOf turns a missing message into the text null, so an AlertDialog
				// without a message never matches.
				return dialog.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
			}
			// Any other dialog must be showing and have an R.id.message view; no dialog, a hidden
			// one, or one without that view gives false.
			View view = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.message);
			return view != null && message.equals(((TextView) view).getText().toString());
		}
	}

	/** The intent of the next screen the activity starts, which must be of the given class. */
	public static Intent next(Activity from, Class<? extends Activity> type)
	{
		Intent intent = Screens.next(from);
		// Fails the test at once if the next screen is of another class; an intent with no
		// component would throw here.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** A new user registered and logged in: the SignChoiceActivity the login leads to. */
	public static Activity signChoice(String phone) throws Exception
	{
		Backend.register(phone, "pass1234");
		// The login's next screen is asserted and then started, so the caller gets a live
		// SignChoiceActivity.
		return Screens.start(next(Screens.logIn(phone, "pass1234"), SignChoiceActivity.class));
	}

	/** A new user who chose self apply with the paired reader MPOS<serial>: the SelfApply screen. */
	public static Activity selfApply(String phone, String serial) throws Exception
	{
		// The bonded set is replaced before login, so SelfBind finds only this reader named MPOS
		// plus the serial.
		BluetoothDevice reader = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(reader).setName("MPOS" + serial);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(reader));
		Activity choice = signChoice(phone);
		choice.findViewById(R.id.self_apply).performClick();
		Activity bind = Screens.start(next(choice, SelfBind.class));
		// Ticks row 0, the only reader, before next; SelfBindTest shows that next with nothing
		// ticked only shows a tip.
		shadowOf((ListView) bind.findViewById(R.id.lv_device)).performItemClick(0);
		bind.findViewById(R.id.btn_next).performClick();
		return Screens.start(next(bind, SelfApply.class));
	}

	/** Clicks the view and starts the screen the click opened for a result. */
	public static Activity open(Activity caller, int viewId)
	{
		caller.findViewById(viewId).performClick();
		// Uses the plain queue; the same start stays in the for-result queue for answer.
		return Screens.start(shadowOf(caller).getNextStartedActivity());
	}

	/** Hands the result the screen finished with back to the screen that opened it. */
	public static void answer(Activity caller, Activity opened)
	{
		// Takes the oldest for-result start and replays it with the opened screen's result code
		// and intent; a screen that never set a result passes Robolectric's default code and a
		// null intent.
		ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
		shadowOf(caller).receiveResult(request.intent, shadowOf(opened).getResultCode(),
				shadowOf(opened).getResultIntent());
	}

	/** Picks the province and city (by their places in location_data.xml) on SelfApply's wheels. */
	public static void chooseCity(Activity apply, int province, int city)
	{
		// The local button opens the wheel dialog. Positions are zero-based, and (2, 1) yields 广东省
		// 深圳市.
		apply.findViewById(R.id.local_btn).performClick();
		Dialog wheels = ShadowDialog.getLatestDialog();
		((WheelView) wheels.findViewById(R.id.id_province)).setCurrentItem(province);
		((WheelView) wheels.findViewById(R.id.id_city)).setCurrentItem(city);
		wheels.findViewById(R.id.confirm_btn).performClick();
	}

	/** Fills SelfApply whole: name, ID number, 广东省 深圳市, the first bank and its first branch, card, agreement. */
	public static void fillApplication(Activity apply)
	{
		((EditText) apply.findViewById(R.id.account_name)).setText("张三");
		((EditText) apply.findViewById(R.id.account_id)).setText("11010519491231002X");
		chooseCity(apply, 2, 1);
		Activity bank = open(apply, R.id.bank_btn);
		((ListView) bank.findViewById(R.id.bank_list)).performItemClick(null, 0, 0);
		answer(apply, bank);
		Activity branch = open(apply, R.id.ll5);
		ListView branches = (ListView) branch.findViewById(R.id.bank_list);
		// Branches arrive after the picker starts, so row 0 is clicked only once the list has
		// rows.
		Screens.waitFor(new Listed(branches), 10000);
		branches.performItemClick(null, 0, 0);
		answer(apply, branch);
		((EditText) apply.findViewById(R.id.sign_card_num)).setText("6222020200112233445");
		((EditText) apply.findViewById(R.id.sign_card_num_cf)).setText("6222020200112233445");
		((CheckBox) apply.findViewById(R.id.agree_deal)).setChecked(true);
	}
}
