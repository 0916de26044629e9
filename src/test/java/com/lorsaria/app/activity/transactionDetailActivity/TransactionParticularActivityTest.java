/*
 * Opens a merchant's single sale from the transactions tab and checks which screen it leads to. A
 * signed sale opens TransactionParticularActivity, showing the order, amount, masked card, auth
 * code, response and the signature image. A sale without a signature opens ElectronicSalesSlip
 * instead. Merchant supplies the account and its sales, and tapTheSale drives the UI from home to
 * the opened screen.
 */
package com.lorsaria.app.activity.transactionDetailActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsaria.app.activity.ElectronicSalesSlip;
import com.lorsaria.app.frag.Merchant;
import com.lorsaria.app.frag.Touch;
import com.lorsaria.mpos_individual.R;
import com.lorsaria.start.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TransactionParticularActivityTest
{
	/** Holds once the image view shows a picture. */
	static class Pictured implements Screens.Condition
	{
		final ImageView image;

		Pictured(ImageView image)
		{
			this.image = image;
		}

		public boolean holds()
		{
			return image.getDrawable() != null;
		}
	}

	/** Logs the merchant in, taps the one sale on the transactions tab; returns the screen it opens. */
	private static Activity tapTheSale(Merchant merchant, String screen)
	{
		Activity home = merchant.home();
		Merchant.openTab(home, 1);
		ListView list = (ListView) home.findViewById(R.id.trans_list);
		// Waiting for exactly one row ensures the list has loaded before row 0 is clicked; a
		// second sale would make this wait time out.
		Screens.waitFor(new Touch.Rows(list, 1), 10000);
		// Position 0 and id 0 are passed directly rather than the adapter's item id.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent next = shadowOf(home).getNextStartedActivity();
		// The class name is checked before starting, so a wrong screen fails here.
		assertEquals(screen, next.getComponent().getClassName());
		return Screens.start(next);
	}

	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void aSignedSaleOpensItsDetailsWithTheSignatureFromTheUploadServer() throws Exception
	{
		Merchant merchant = new Merchant(true);
		// The amount is in cents: 12345 shows as "¥123.45", and 500 below as "¥5.00".
		Map sale = merchant.sale(12345);
		merchant.sign(sale);
		Activity detail = tapTheSale(merchant, TransactionParticularActivity.class.getName());
		assertEquals(sale.get("order_no"), text(detail, R.id.trans_order_id_value));
		assertEquals("¥123.45", text(detail, R.id.trans_amount));
		// Only the first six and last four digits of the card number are shown.
		assertEquals("622202*****0123", text(detail, R.id.card_no));
		assertEquals(sale.get("auth_code"), text(detail, R.id.auth_code));
		assertEquals("[00]交易成功", text(detail, R.id.response_no));
		// The signature picture loads after the screen opens, so this waits up to 10 s for the
		// image view to get a drawable.
		Screens.waitFor(new Pictured((ImageView) detail.findViewById(R.id.signatures_image)), 10000);
	}

	@Test
	public void aSaleAwaitingItsSignatureOpensTheSlipToSignIt() throws Exception
	{
		Merchant merchant = new Merchant(true);
		Map sale = merchant.sale(500);
		Activity slip = tapTheSale(merchant, ElectronicSalesSlip.class.getName());
		// The slip's trans_type and mpos_id extras come from the intent the tap started.
		assertEquals("2", slip.getIntent().getStringExtra("trans_type"));
		assertEquals(merchant.mposId, slip.getIntent().getStringExtra("mpos_id"));
		assertEquals(sale.get("order_no"), text(slip, R.id.trans_order_id_value));
		assertEquals("¥5.00", text(slip, R.id.trans_amount));
	}
}
