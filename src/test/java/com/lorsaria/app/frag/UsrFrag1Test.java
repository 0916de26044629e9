/*
 * Checks the card-sale fragment inside a bare FragmentActivity: the search wave it draws, the
 * reader search screen it starts for a result, and the keypad that hands the sum to payment.
 * LEGACY graphics mode lets shadowOf(canvas) record the wave's circle draws, which rings counts.
 * search taps the search button and returns the started intent, so receiveResult can answer it.
 */
package com.lorsaria.app.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.lorsaria.app.activity.ChoiceActivity.ChooseBluetoothActivity;
import com.lorsaria.app.activity.PaymentActivity.PaymentInfoActivity;
import com.lorsaria.mpos_individual.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class UsrFrag1Test
{
	/** How many rings the search screen's wave draws in its next frame, once laid out. */
	private static int rings(Activity host)
	{
		// Idling runs pending layout and animation frames, so t_test has a size before it is
		// drawn.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(host.findViewById(R.id.t_test).getWidth() > 0);
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		host.findViewById(R.id.t_test).draw(canvas);
		// Counts the circles drawn into the canvas; the bitmap only gives the draw a target.
		return shadowOf(canvas).getCirclePaintHistoryCount();
	}

	private static Intent search(Activity host)
	{
		host.findViewById(R.id.search_button).performClick();
		assertNotNull(host.findViewById(R.id.anim).getAnimation());
		// The search screen must be started for a result, since its answer comes back through
		// receiveResult.
		Intent search = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals(ChooseBluetoothActivity.class.getName(), search.getComponent().getClassName());
		return search;
	}

	private static void tap(Activity host, int... keys)
	{
		for (int key : keys)
		{
			host.findViewById(key).performClick();
		}
	}

	@Test
	public void searchesForTheReaderThenHandsTheSumToPayment()
	{
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new UsrFrag1()).commitNow();
		assertTrue(rings(host) > 0);

		// A cancelled search stops the wave (no rings) and makes the search button clickable
		// again.
		shadowOf(host).receiveResult(search(host), Activity.RESULT_CANCELED, null);
		assertEquals(0, rings(host));
		assertTrue(host.findViewById(R.id.search_button).isClickable());

		Intent reader = new Intent().putExtra("devicename", "MPOS12345678").putExtra("deviceid", "00:11:22:33:44:55");
		// Result code 100 with a device name and id is the answer a chosen reader gives here.
		shadowOf(host).receiveResult(search(host), 100, reader);
		// The taps are 1, 2, +, 3 and then buttonDivide, which the asserts show ends the sum: the
		// field reads 12+3= and the total reads 15.00.
		tap(host, R.id.button1, R.id.button2, R.id.buttonPlus, R.id.button3, R.id.buttonDivide);
		assertEquals("12+3=", ((TextView) host.findViewById(R.id.editText1)).getText().toString());
		assertEquals("15.00", ((TextView) host.findViewById(R.id.Text1)).getText().toString());
		// A second tap on it starts payment, with 15.00 both as the shown and as the sent amount.
		tap(host, R.id.buttonDivide);
		Intent payment = shadowOf(host).getNextStartedActivity();
		assertEquals(PaymentInfoActivity.class.getName(), payment.getComponent().getClassName());
		assertEquals("15.00", payment.getStringExtra("trans_amount_show"));
		assertEquals("15.00", payment.getStringExtra("trans_amount"));
	}
}
