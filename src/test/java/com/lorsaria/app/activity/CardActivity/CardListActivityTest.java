/*
 * Drives the saved-card screens end to end under Robolectric. Each test makes a merchant from a
 * fresh phone number, opens the card list from the home screen, and walks into the add and detail
 * screens through the Steps helpers. The two private helpers fill text fields and pick rows on the
 * app's wheel dialogs. List loads, code requests, binding and unbinding all finish after their
 * clicks return, so each result is awaited with Screens.waitFor and a condition. A screen that
 * finishes is handed back to the list with Steps.back before the list is checked.
 */
package com.lorsaria.app.activity.CardActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsaria.app.activity.Steps;
import com.lorsaria.mpos_individual.R;
import com.lorsaria.start.Backend;
import com.lorsaria.start.Screens;
import com.lorsaria.start.ViewShown;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Saved bank cards from the home screen: K104 list, AddCardStepOne (A104 type 8, K105), CardDetailActivity (K106). */
@RunWith(RobolectricTestRunner.class)
public class CardListActivityTest
{
	/**
	 * Sets the text directly on the view, without sending key events or changing focus.
	 */
	private static void type(Activity activity, int id, String text)
	{
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Opens a choice wheel, turns it down by that many rows and confirms the choice. */
	private static void choose(Activity add, int id, int rows)
	{
		// Clicking the chooser opens an AlertDialog; idling the main looper lets it show before it
		// is read as the latest one.
		add.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		View wheel = dialog.findViewById(R.id.wheel_view_wv);
		// The scroll offset takes the row height as the wheel's first child's height divided by
		// that child's row count, which assumes equal row heights. For example, a 300-pixel column
		// of 5 rows gives 60 per row, so rows = 1 scrolls by 60 and rows = 0 stays on the first
		// entry.
		wheel.scrollTo(0, rows * ((ViewGroup) wheel).getChildAt(0).getHeight() / ((ViewGroup) ((ViewGroup) wheel).getChildAt(0)).getChildCount());
		long time = SystemClock.uptimeMillis();
		// A lift event follows the scroll, and 300 ms of looper time are run. This gives the wheel
		// a release, and lets any work it posts on that release run before the positive button
		// confirms the choice.
		MotionEvent lift = MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 10, 10, 0);
		wheel.onTouchEvent(lift);
		lift.recycle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Full round trip: bind a credit card with an SMS code, see it as the only row, open it,
	 * unbind it, and see the empty view return.
	 */
	@Test
	public void creditCardIsBoundWithACodeListedOpenedAndUnbound() throws Exception
	{
		String phone = Backend.newPhone();
		Backend.merchant(phone, Steps.PASSWORD, Backend.newSerial(), true);
		Activity cards = Steps.open(Steps.home(phone), R.id.btn_bind_card);
		// A new merchant has no cards, so the list first shows its empty view.
		Screens.waitFor(new ViewShown(cards, R.id.empty_view), 10000);

		Activity add = Steps.open(cards, R.id.btn_add);
		// Row 1 of the card-type wheel is the credit card and row 0 of the ID-type wheel is the
		// identity card, as the asserted labels show.
		choose(add, R.id.btn_choose_card_type, 1);
		assertEquals("信用卡", ((TextView) add.findViewById(R.id.btn_choose_card_type)).getText().toString());
		choose(add, R.id.btn_choose_ccac_type, 0);
		assertEquals("身份证", ((TextView) add.findViewById(R.id.btn_choose_ccac_type)).getText().toString());
		String reserved = Backend.newPhone();
		type(add, R.id.et_card_user, "张三");
		type(add, R.id.et_caac, "11010519491231002X");
		type(add, R.id.et_card_no, "6225881234567890");
		type(add, R.id.et_expiry_date, "12/28");
		type(add, R.id.et_back_card_no, "123");
		type(add, R.id.et_phone_no, reserved);
		add.findViewById(R.id.btn_get_code).performClick();
		// After a code request the button counts down and stops taking clicks; the wait looks for
		// the text it shows at the first tick.
		Screens.waitFor(new Steps.Shows((TextView) add.findViewById(R.id.btn_get_code), "请稍等-59 "), 10000);
		assertFalse(add.findViewById(R.id.btn_get_code).isClickable());
		// The code comes from Backend for the same reserved phone number that was typed into
		// et_phone_no.
		type(add, R.id.et_identify_code, Backend.smsCode(reserved, "8"));
		add.findViewById(R.id.btn_bind_card).performClick();
		// A successful bind finishes the add screen and shows the success toast. Steps.back then
		// returns to the list, which must reload to exactly one row.
		Screens.waitFor(new Steps.Finishing(add), 10000);
		assertEquals("绑定银行卡成功", ShadowToast.getTextOfLatestToast());
		Steps.back(cards, add);
		ListView list = (ListView) cards.findViewById(R.id.lv_card_detail);
		Screens.waitFor(new Steps.Rows(list, 1), 10000);
		assertEquals(View.GONE, cards.findViewById(R.id.empty_view).getVisibility());

		// The detail screen shows the card type in tv_bank_name and echoes the number, holder and
		// reserved phone typed above.
		Steps.tap(list, 0);
		Activity detail = Steps.next(cards);
		assertEquals("信用卡", ((TextView) detail.findViewById(R.id.tv_bank_name)).getText().toString());
		assertEquals("6225881234567890", ((TextView) detail.findViewById(R.id.tv_card_no)).getText().toString());
		assertEquals("张三", ((TextView) detail.findViewById(R.id.tv_card_user)).getText().toString());
		assertEquals(reserved, ((TextView) detail.findViewById(R.id.tv_phone_no)).getText().toString());
		detail.findViewById(R.id.btn_unbind_card).performClick();
		// Unbinding finishes the detail screen; back on the list, the row count must fall to zero
		// and the empty view must come back.
		Screens.waitFor(new Steps.Finishing(detail), 10000);
		Steps.back(cards, detail);
		Screens.waitFor(new Steps.Rows(list, 0), 10000);
		assertEquals(View.VISIBLE, cards.findViewById(R.id.empty_view).getVisibility());
	}

	/**
	 * Checks two refusals: binding without phone and code gives a tip toast, and a wrong code
	 * gives an error toast while the add screen stays open.
	 */
	@Test
	public void bindingRefusesAnIncompleteDebitCardAndAWrongCode() throws Exception
	{
		String phone = Backend.newPhone();
		Backend.merchant(phone, Steps.PASSWORD, Backend.newSerial(), true);
		Activity cards = Steps.open(Steps.home(phone), R.id.btn_bind_card);
		Activity add = Steps.open(cards, R.id.btn_add);
		choose(add, R.id.btn_choose_card_type, 0);
		// Choosing the debit card (row 0) hides the expiry-date row, so no expiry date is typed in
		// this test.
		assertEquals(View.GONE, add.findViewById(R.id.row_expiry_date).getVisibility());
		choose(add, R.id.btn_choose_ccac_type, 1);
		assertEquals("护照", ((TextView) add.findViewById(R.id.btn_choose_ccac_type)).getText().toString());
		type(add, R.id.et_card_user, "张三");
		type(add, R.id.et_caac, "E12345678");
		type(add, R.id.et_card_no, "6222020200112233445");
		// Bind is pressed with no phone or code yet, and the tip toast is checked at once, without
		// a wait.
		add.findViewById(R.id.btn_bind_card).performClick();
		assertEquals("请完善卡片信息", ShadowToast.getTextOfLatestToast());

		String reserved = Backend.newPhone();
		type(add, R.id.et_phone_no, reserved);
		add.findViewById(R.id.btn_get_code).performClick();
		String code = Backend.smsCode(reserved, "8");
		// The typed code always differs from the issued one: 000000, unless that is the issued
		// code, in which case 111111.
		type(add, R.id.et_identify_code, code.equals("000000") ? "111111" : "000000");
		add.findViewById(R.id.btn_bind_card).performClick();
		Screens.waitFor(new Steps.Toasted("验证码错误或已过期"), 10000);
		// A refused code must leave the add screen open for another try.
		assertFalse(add.isFinishing());
	}
}
