/*
 * Checks TestActivity's keypad. Digits and plus build a running total shown in Text1, and the
 * divide key is relabelled first as equals and then as a confirm-payment key that starts
 * SwipingCard. A second case shows that a lone decimal point adds nothing.
 */
package com.lorsaria.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lorsaria.mpos_individual.R;
import com.lorsaria.start.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest
{
	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The keys are clicked in the order given, which is the order they are entered.
	 */
	private static void tap(Activity activity, int... keys)
	{
		for (int key : keys)
		{
			activity.findViewById(key).performClick();
		}
	}

	@Test
	public void keypadAddsUpThenConfirmOpensTheCardSwipe()
	{
		Activity calculator = Screens.start(new Intent(RuntimeEnvironment.getApplication(), TestActivity.class));
		tap(calculator, R.id.button1, R.id.button2, R.id.buttonPlus);
		// After 1, 2 and plus, the total shows "12.00" and the divide key has become "=".
		assertEquals("12.00", text(calculator, R.id.Text1));
		assertEquals("=", text(calculator, R.id.buttonDivide));
		tap(calculator, R.id.button3, R.id.buttonDivide);
		// Pressing 3 and then that key writes the expression line "12+3=" and relabels the key for
		// payment.
		assertEquals("12+3=", text(calculator, R.id.editText1));
		assertEquals("确认支付", text(calculator, R.id.buttonDivide));
		// A further press of the same key confirms the payment and queues the swipe screen.
		calculator.findViewById(R.id.buttonDivide).performClick();
		Intent next = shadowOf(calculator).getNextStartedActivity();
		assertEquals(SwipingCard.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void aLonePointAddsNothing()
	{
		Activity calculator = Screens.start(new Intent(RuntimeEnvironment.getApplication(), TestActivity.class));
		tap(calculator, R.id.buttonDecimal, R.id.buttonPlus);
		// A point followed by plus leaves the total at "0.00".
		assertEquals("0.00", text(calculator, R.id.Text1));
	}
}
