/*
 * Checks the bank picker opened from SelfApply. Its side index starts with the hot-bank tag and
 * then lists the letters in use, and touching a letter scrolls the bank list to that letter's
 * first row. The bank clicked there is returned to SelfApply. Onboard supplies the logged-in
 * SelfApply screen and the paired open and answer steps.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsaria.mpos_individual.R;
import com.lorsaria.start.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BankNameTest
{
	@Test
	public void listsHotBanksThenLettersAndScrollsToTheTouchedLetter() throws Exception
	{
		Activity apply = Onboard.selfApply(Backend.newPhone(), Backend.newSerial());
		Activity bank = Onboard.open(apply, R.id.bank_btn);
		ListView tags = (ListView) bank.findViewById(R.id.tag_list);
		ListView banks = (ListView) bank.findViewById(R.id.bank_list);
		StringBuilder letters = new StringBuilder();
		for (int i = 0; i < tags.getAdapter().getCount(); i++)
		{
			letters.append(tags.getAdapter().getItem(i));
		}
		assertEquals("热GHJMNPXYZ", letters.toString());
		// Runs posted work so the index rows are laid out before a row's top and height are read.
		shadowOf(Looper.getMainLooper()).idle();
		View row = tags.getChildAt(2);
		long now = SystemClock.uptimeMillis();
		// A single down event at the middle of index row 2 (H, after the hot tag and G) is what
		// moves the bank list; the asserted position 8 is where H's first bank sits.
		tags.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, row.getTop() + row.getHeight() / 2f, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(8, banks.getFirstVisiblePosition());
		banks.performItemClick(null, 8, 0);
		Onboard.answer(apply, bank);
		assertEquals("华夏银行", ((TextView) apply.findViewById(R.id.sign_receive_bank)).getText().toString());
		// Opening the picker again and pressing backup only finishes it; no answer is handed back
		// to SelfApply.
		Activity again = Onboard.open(apply, R.id.bank_btn);
		again.findViewById(R.id.backup).performClick();
		assertTrue(again.isFinishing());
	}
}
