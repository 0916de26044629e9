/*
 * Tests the gesture lock through the Steps helpers. Patterns are cells 0 to 8 drawn on the
 * lock_pattern view. What the app stores is read back from the SharedPreferences file named after
 * the account: LOCK holds the cells as digits in drawing order, and LOCK_KEY says whether the lock
 * is on. There are two setups: a full merchant with login and home screen, and locked(), which
 * writes the preferences for a fixed key directly and opens LockActivity alone. lockScreen()
 * builds on locked() and reaches the password dialog after five failures; the dialog's buttons are
 * pressed through Steps.press.
 */
package com.lorsaria.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Switch;

import com.lorsaria.app.activity.SettingActivities.LockSetup;
import com.lorsaria.common.crypto.PasswordEncoder;
import com.lorsaria.common.utils.UserParams;
import com.lorsaria.mpos_individual.R;
import com.lorsaria.start.Backend;
import com.lorsaria.start.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The gesture lock: LockSetup, the lock screen, changing and turning it off (set_edit_lock). */
@RunWith(RobolectricTestRunner.class)
public class LockActivityTest
{
	/** Sets the pattern on LockSetup: drawn twice, after which the lock screen opens. */
	private static void setPattern(Activity setup, int... cells)
	{
		// The first drawing only asks for the pattern again; the second, identical drawing stores
		// it and starts LockActivity.
		Steps.draw(setup.findViewById(R.id.lock_pattern), cells);
		assertEquals("请再次输入手势密码", ShadowToast.getTextOfLatestToast());
		Steps.draw(setup.findViewById(R.id.lock_pattern), cells);
		assertEquals(LockActivity.class.getName(), Steps.started(setup));
	}

	private static SharedPreferences prefs(String phone)
	{
		// Mode 0 is MODE_PRIVATE; the file name is the account's phone, or the key passed to
		// UserParams.setKEY.
		return RuntimeEnvironment.getApplication().getSharedPreferences(phone, 0);
	}

	@Test
	public void lockIsSetThenAskedForOnTheNextAutoLogin() throws Exception
	{
		String phone = Backend.newPhone();
		Backend.merchant(phone, Steps.PASSWORD, Backend.newSerial(), true);
		Activity setup = Steps.open(Steps.settings(Steps.home(phone)), R.id.btn5);
		assertTrue(setup instanceof LockSetup);
		// Three cells are refused with a toast asking for at least four. Drawing 0,1,2,5 and then
		// 0,1,2,5,8 gives the mismatch toast, which is looked for among all toasts shown rather
		// than only the latest.
		Steps.draw(setup.findViewById(R.id.lock_pattern), 0, 1, 2);
		assertEquals("至少连接4个点，请重新绘制", ShadowToast.getTextOfLatestToast());
		Steps.draw(setup.findViewById(R.id.lock_pattern), 0, 1, 2, 5);
		Steps.draw(setup.findViewById(R.id.lock_pattern), 0, 1, 2, 5, 8);
		assertTrue(ShadowToast.showedToast("两次密码不一致，请重新设置"));
		setPattern(setup, 0, 1, 2, 5);
		// The pattern 0,1,2,5 is stored as the digits "0125".
		assertEquals("0125", prefs(phone).getString("LOCK", ""));

		// Relaunching logs the saved account in to the home screen, which then starts the lock
		// screen; the stored pattern closes it.
		Activity home = Steps.next(Screens.launch());
		Activity lock = Steps.next(home);
		assertTrue(lock instanceof LockActivity);
		Steps.draw(lock.findViewById(R.id.lock_pattern), 0, 1, 2, 5);
		assertTrue(lock.isFinishing());
	}

	/** The lock screen over the lock as LockSetup stores it and the login password as the login form stores it. */
	private static Activity locked()
	{
		// setKEY points the app at the "lock-owner" preferences file. The password is stored
		// encoded with PasswordEncoder, and commit writes synchronously, so all values are in
		// place before LockActivity starts.
		UserParams.setKEY("lock-owner");
		prefs("lock-owner").edit().putBoolean("LOCK_KEY", true).putString("LOCK", "0125")
				.putString("PASSWORD", PasswordEncoder.encode(Steps.PASSWORD)).commit();
		return Screens.start(new Intent(RuntimeEnvironment.getApplication(), LockActivity.class));
	}

