/*
 * Checks the branch picker opened from SelfApply. After a city and a bank are chosen, it is
 * started with that bank's code and the city, and lists that bank's branches there. It narrows
 * them as text is typed in the search field, and hands the picked branch back to SelfApply's
 * opening-bank field.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsaria.mpos_individual.R;
import com.lorsaria.start.Backend;
import com.lorsaria.start.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BankPointTest
{
	@Test
	public void branchesOfTheChosenBankAndCityAreFilteredByTheTypedText() throws Exception
	{
		Activity apply = Onboard.selfApply(Backend.newPhone(), Backend.newSerial());
		// Wheel positions (3, 2) are what give the 330300 city value asserted below, and bank row
		// 1 gives code 103.
		Onboard.chooseCity(apply, 3, 2);
		Activity bank = Onboard.open(apply, R.id.bank_btn);
		((ListView) bank.findViewById(R.id.bank_list)).performItemClick(null, 1, 0);
		Onboard.answer(apply, bank);
		Activity branch = Onboard.open(apply, R.id.ll5);
		assertEquals("103", branch.getIntent().getStringExtra("bank_code"));
		assertEquals("330300", branch.getIntent().getStringExtra("city"));
		ListView branches = (ListView) branch.findViewById(R.id.bank_list);
		// Branches load after the screen starts, so the count is read only once rows are there.
		Screens.waitFor(new Onboard.Listed(branches), 10000);
		assertEquals(3, branches.getAdapter().getCount());

		((EditText) branch.findViewById(R.id.search)).setText("第二");
		assertEquals(1, branches.getAdapter().getCount());
		branches.performItemClick(null, 0, 0);
		Onboard.answer(apply, branch);
		assertEquals("农业银行第二支行", ((TextView) apply.findViewById(R.id.sign_account_open_bank)).getText().toString());

		Activity again = Onboard.open(apply, R.id.ll5);
		again.findViewById(R.id.backup).performClick();
		assertTrue(again.isFinishing());
	}
}
