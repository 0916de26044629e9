/*
 * Helpers the account and payment tests share. They drive the launcher to its login form, fill it
 * in and submit it, answer message dialogs, and prepare accounts directly on the Backend before
 * the app sees them. The conditions here are polled by Screens.waitFor until they hold or the wait
 * times out. underReview and staff build a session map from a backend reply and reuse it across
 * several request codes, changing only the fields each request needs.
 */
package com.lorsaria.app.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsaria.app.view.MessageDialog;
import com.lorsaria.mpos_individual.R;
import com.lorsaria.start.Backend;
import com.lorsaria.start.Screens;
import com.lorsaria.start.ViewShown;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What the account tests do on the launcher's login form, what they wait for, and their accounts. */
public class Accounts
{
	/** Holds once one of the app's message dialogs is shown (a request's loading dialog is not one). */
	public static class MessageShown implements Screens.Condition
	{
		public boolean holds()
		{
			// Only the latest dialog is checked, so an older message dialog still showing behind a
			// newer dialog of another kind does not count.
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog instanceof MessageDialog && dialog.isShowing();
		}
	}

	/** Holds once the latest toast tells that text. */
	public static class ToastShown implements Screens.Condition
	{
		private final String text;

		public ToastShown(String text)
		{
			this.text = text;
		}

		public boolean holds()
		{
			// An exact match of the whole text; with no toast yet the latest text is null, which
			// never matches.
			return text.equals(ShadowToast.getTextOfLatestToast());
		}
	}

	/** Starts the launcher and waits for its countdown to reach the login form. */
	public static Activity loginForm()
	{
		Activity activity = Screens.launch();
		// The launcher must be LoginActivity, and its countdown may take up to 10 s before the
		// login button is shown.
		assertTrue(activity instanceof LoginActivity);
		Screens.waitFor(new ViewShown(activity, R.id.login_btn), 10000);
		return activity;
	}

	/** Types the phone and password into the login form and taps the login button. */
	public static void logIn(Activity form, String phone, String password)
	{
		((EditText) form.findViewById(R.id.account_tx)).setText(phone);
		((EditText) form.findViewById(R.id.passwd_tx)).setText(password);
		form.findViewById(R.id.login_btn).performClick();
	}

	/** Waits for a message dialog, checks that it tells the message and taps its confirm button. */
	public static void confirm(String message)
	{
		Screens.waitFor(new MessageShown(), 10000);
		Dialog dialog = ShadowDialog.getLatestDialog();
		String shown = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
		// A partial match is enough; the shown text becomes the assertion message.
		assertTrue(shown, shown.contains(message));
		dialog.findViewById(R.id.confirm_btn).performClick();
	}

	/** Registers the phone and submits a merchant application that waits for the back office. */
	public static void underReview(String phone, String password) throws Exception
	{
		// B105 submits the application on the new user's session; B101 then goes out in the same
		// map, still holding B105's fields.
		Map registered = Backend.register(phone, password);
		Map<String, String> params = session(registered);
		params.put("req_code", "B105");
		params.put("manager", "李四");
		params.put("idCardNo", "11010519491231002X");
		params.put("bankName", "中国工商银行");
		params.put("settleAcct", "6222020200112233446");
		params.put("seq", Backend.newSerial());
		Backend.succeed(params);
		params.put("req_code", "B101");
		Backend.succeed(params);
	}

	/** Registers the phone as a salesperson approved by a new merchant (user_type 2). */
	public static void staff(String phone, String password) throws Exception
	{
		String owner = Backend.newPhone();
		// The owner is a fresh merchant; logging in gives the session that carries its
		// merchant_id.
		Backend.merchant(owner, password, Backend.newSerial(), true);
		Map boss = session(Backend.login(owner, password));
		Map<String, String> params = session(Backend.register(phone, password));
		// B103 applies, under the new user's session, to join the owner's merchant.
		params.put("req_code", "B103");
		params.put("merchant_id", boss.get("merchant_id").toString());
		params.put("staff_name", "王五");
		params.put("idcard_no", "11010519491231002X");
		Backend.succeed(params);
		boss.put("req_code", "E104");
		// E104 lists the owner's staff; the first entry is the applicant because the merchant is
		// new and has no other. E102 then approves that staff_id.
		List list = (List) Backend.succeed(boss).get("data_list");
		boss.put("req_code", "E102");
		boss.put("staff_id", ((Map) list.get(0)).get("staff_id").toString());
		Backend.succeed(boss);
	}

	/**
	 * Copies user_id and s_token, and merchant_id when the reply has one, into a new map the
	 * caller may extend; a reply without user_id or s_token throws NullPointerException.
	 */
	private static Map<String, String> session(Map reply)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", reply.get("user_id").toString());
		params.put("s_token", reply.get("s_token").toString());
		if (reply.get("merchant_id") != null)
		{
			params.put("merchant_id", reply.get("merchant_id").toString());
		}
		return params;
	}
}
