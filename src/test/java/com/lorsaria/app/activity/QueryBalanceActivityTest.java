/*
 * Drives the balance query under Robolectric. Each test logs in a merchant whose reader is already
 * signed in, opens the balance screen and taps its query button. It then enters a PIN on the pad
 * that CaculatorActivityTest.typePin returns and waits until the card number and the balance text
 * appear. The second test calls CaculatorActivityTest.masterKeyAgain before the PIN is confirmed,
 * confirms the dialog the app then shows, and waits until the backend reports the reader's status
 * as "1". Only then does it type the PIN a second time.
 */
package com.lorsaria.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.dspread.xpos.QPOSService;
import com.lorsaria.mpos_individual.R;
import com.lorsaria.start.Backend;
import com.lorsaria.start.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QueryBalanceActivityTest
{
	@Before
	public void defaultCard()
	{
		// Runs before each test, so the swiped card is the default one whose PAN
		// assertBalanceShown expects.
		QPOSService.useDefaultTestCard();
	}

	/** Home → the balance screen → its image tapped: the reader connects and starts the swipe. */
	private static Activity balanceScreen() throws Exception
	{
		// Status "1" gives a reader whose key and sign-in were already done on the backend, so the
		// query needs no download on screen.
		Activity home = ReaderMerchant.home(Backend.newPhone(), Backend.newSerial(), "1");
		home.findViewById(R.id.btn_balance).performClick();
		Activity balance = ReaderMerchant.follow(home, QueryBalanceActivity.class);
		balance.findViewById(R.id.btn_query).performClick();
		return balance;
	}

	private static void assertBalanceShown(Activity balance)
	{
		// Waits up to 10000 ms for the balance view to hold any text; the card number is only
		// compared after that.
		Screens.waitFor(new TextShown(balance, R.id.tv_balance), 10000);
		assertEquals("银行卡卡号：" + QPOSService.DEFAULT_PAN, ReaderMerchant.text(balance, R.id.tv_card_no));
		// Expects a yen sign, exactly five digits, a point and two digits, e.g. "¥12345.67"; a
		// balance of any other width fails the test.
		assertTrue(ReaderMerchant.text(balance, R.id.tv_balance).matches("¥\\d{5}\\.\\d{2}"));
	}

	@Test
	public void aSwipedCardShowsItsNumberAndBalance() throws Exception
	{
		Activity balance = balanceScreen();
		CaculatorActivityTest.typePin().findViewById(R.id.pay_sure).performClick();
		assertBalanceShown(balance);
	}

	@Test
	public void aTerminalNoLongerSignedInSignsInAgainAndTheBalanceIsShown() throws Exception
	{
		Activity balance = balanceScreen();
		Dialog pad = CaculatorActivityTest.typePin();
		String serial = CaculatorActivityTest.masterKeyAgain();
		pad.findViewById(R.id.pay_sure).performClick();
		ReaderMerchant.confirm("工作密钥失效");
		// The reader's status is asked from the backend on each poll, until it reads "1" or 10000
		// ms pass.
		Screens.waitFor(new ReaderMerchant.Status(serial, "1"), 10000);
		CaculatorActivityTest.typePin().findViewById(R.id.pay_sure).performClick();
		assertBalanceShown(balance);
		// The balance screen must still be open after the sign-in round trip.
		assertFalse(balance.isFinishing());
	}

	/** Holds once the text view shows something. */
	private static class TextShown implements Screens.Condition
	{
		private final Activity activity;
		private final int id;

		TextShown(Activity activity, int id)
		{
			this.activity = activity;
			this.id = id;
		}

		public boolean holds()
		{
			// Empty text means not yet shown; a single character is enough for the condition to
			// hold.
			return ReaderMerchant.text(activity, id).length() > 0;
		}
	}
}
