/*
 * Checks the fee choice on the backup payment screen for a 5000.00 sale. After the merchant's home
 * screen is opened, the screen starts with the amount in both its display form and its raw form.
 * The fee list is opened, and picking the capped wholesale plan must fill in the type, the rates
 * and the fees. The next button must then start SwipingCard with the display amount.
 */
package com.lorsaria.app.activity.PaymentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.lorsaria.app.activity.SwipingCard;
import com.lorsaria.app.frag.Merchant;
import com.lorsaria.mpos_individual.R;
import com.lorsaria.start.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PaymentInfoActivityBackupTest
{
	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void cappedFeeAndSameDayFeeAreShownThenTheCardIsSwiped() throws Exception
	{
		// The home screen is opened first so the payment screen starts with the merchant's session
		// in place.
		new Merchant(false).home();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentInfoActivityBackup.class);
		intent.putExtra("trans_amount_show", "5000.00").putExtra("trans_amount", "5000");
		Activity payment = Screens.start(intent);
		assertEquals("5000.00", text(payment, R.id.trans_amount));

		// The rate checkbox reveals row2, which holds the fee-type button.
		payment.findViewById(R.id.cb_rate_choice).performClick();
		assertTrue(payment.findViewById(R.id.row2).isShown());
		payment.findViewById(R.id.local_btn).performClick();
		AlertDialog fees = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("批发类(封顶)", fees.getListView().getAdapter().getItem(1));
		shadowOf(fees).clickOnItem(1);
		assertEquals("批发类(封顶)", text(payment, R.id.payment_type));
		assertEquals("0.5%", text(payment, R.id.payment_rate));
		// 0.5% of 5000 would be 25, so the ￥20 shown is the capped plan's limit; the same-day fee
		// is 0.2% of 5000, which is ￥10.
		assertEquals("￥20", text(payment, R.id.payment_fee));
		assertEquals("0.2%", text(payment, R.id.t0_rate));
		assertEquals("￥10", text(payment, R.id.t0_fee));

		payment.findViewById(R.id.btn_next).performClick();
		Intent swipe = shadowOf(payment).getNextStartedActivity();
		assertEquals(SwipingCard.class.getName(), swipe.getComponent().getClassName());
		// SwipingCard gets the display form "5000.00", not the raw "5000".
		assertEquals("5000.00", swipe.getStringExtra("trans_amount"));
	}
}
