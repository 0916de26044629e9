/*
 * Exercises the payment path from the merchant home through the keypad activity and the fee plan
 * screen to the swipe screen and then the signature screen, with the reader's behaviour set
 * through QPOSService. The static helpers build on each other: paymentInfo reaches
 * PaymentInfoActivity, swipe goes one screen further, typePin enters the PIN on the app's pad, and
 * signatureScreen reads the extras of the next activity. calculator is static so a test can return
 * to the keypad screen after the swipe screen has finished. Each test starts with QPOSService set
 * back to its default test card.
 */
package com.lorsaria.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dspread.xpos.QPOSService;
import com.lorsaria.app.Singleton.UserSingleton;
import com.lorsaria.app.activity.PaymentActivity.PaymentInfoActivity;
import com.lorsaria.app.view.FullScreenDialog;
import com.lorsaria.mpos_individual.R;
import com.lorsaria.start.Backend;
import com.lorsaria.start.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CaculatorActivityTest
{
	/**
	 * Card number of the default card, checked against the sale's card_no.
	 */
	static final String PAN = QPOSService.DEFAULT_PAN;
	/**
	 * Set by paymentInfo so later steps can follow the keypad screen again.
	 */
	static Activity calculator;

	@Before
	public void defaultCard()
	{
		QPOSService.useDefaultTestCard();
	}

	/** Home (reader at that status) → the calculator; the keys pressed; confirm: PaymentInfoActivity once the reader connects. */
	public static Activity paymentInfo(String readerStatus, int... keys) throws Exception
	{
		// A new phone and serial per call give each test its own merchant and reader; readerStatus
		// is the reader's status on the backend, "1" for a reader that can pay and "4" for one not
		// signed in, as the tests below use them.
		Activity home = ReaderMerchant.home(Backend.newPhone(), Backend.newSerial(), readerStatus);
		home.findViewById(R.id.btn_payment).performClick();
		calculator = ReaderMerchant.follow(home, CaculatorActivity.class);
		for (int key : keys)
		{
			calculator.findViewById(key).performClick();
		}
		// This press confirms the amount. A keys list holding a sum ends with its own
		// buttonDivide, which first works the sum out (1, 2, +, 3 gives 15.00), so this second
		// press confirms the result.
		calculator.findViewById(R.id.buttonDivide).performClick();
		return ReaderMerchant.follow(calculator, PaymentInfoActivity.class);
	}

	/** As paymentInfo, then the fee plan submitted: the swipe screen, which starts the reader's trade. */
	public static Activity swipe(String readerStatus, int... keys) throws Exception
	{
		Activity payment = paymentInfo(readerStatus, keys);
		// btn_next submits the fee plan currently shown.
		payment.findViewById(R.id.btn_next).performClick();
		return ReaderMerchant.follow(payment, SwipingCard.class);
	}

	/** Waits for the app's PIN pad and types the default PIN on it. */
	public static Dialog typePin()
	{
		// Waits up to 10 s, since the pad appears only after the reader reads the card.
		Screens.waitFor(new PinPadShown(), 10000);
		Dialog pad = ShadowDialog.getLatestDialog();
		int[] digits = {R.id.pay_keyboard_one, R.id.pay_keyboard_two, R.id.pay_keyboard_three, R.id.pay_keyboard_four,
				R.id.pay_keyboard_five, R.id.pay_keyboard_sex};
		for (int digit : digits)
		{
			pad.findViewById(digit).performClick();
		}
		return pad;
	}

	/** The sale's data handed to the signature screen. */
	public static Bundle signatureScreen(Activity swiping)
	{
		// The intent the swiping activity started; if the sale failed earlier, it is not the
		// signature screen and the test fails here.
		Intent next = Screens.next(swiping);
		assertEquals(ElectronicSignaturesActivity.class.getName(), next.getComponent().getClassName());
		return next.getExtras();
	}

	@Test
	public void aKeypadSumIsPaidBySwipeWithTheAppsPinPad() throws Exception
	{
		Activity swiping = swipe("1", R.id.button1, R.id.button2, R.id.buttonPlus, R.id.button3, R.id.buttonDivide);
		assertEquals("15.00", ReaderMerchant.text(swiping, R.id.textView_transaction_money));
		// pay_sure confirms the typed PIN and lets the sale go on to the signature screen.
		typePin().findViewById(R.id.pay_sure).performClick();
		Bundle sale = signatureScreen(swiping);
		assertEquals(PAN, sale.getString("card_no"));
		assertEquals("15.00", sale.getString("trans_amount"));
		assertEquals("1", sale.getString("tans_type"));
	}

	@Test
	public void aReaderNotSignedInSignsInAndTakesThePinOnItsOwnKeypad() throws Exception
	{
		// With the reader's own keypad no app PIN pad appears, so the test goes straight to the
		// signature screen; the reader, at status 4 before, must be at 1 after the sale.
		QPOSService.setKeyboard(true);
		Activity swiping = swipe("4", R.id.button1, R.id.button00);
		Bundle sale = signatureScreen(swiping);
		assertEquals("100.00", sale.getString("trans_amount"));
		// mpos_name carries the reader's serial after "MPOS"; stripping that prefix gives the
		// serial that ReaderMerchant.status looks up.
		assertEquals("1", ReaderMerchant.status(sale.getString("mpos_name").replace("MPOS", "")));
	}

	@Test
	public void aChipCardTakesThePinTheReaderAsksFor() throws Exception
	{
		// A card with its own number, so the sale's card_no shows which card was read.
		QPOSService.setPresentedCard("6212340000000000018", "2812", true);
		Activity swiping = swipe("1", R.id.button5, R.id.button0);
		typePin().findViewById(R.id.pay_sure).performClick();
		Bundle sale = signatureScreen(swiping);
		assertEquals("6212340000000000018", sale.getString("card_no"));
		assertEquals("50.00", sale.getString("trans_amount"));
	}

	@Test
	public void theKeypadStopsAtTwoDecimalsAddsAndClearsAndAnAmountBelowTheFeeIsRefused() throws Exception
	{
		Activity home = ReaderMerchant.home(Backend.newPhone(), Backend.newSerial(), "1");
		home.findViewById(R.id.btn_payment).performClick();
		Activity keypad = ReaderMerchant.follow(home, CaculatorActivity.class);
		int[] keys = {R.id.button1, R.id.buttonDecimal, R.id.button2, R.id.button3, R.id.button4, R.id.buttonPlus,
				R.id.button1, R.id.button00, R.id.buttonDivide};
		for (int key : keys)
		{
			keypad.findViewById(key).performClick();
		}
		// editText1 shows the keys pressed and Text1 the sum: 1.234 stops at 1.23 because a third
		// decimal is dropped, and 1.23 + 100 gives 101.23.
		assertEquals("1.23+100=", ReaderMerchant.text(keypad, R.id.editText1));
		assertEquals("101.23", ReaderMerchant.text(keypad, R.id.Text1));
		keypad.findViewById(R.id.buttonClear).performClick();
		assertEquals("", ReaderMerchant.text(keypad, R.id.editText1));
		assertEquals("0.00", ReaderMerchant.text(keypad, R.id.Text1));

		keypad.findViewById(R.id.button1).performClick();
		keypad.findViewById(R.id.buttonDivide).performClick();
		Activity payment = ReaderMerchant.follow(keypad, PaymentInfoActivity.class);
		// The first fee plan is edited in place to fee_count_type 0 and fee_amt 2, a fee above the
		// 1.00 amount, so submitting brings the refusal dialog and starts no activity.
		Map plan = (Map) UserSingleton.INSTANCE.getFeeList().get(0);
		plan.put("fee_count_type", "0");
		plan.put("fee_amt", "2");
		payment.findViewById(R.id.btn_next).performClick();
		ReaderMerchant.dialog("不足抵扣手续费");
		assertNull(shadowOf(payment).getNextStartedActivity());
	}

	@Test
	public void aDigitDeletedOnThePinPadIsTheLastOneTyped() throws Exception
	{
		swipe("1", R.id.button1, R.id.button00);
		Screens.waitFor(new PinPadShown(), 10000);
		Dialog pad = ShadowDialog.getLatestDialog();
		// 1, 2, 1, then delete: the third box clears while the first two keep 1 and 2, so delete
		// removes only the last digit.
		int[] keys = {R.id.pay_keyboard_one, R.id.pay_keyboard_two, R.id.pay_keyboard_one, R.id.pay_keyboard_del};
		for (int key : keys)
		{
			pad.findViewById(key).performClick();
		}
		assertEquals("1", ((TextView) pad.findViewById(R.id.pay_box1)).getText().toString());
		assertEquals("2", ((TextView) pad.findViewById(R.id.pay_box2)).getText().toString());
		assertEquals("", ((TextView) pad.findViewById(R.id.pay_box3)).getText().toString());
	}

	@Test
	public void aRefusedCardACancelledPinAndAReaderErrorEachEndTheSale() throws Exception
	{
		// Keys 1, 00, 00, 0 make 100000.00, the amount at which this sale is refused after the
		// PIN.
		Activity payment = paymentInfo("1", R.id.button1, R.id.button00, R.id.button00, R.id.button0);
		payment.findViewById(R.id.btn_next).performClick();
		Activity swiping = ReaderMerchant.follow(payment, SwipingCard.class);
		typePin().findViewById(R.id.pay_sure).performClick();
		ReaderMerchant.dialog("余额不足");
		assertNull(shadowOf(swiping).getNextStartedActivity());

		// The same payment screen is reused: each attempt clicks btn_next again and follows a new
		// swipe screen.
		payment.findViewById(R.id.btn_next).performClick();
		swiping = ReaderMerchant.follow(payment, SwipingCard.class);
		typePin().findViewById(R.id.pay_cancel).performClick();
		ReaderMerchant.assertFinished(swiping);

		// The reader's next call fails with DEVICE_BUSY, and the sale ends once that message is
		// confirmed.
		QPOSService.setNextError(QPOSService.Error.DEVICE_BUSY);
		payment.findViewById(R.id.btn_next).performClick();
		swiping = ReaderMerchant.follow(payment, SwipingCard.class);
		ReaderMerchant.confirm("设备繁忙");
		ReaderMerchant.assertFinished(swiping);
	}

	@Test
	public void aTerminalNoLongerSignedInIsOfferedTheKeyDownloadThenPaysAgain() throws Exception
	{
		Activity payment = paymentInfo("1", R.id.button1, R.id.button00);
		payment.findViewById(R.id.btn_next).performClick();
		Activity swiping = ReaderMerchant.follow(payment, SwipingCard.class);
		// The key is reloaded after the swipe screen started, so the sale runs on a key the
		// backend no longer takes.
		String serial = masterKeyAgain();
		typePin().findViewById(R.id.pay_sure).performClick();
		ReaderMerchant.confirm("工作密钥失效");
		ReaderMerchant.assertFinished(swiping);
		// After the failure, the keypad screen again leads to the payment screen, and the reader
		// is back at status 1.
		ReaderMerchant.follow(calculator, PaymentInfoActivity.class);
		assertEquals("1", ReaderMerchant.status(serial));
	}

	/** The reader's master key loaded again elsewhere: the backend takes it as not signed in. Returns its serial. */
	static String masterKeyAgain()
	{
		UserSingleton user = UserSingleton.INSTANCE;
		Map<String, String> params = new HashMap<String, String>();
		// C106 is sent with the logged-in user's session and reader ids; the terminal_key value is
		// passed as given.
		params.put("req_code", "C106");
		params.put("s_token", user.getS_token());
		params.put("user_id", user.getUserID());
		params.put("merchant_id", user.getMerchantID());
		params.put("mpos_id", user.getMPOSID());
		params.put("terminal_key", "9F0605DF000000139F220101DF9901AA");
		Backend.succeed(params);
		return user.getSerial_no();
	}

	/** Holds once the app's PIN pad is shown. */
	private static class PinPadShown implements Screens.Condition
	{
		public boolean holds()
		{
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Only the latest dialog counts, and it must be a FullScreenDialog that is still
			// showing.
			return dialog instanceof FullScreenDialog && dialog.isShowing();
		}
	}
}
