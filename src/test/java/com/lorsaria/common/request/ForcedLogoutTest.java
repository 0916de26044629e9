/*
 * Checks the two ways the backend ends a session while the home screen loads: a newer login of the
 * same account, and a password reset that revokes the token. loggedIn makes an approved merchant
 * and logs in on the form, but returns the home intent unstarted, so each test can end the session
 * first and the home screen's first request meets the error. loggedOut confirms the message dialog
 * and checks that the screen finishes into the login screen; the tests then see whether that login
 * screen logs in again by itself.
 */
package com.lorsaria.common.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lorsaria.app.activity.Accounts;
import com.lorsaria.app.activity.LoginActivity;
import com.lorsaria.common.crypto.PasswordEncoder;
import com.lorsaria.mpos_individual.R;
import com.lorsaria.start.Backend;
import com.lorsaria.start.Screens;
import com.lorsaria.start.ViewShown;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** RequestTask's dialogs when the backend ends the session: 0079 (a newer login), 0068 (token revoked). */
@RunWith(RobolectricTestRunner.class)
public class ForcedLogoutTest
{
	/** A new approved merchant logs in on the login form; returns the home screen's intent. */
	private static Intent loggedIn(String phone) throws Exception
	{
		Backend.merchant(phone, "pass1234", Backend.newSerial(), true);
		Activity form = Accounts.loginForm();
		Accounts.logIn(form, phone, "pass1234");
		// Screens.next returns the intent the form started, here the home screen's.
		return Screens.next(form);
	}

	/** Confirms the dialog of the screen's request and returns the login screen's intent it starts. */
	private static Intent loggedOut(Activity screen, String message)
	{
		Accounts.confirm(message);
		Intent login = Screens.next(screen);
		// The screen closes itself as it opens the login screen.
		assertTrue(screen.isFinishing());
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		return login;
	}

	@Test
	public void newerLoginElsewhereLogsThisOneOutWithoutAutoLogin() throws Exception
	{
		String phone = Backend.newPhone();
		Intent home = loggedIn(phone);
		// A second login of the same account before the home screen starts is the newer login that
		// ends the first session.
		Backend.login(phone, "pass1234");
		Activity homeScreen = Screens.start(home);
		Screens.waitFor(new Accounts.MessageShown(), 10000);
		// The dialog can't be dismissed with back; only its confirm leads on.
		assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
		Intent login = loggedOut(homeScreen, "别处登录");
		// isForceUnlogin keeps the login screen from logging in by itself: it shows its button and
		// starts nothing.
		assertTrue(login.getBooleanExtra("isForceUnlogin", false));
		Activity again = Screens.start(login);
		Screens.waitFor(new ViewShown(again, R.id.login_btn), 10000);
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void revokedTokenLogsOutAndTheSavedAccountTriesToLogInAgain() throws Exception
	{
		String phone = Backend.newPhone();
		Intent home = loggedIn(phone);
		// the password is reset on another phone: every session of the account is revoked
		Map<String, String> params = new HashMap<String, String>();
		// A104 with type "2" asks for the reset code. A105 reuses the same map, keeping mobile_no
		// and type, and sets the new password.
		params.put("req_code", "A104");
		params.put("mobile_no", phone);
		params.put("type", "2");
		Backend.succeed(params);
		params.put("req_code", "A105");
		params.put("verify_code", Backend.smsCode(phone, "2"));
		params.put("password", PasswordEncoder.encode("newpass99"));
		params.put("re_password", PasswordEncoder.encode("newpass99"));
		Backend.succeed(params);
		// The home screen's first request is refused with the token message.
		Intent login = loggedOut(Screens.start(home), "Token已失效");
		// Without isForceUnlogin the login screen logs in again with the saved account, and the
		// old password now gets the wrong-password toast.
		assertFalse(login.hasExtra("isForceUnlogin"));
		Screens.start(login);
		Screens.waitFor(new Accounts.ToastShown("密码错误"), 10000);
	}
}
