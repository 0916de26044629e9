/*
 * Runs the current payment screen, which is reached through the calculator helpers with the
 * reader's default test card. The first test picks a fee plan and the D+0 payment type from the
 * two popups, then follows the sale through PIN entry to the signature screen. There it checks
 * that the settle date is today. The second test checks the fee worked out for a small amount and
 * that the sale still moves on to SwipingCard.
 */
package com.lorsaria.app.activity.PaymentActivity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.dspread.xpos.QPOSService;
import com.lorsaria.app.activity.CaculatorActivityTest;
import com.lorsaria.app.activity.ReaderMerchant;
import com.lorsaria.app.activity.SwipingCard;
import com.lorsaria.mpos_individual.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PaymentInfoActivityTest
{
	@Before
	public void defaultCard()
	{
		// Each test starts from the reader's default test card, so the swipe behaves the same
		// every run.
		QPOSService.useDefaultTestCard();
	}

	@Test
	public void theFeePlanPickedWithD0SettlementIsSettledToday() throws Exception
	{
		PaymentInfoActivity payment = (PaymentInfoActivity) CaculatorActivityTest.paymentInfo("1", R.id.button2,
				R.id.button00);
		assertEquals("标准类", ReaderMerchant.text(payment, R.id.payment_type));
		payment.findViewById(R.id.local_btn).performClick();
		((ListView) payment.feePopup.getContentView()).performItemClick(null, 1, 1);
		payment.findViewById(R.id.local_btn1).performClick();
		((ListView) payment.payTypePopup.getContentView()).performItemClick(null, 0, 0);
		assertEquals("批发类(封顶)", ReaderMerchant.text(payment, R.id.payment_type));
		assertEquals("D+0日实时到账", ReaderMerchant.text(payment, R.id.tv_t0_fee));

		payment.findViewById(R.id.btn_next).performClick();
		SwipingCard swiping = (SwipingCard) ReaderMerchant.follow(payment, SwipingCard.class);
		CaculatorActivityTest.typePin().findViewById(R.id.pay_sure).performClick();
		// With D+0 chosen, the signature screen's settle_date must be today's date as yyyyMMdd in
		// the default time zone.
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()),
				CaculatorActivityTest.signatureScreen(swiping).getString("settle_date"));
	}

	@Test
	public void aPercentagePlanTakesItsShareOfASmallAmountAndTheSaleGoesOn() throws Exception
	{
		PaymentInfoActivity payment = (PaymentInfoActivity) CaculatorActivityTest.paymentInfo("1", R.id.button1);
		payment.findViewById(R.id.btn_next).performClick();
		// For this one-key amount the fee comes out as "0.01", and the sale is still allowed on to
		// SwipingCard.
		assertEquals("0.01", payment.mccFee);
		ReaderMerchant.follow(payment, SwipingCard.class);
	}
}
