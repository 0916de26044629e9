/*
 * Checks BankPointBackUp started directly with a bank code and a city. It asks for branches,
 * builds a hot-then-letters bank list with a side index, and finishes with the picked bank's name
 * and number. The user is registered and logged in first. The wait relies on the screen logging
 * the branch reply rather than on anything it shows.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.ListView;

import com.lorsaria.app.activity.SignChoiceActivity;
import com.lorsaria.start.Backend;
import com.lorsaria.start.Screens;
import com.lorsaria.mpos_individual.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BankPointBackUpTest
{
	/** Holds once the K103 reply with the bank's branches has come back (the screen logs it). */
	private static class BranchesLogged implements Screens.Condition
	{
		public boolean holds()
		{
			// Scans everything logged under the LogUtils tag at error level for a branch name from
			// the expected reply; a different tag or level never matches, and the wait runs to its
			// limit.
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LogUtils"))
			{
				if (item.type == Log.ERROR && item.msg.contains("工商银行第一支行"))
				{
					return true;
				}
			}
			return false;
		}
	}

	@Test
	public void listsTheBanksAsksForTheBranchesAndReturnsTheBankPicked() throws Exception
	{
		String phone = Backend.newPhone();
		Backend.register(phone, "pass1234");
		// Only the login's next screen is checked; BankPointBackUp is then started straight from
		// an intent rather than through SignChoiceActivity.
		Onboard.next(Screens.logIn(phone, "pass1234"), SignChoiceActivity.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BankPointBackUp.class);
		Activity banks = Screens.start(intent.putExtra("bank_code", "102").putExtra("city", "1000"));
		Screens.waitFor(new BranchesLogged(), 10000);

		ListView tags = (ListView) banks.findViewById(R.id.tag_list);
		assertEquals("热", tags.getAdapter().getItem(0));
		assertEquals("Z", tags.getAdapter().getItem(tags.getAdapter().getCount() - 1));
		ListView list = (ListView) banks.findViewById(R.id.bank_list);
		// the five hot banks first, then all fourteen by index letter: Z's first is row 16
		assertEquals(19, list.getAdapter().getCount());
		// The bank returned comes from the clicked row, not from the bank_code extra given at
		// start: the result is 104 against the 102 passed in.
		list.performItemClick(null, 16, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(banks).getResultCode());
		assertEquals("中国银行", shadowOf(banks).getResultIntent().getStringExtra("BANK_NAME"));
		assertEquals("104", shadowOf(banks).getResultIntent().getStringExtra("BANK_NO"));
	}
}
