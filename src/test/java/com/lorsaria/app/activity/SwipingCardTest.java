/*
 * Tests leaving the card-swipe flow. Cancelling the sale from the swipe screen, by its back button
 * or the back key, must return home and stop the reader's trade. Closing the calculator must
 * change the reader's connect state and clear the stored reader address. QPOSService's default
 * test card is restored before each test, and both tests start from
 * CaculatorActivityTest.paymentInfo.
 */
package com.lorsaria.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;

import com.dspread.xpos.QPOSService;
import com.lorsaria.app.Singleton.UserSingleton;
import com.lorsaria.app.callback.QposManager;
import com.lorsaria.app.demoActivity.DemoUserActivity;
import com.lorsaria.mpos_individual.R;
import com.lorsaria.start.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SwipingCardTest
{
	@Before
	public void defaultCard()
	{
		// This restores the card before every test, since the cancel test removes it.
		QPOSService.useDefaultTestCard();
	}

	/** Cancels the sale on the swipe screen and checks it closes to home; the reader's trade is dropped. */
	private static void cancel(Activity swiping, boolean byBackKey)
	{
		if (byBackKey)
		{
			swiping.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
		else
		{
			swiping.findViewById(R.id.backup).performClick();
		}
		// Both cancel routes raise the same confirm dialog, which is answered here.
		ReaderMerchant.confirm("是否取消交易");
		assertEquals(DemoUserActivity.class.getName(), Screens.next(swiping).getComponent().getClassName());
		ReaderMerchant.assertFinished(swiping);
		// The reader, still waiting for a card, would answer "no card" once the trade's 30 s ran out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertNotEquals("未检测到卡片", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancellingTheSaleClosesTheSwipeScreenAndDropsTheReadersTrade() throws Exception
	{
		// With no card in the reader, the swipe screen keeps waiting until it is cancelled.
		QPOSService.removeCard();
		Activity payment = CaculatorActivityTest.paymentInfo("1", R.id.button1, R.id.button00);
		payment.findViewById(R.id.btn_next).performClick();
		cancel(ReaderMerchant.follow(payment, SwipingCard.class), false);
		// Each press of btn_next on the same payment screen opens a new swipe screen, so
		// cancelling can be tried both ways.
		payment.findViewById(R.id.btn_next).performClick();
		cancel(ReaderMerchant.follow(payment, SwipingCard.class), true);
	}

	@Test
	public void closingTheCalculatorDisconnectsTheReader() throws Exception
	{
		Activity payment = CaculatorActivityTest.paymentInfo("1", R.id.button1, R.id.button00);
		// The calculator screen is read from CaculatorActivityTest's static field.
		Activity calculator = CaculatorActivityTest.calculator;
		// The connect state reads "0000" before the calculator closes.
		assertEquals("0000", QposManager.getInstance(payment, payment).getConnectState());
		// The payment screen is closed first, so the calculator's back button is what ends the
		// flow.
		payment.finish();
		calculator.findViewById(R.id.backup).performClick();
		// Idling runs the closing work before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		ReaderMerchant.assertFinished(calculator);
		// Once the calculator has closed, the state reads "9998" and the stored reader address is
		// empty.
		assertEquals("9998", QposManager.getInstance(calculator, calculator).getConnectState());
		assertEquals("", UserSingleton.INSTANCE.getMPOSAddress());
	}
}