	/** The lock screen after five wrong patterns. */
	private static Activity lockScreen()
	{
		Activity lock = locked();
		// For i from 1 to 4, the wrong tries report 4, 3, 2 and 1 chances left. The fifth gives
		// the risk message and the password dialog, and the screen stays open.
		for (int i = 1; i < 5; i++)
		{
			// 0,3,6,7 differs from the stored "0125".
			Steps.draw(lock.findViewById(R.id.lock_pattern), 0, 3, 6, 7);
			assertEquals("手势密码不正确，你还有" + (5 - i) + "次机会输入", ShadowToast.getTextOfLatestToast());
		}
		Steps.draw(lock.findViewById(R.id.lock_pattern), 0, 3, 6, 7);
		assertEquals("由于您的账户存在风险，请用登录密码重新登录。", ShadowToast.getTextOfLatestToast());
		assertFalse(lock.isFinishing());
		return lock;
	}

	@Test
	public void fiveWrongPatternsAskForTheLoginPasswordWhichUnlocks()
	{
		Activity lock = lockScreen();
		EditText password = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.password_ed);
		// A wrong password is reported through the field's hint and leaves the lock screen open;
		// the right password closes it.
		password.setText("wrongpass");
		Steps.press(R.id.confirm_btn);
		assertEquals("密码错误", password.getHint().toString());
		assertFalse(lock.isFinishing());
		password.setText(Steps.PASSWORD);
		Steps.press(R.id.confirm_btn);
		assertTrue(lock.isFinishing());
	}

	@Test
	public void leavingThePasswordDialogLogsOut()
	{
		Activity lock = lockScreen();
		Steps.press(R.id.cancel_btn);
		// The login screen may start with a delay, so the test waits up to a second. It must be
		// LoginActivity with isForceUnlogin set.
		Screens.waitFor(new Screens.Started(lock), 1000);
		Intent login = shadowOf(lock).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("isForceUnlogin", false));
	}

	@Test
	public void forgottenPatternGivesWayToThePasswordAndTurnsTheLockOff()
	{
		Activity lock = locked();
		lock.findViewById(R.id.forget_btn).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.password_ed)).setText(Steps.PASSWORD);
		Steps.press(R.id.confirm_btn);
		assertTrue(lock.isFinishing());
		// Passing the forgotten-pattern check ends with result code 10 and LOCK_KEY false; the
		// default of true makes a missing key fail.
		assertEquals(10, shadowOf(lock).getResultCode());
		assertFalse(prefs("lock-owner").getBoolean("LOCK_KEY", true));
	}

	@Test
	public void lockIsChangedAfterTheOldPatternAndTurnedOffWithThePassword() throws Exception
	{
		String phone = Backend.newPhone();
		Backend.merchant(phone, Steps.PASSWORD, Backend.newSerial(), true);
		Activity setting = Steps.settings(Steps.home(phone));
		setPattern(Steps.open(setting, R.id.btn5), 0, 1, 2, 5);

		// Now that a lock exists, btn5 leads to the edit screen. Its btn_edit opens the modify
		// screen, which first starts the lock screen to check the old pattern.
		Activity edit = Steps.open(setting, R.id.btn5);
		Activity modify = Steps.open(edit, R.id.btn_edit);
		Activity lock = Steps.next(modify);
		Steps.draw(lock.findViewById(R.id.lock_pattern), 0, 1, 2, 5);
		// After the old pattern, going back to the modify screen asks for a new pattern, and
		// setPattern replaces "0125" with "6785".
		Steps.back(modify, lock);
		assertEquals("请设置手势密码", ShadowToast.getTextOfLatestToast());
		setPattern(modify, 6, 7, 8, 5);
		assertEquals("6785", prefs(phone).getString("LOCK", ""));

		((Switch) edit.findViewById(R.id.switch1)).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.password_ed)).setText(Steps.PASSWORD);
		Steps.press(R.id.confirm_btn);
		assertFalse(prefs(phone).getBoolean("LOCK_KEY", true));
		assertTrue(edit.isFinishing());
		// The home screen on the next launch starts nothing, so the lock screen is no longer
		// shown.
		assertNull(shadowOf(Steps.next(Screens.launch())).getNextStartedActivity());
	}
}
