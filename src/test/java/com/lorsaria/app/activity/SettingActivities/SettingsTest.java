/*
 * Exercises the settings screens opened from the home screen's settings menu through Steps. These
 * are the terminal list with its reader page, unbinding by swipe or long press, and the add
 * button. They also cover changing the login phone with an SMS code, changing the password, and
 * the business information page with its settlement cycle. Each test makes a new approved merchant
 * on the backend and ends by checking the backend directly. It logs in with the new phone or
 * password, or with the old one when a change was refused. Toasts are read as ShadowToast's latest
 * text, so each assertion sees only the last message.
 */
package com.lorsaria.app.activity.SettingActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorsaria.app.activity.LoginActivity;
import com.lorsaria.app.activity.Steps;
import com.lorsaria.mpos_individual.R;
import com.lorsaria.start.Backend;
import com.lorsaria.start.Screens;
import com.lorsaria.start.ViewShown;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	private static String text(View view, int id)
	{
		// Works on any view, so it reads list rows and a page's decor view alike; a missing id or
		// a non-TextView throws.
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Drags the list's first row to the left, as a finger opens its swipe menu. */
	private static void swipeFirstRow(ListView list)
	{
		View row = list.getChildAt(0);
		// The touch runs along the row's vertical middle.
		float y = row.getTop() + row.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < actions.length; i++)
		{
			// Four events 20 ms apart, with x at 0.9, 0.65, 0.4 and 0.15 of the row width, drag
			// the row leftwards by three quarters of its width and end with ACTION_UP at 0.15.
			MotionEvent event = MotionEvent.obtain(time, time + i * 20, actions[i], row.getWidth() * (0.9f - 0.25f * i), y, 0);
			list.dispatchTouchEvent(event);
			// Each obtained event is recycled after dispatch, since MotionEvent.obtain takes it
			// from a shared pool.
			event.recycle();
		}
	}

	@Test
	public void readersAreListedOpenedUnboundBySwipeAndAdded() throws Exception
	{
		String phone = Backend.newPhone();
		String serial = Backend.newSerial();
		// The merchant starts with one bound reader, which the list row and the one-device limit
		// below depend on.
		Backend.merchant(phone, Steps.PASSWORD, serial, true);
		Activity readers = Steps.open(Steps.settings(Steps.home(phone)), R.id.btn1);
		ListView list = (ListView) readers.findViewById(R.id.device_list);
		Screens.waitFor(new Steps.Rows(list, 1), 10000);
		assertEquals("MPOS" + serial, text(list.getChildAt(0), R.id.mpos_name));
		// A row shows "MPOS" plus the serial as its name and the serial itself.
		assertEquals(serial, text(list.getChildAt(0), R.id.serial_no));

		Steps.tap(list, 0);
		Activity reader = Steps.next(readers);
		// The opened reader page shows the no-master-key status, since nothing was downloaded.
		assertEquals("未下载主密钥", text(reader.getWindow().getDecorView(), R.id.mpos_status));
		readers.findViewById(R.id.right).performClick();
		// With a reader already bound, the add button only gives the one-device-limit toast.
		assertEquals("每个用户最多能绑定一台设备，请注销旧设备后再绑定新设备！", ShadowToast.getTextOfLatestToast());

		swipeFirstRow(list);
		// The swipe menu is a PopupWindow; its content's first child is the unbind entry.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		TextView unbind = (TextView) ((ViewGroup) menu.getContentView()).getChildAt(0);
		assertEquals("注销终端", unbind.getText().toString());
		unbind.performClick();
		Steps.press(R.id.confirm_btn);
		// After the unbind is confirmed, the empty layout shows within 10000 ms and the adapter
		// holds no rows.
		Screens.waitFor(new ViewShown(readers, R.id.layout_no_device), 10000);
		assertEquals(0, list.getAdapter().getCount());
		readers.findViewById(R.id.right).performClick();
		// With no reader left, the same add button opens AddDevices.
		assertEquals(AddDevices.class.getName(), Steps.started(readers));
	}

	@Test
	public void readerIsUnboundByALongPressToo() throws Exception
	{
		String phone = Backend.newPhone();
		Backend.merchant(phone, Steps.PASSWORD, Backend.newSerial(), true);
		Activity readers = Steps.open(Steps.settings(Steps.home(phone)), R.id.btn1);
		ListView list = (ListView) readers.findViewById(R.id.device_list);
		Screens.waitFor(new Steps.Rows(list, 1), 10000);
		// A long press on the row, then confirm, unbinds just as the swipe menu does.
		Steps.longPress(list, 0);
		Steps.press(R.id.confirm_btn);
		Screens.waitFor(new ViewShown(readers, R.id.layout_no_device), 10000);
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void loginPhoneChangesWithACodeSentToTheNewPhoneThenLogsOut() throws Exception
	{
		String phone = Backend.newPhone();
		Backend.merchant(phone, Steps.PASSWORD, Backend.newSerial(), true);
		Activity change = Steps.open(Steps.settings(Steps.home(phone)), R.id.btn3);
		String newPhone = Backend.newPhone();
		((TextView) change.findViewById(R.id.ac_phone)).setText(newPhone);
		// Asking for a code sets the button to a countdown that shows "59 秒"; it stays disabled
		// while counting.
		change.findViewById(R.id.get_auth_btn).performClick();
		Screens.waitFor(new Steps.Shows((TextView) change.findViewById(R.id.get_auth_btn), "59 秒"), 10000);
		assertFalse(change.findViewById(R.id.get_auth_btn).isEnabled());
		((TextView) change.findViewById(R.id.auth_code)).setText(Backend.smsCode(newPhone, "3"));
		// The code the backend holds for the new phone is entered; finishing ends the session at
		// LoginActivity.
		change.findViewById(R.id.btn_phone_finish).performClick();
		assertEquals(LoginActivity.class.getName(), Steps.started(change));
		// AUTO_LOGIN in the preferences named by the old phone must be false; since the default
		// read is true, a missing key fails too.
		assertFalse(change.getSharedPreferences(phone, 0).getBoolean("AUTO_LOGIN", true));
		// The new phone must now log in on the backend with the unchanged password.
		Backend.login(newPhone, Steps.PASSWORD);
	}

	@Test
	public void phoneChangeRefusesNoPhoneATakenPhoneAndAWrongCode() throws Exception
	{
		String phone = Backend.newPhone();
		Backend.merchant(phone, Steps.PASSWORD, Backend.newSerial(), true);
		Activity change = Steps.open(Steps.settings(Steps.home(phone)), R.id.btn3);
		TextView newPhone = (TextView) change.findViewById(R.id.ac_phone);
		change.findViewById(R.id.get_auth_btn).performClick();
		// Checked with no wait: the empty-phone refusal comes on the click itself.
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		newPhone.setText(phone);
		change.findViewById(R.id.get_auth_btn).performClick();
		// The merchant's own phone is refused as already registered after a backend reply, hence
		// the wait.
		Screens.waitFor(new Steps.Toasted("该手机号已注册"), 10000);
		((TextView) change.findViewById(R.id.auth_code)).setText("123456");
		change.findViewById(R.id.btn_phone_finish).performClick();
		// Finishing is refused at once while the code request has not succeeded, even with a code
		// typed in.
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

		newPhone.setText(Backend.newPhone());
		change.findViewById(R.id.get_auth_btn).performClick();
		Screens.waitFor(new Steps.Toasted("操作成功"), 10000);
		String code = Backend.smsCode(newPhone.getText().toString(), "3");
		((TextView) change.findViewById(R.id.auth_code)).setText(code.equals("000000") ? "111111" : "000000");
		change.findViewById(R.id.btn_phone_finish).performClick();
		Screens.waitFor(new Steps.Toasted("验证码错误或已过期"), 10000);
		// A wrong code starts no screen, and the old phone still logs in on the backend.
		assertNull(shadowOf(change).getNextStartedActivity());
		Backend.login(phone, Steps.PASSWORD);
	}

	@Test
	public void passwordChangesAfterTheOldOneThenLogsOut() throws Exception
	{
		String phone = Backend.newPhone();
		Backend.merchant(phone, Steps.PASSWORD, Backend.newSerial(), true);
		Activity change = Steps.open(Steps.settings(Steps.home(phone)), R.id.btn4);
		((TextView) change.findViewById(R.id.password_old)).setText(Steps.PASSWORD);
		((TextView) change.findViewById(R.id.password_new)).setText("newpass99");
		((TextView) change.findViewById(R.id.password_new_cf)).setText("newpass99");
		change.findViewById(R.id.btn_finish).performClick();
		// A successful change ends the session at LoginActivity and shows the success toast.
		assertEquals(LoginActivity.class.getName(), Steps.started(change));
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// The backend now accepts only the new password for this phone.
		Backend.login(phone, "newpass99");
	}

	@Test
	public void passwordChangeRefusesEmptyFieldsAMismatchAndAWrongOldPassword() throws Exception
	{
		String phone = Backend.newPhone();
		Backend.merchant(phone, Steps.PASSWORD, Backend.newSerial(), true);
		Activity change = Steps.open(Steps.settings(Steps.home(phone)), R.id.btn4);
		int[] fields = {R.id.password_old, R.id.password_new, R.id.password_new_cf};
		String[] refusals = {"请输入原密码", "请输入新密码", "请再次输入新密码"};
		// Each pass clicks finish with field i still empty and expects its refusal, then fills it
		// with "wrongpass", so the old, new and confirmation fields are checked in that order.
		for (int i = 0; i < fields.length; i++)
		{
			change.findViewById(R.id.btn_finish).performClick();
			assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
			((TextView) change.findViewById(fields[i])).setText("wrongpass");
		}
		((TextView) change.findViewById(R.id.password_new_cf)).setText("otherpass");
		// All three fields now hold "wrongpass"; changing only the confirmation gives the mismatch
		// toast.
		change.findViewById(R.id.btn_finish).performClick();
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		((TextView) change.findViewById(R.id.password_new_cf)).setText("wrongpass");
		// With matching new passwords the request reaches the backend, which refuses the wrong old
		// password, hence the wait.
		change.findViewById(R.id.btn_finish).performClick();
		Screens.waitFor(new Steps.Toasted("原密码错误"), 10000);
		assertNull(shadowOf(change).getNextStartedActivity());
		// The original password still logs in after all the refusals.
		Backend.login(phone, Steps.PASSWORD);
	}

	@Test
	public void businessInfoShowsTheMerchantAndSwitchesTheSettlementCycle() throws Exception
	{
		String phone = Backend.newPhone();
		// The account is registered without the merchant helper, so its details come from backend
		// requests: B105 with the personal and bank fields, then B101 on the same parameters, then
		// an approving review.
		Map registered = Backend.register(phone, Steps.PASSWORD);
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", registered.get("user_id").toString());
		params.put("s_token", registered.get("s_token").toString());
		params.put("req_code", "B105");
		params.put("manager", "王五");
		params.put("idCardNo", "440305199001011234");
		params.put("bankName", "招商银行");
		params.put("receipts_bankname", "招商银行深圳分行");
		params.put("settleAcct", "6225880112233445");
		// The page shows these area and city numbers as the place names awaited below.
		params.put("inAreaNo", "440000");
		params.put("inCityNo", "440300");
		Backend.succeed(params);
		params.put("req_code", "B101");
		Backend.succeed(params);
		Backend.review(phone, true);

		Activity info = Steps.open(Steps.settings(Steps.home(phone)), R.id.btn7);
		// The location text is awaited as the sign that the page has its data; the other fields
		// are read after it.
		Screens.waitFor(new Steps.Shows((TextView) info.findViewById(R.id.location), "广东省 深圳市"), 10000);
		View page = info.getWindow().getDecorView();
		assertEquals(phone, text(page, R.id.person_account));
		assertEquals("王五", text(page, R.id.manager));
		assertEquals("440305199001011234", text(page, R.id.cert_no));
		assertEquals("招商银行", text(page, R.id.bank));
		assertEquals("6225880112233445", text(page, R.id.card));
		assertEquals("招商银行深圳分行", text(page, R.id.open_card_bank));
		// The new merchant's settlement cycle starts at T+1.
		assertEquals("T+1", text(page, R.id.bill_cycle));

		info.findViewById(R.id.chang_bill_cycle).performClick();
		// Picks the first item of the cycle choice dialog, then confirms the change.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Steps.press(R.id.confirm_btn);
		Screens.waitFor(new Steps.Shows((TextView) info.findViewById(R.id.bill_cycle), "T+0"), 10000);
		// A newly started page, from the same intent, must also show T+0, not only the page that
		// made the change.
		Activity again = Screens.start(info.getIntent());
		Screens.waitFor(new Steps.Shows((TextView) again.findViewById(R.id.location), "广东省 深圳市"), 10000);
		assertEquals("T+0", text(again.getWindow().getDecorView(), R.id.bill_cycle));
	}
}
