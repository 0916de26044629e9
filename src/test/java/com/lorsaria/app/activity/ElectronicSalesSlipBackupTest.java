/*
 * Checks the backup electronic slip from start to finish. A real sale by a Merchant supplies the
 * slip's extras, the signature pad is driven with synthetic touches, and the pad's result is fed
 * back to the slip before the upload. The Succeeded condition polls for the success alert;
 * pressing its positive button must then start the home screen with confirm_upload set to "1".
 */
package com.lorsaria.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsaria.app.demoActivity.DemoUserActivity;
import com.lorsaria.app.frag.Merchant;
import com.lorsaria.mpos_individual.R;
import com.lorsaria.start.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ElectronicSalesSlipBackupTest
{
	/** Holds once the slip's "transaction successful" dialog is shown. */
	private static class Succeeded implements Screens.Condition
	{
		/**
		 * A null latest alert, meaning none has been shown yet, or one already dismissed does not
		 * count as success.
		 */
		public boolean holds()
		{
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing() && "交易成功！".equals(shadowOf(dialog).getMessage());
		}
	}

	/**
	 * Dispatches one touch at (x, 50) timed now; the event is recycled after dispatch because
	 * obtain takes it from the shared pool.
	 */
	private static void touch(View view, int action, float x)
	{
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, 50, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void slipIsSignedUploadedAndAttachedToTheSale() throws Exception
	{
		Merchant merchant = new Merchant(true);
		Map sale = merchant.sale(1234);
		// The merchant's home screen is opened before the slip, so the slip starts with that
		// session in place.
		merchant.home();
		// the slip's bundle as the signature screen hands it on after a sale
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ElectronicSalesSlipBackup.class);
		// Every sale entry becomes a string extra; the map is raw, so keys and values pass through
		// toString, and a null value would throw here.
		for (Object key : sale.keySet())
		{
			intent.putExtra(key.toString(), sale.get(key).toString());
		}
		// Put after the loop, so these values replace any same-named keys the sale supplied.
		intent.putExtra("trans_amount", "12.34").putExtra("trans_type", "1");
		Activity slip = Screens.start(intent);
		assertEquals("12.34", ((TextView) slip.findViewById(R.id.trans_amount)).getText().toString());

		slip.findViewById(R.id.btn_slip).performClick();
		// The intent from btn_slip is used twice: once to launch the pad, and once as the request
		// intent when the pad's result is handed back.
		Intent sign = shadowOf(slip).getNextStartedActivity();
		Activity pad = Screens.start(sign);
		View signature = ((ViewGroup) pad.findViewById(R.id.tablet_view)).getChildAt(0);
		// Down at x=20, a move to 80 and up at 80 draw one horizontal stroke along y=50, so the
		// pad has something to accept.
		touch(signature, MotionEvent.ACTION_DOWN, 20);
		touch(signature, MotionEvent.ACTION_MOVE, 80);
		touch(signature, MotionEvent.ACTION_UP, 80);
		pad.findViewById(R.id.tablet_ok).performClick();
		// The slip and the pad were started separately, so the pad's result code and intent are
		// passed to the slip by hand.
		shadowOf(slip).receiveResult(sign, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());

		slip.findViewById(R.id.confirm_upload).performClick();
		// The upload may take a while; the wait gives up after 15 seconds.
		Screens.waitFor(new Succeeded(), 15000);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The home screen is started after the dialog button, so the test waits up to a second for
		// the slip to start an activity.
		Screens.waitFor(new Screens.Started(slip), 1000);
		Intent home = shadowOf(slip).getNextStartedActivity();
		assertEquals(DemoUserActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("1", home.getStringExtra("confirm_upload"));
	}
}
