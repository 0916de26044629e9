/*
 * Checks ChooseBluActivity with a reader bonded through BondedReader. The found reader is listed
 * with its name and address. Clicking it connects, stores the name and address in the
 * UserParams.CONFIG preferences, and sets result code 100 with the address as deviceid. The two
 * private conditions drive the waits: one for the first list row and one for the connect state.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.landicorp.android.mpos.reader.BondedReader;
import com.lorsaria.app.callback.QposManager;
import com.lorsaria.common.utils.UserParams;
import com.lorsaria.mpos_individual.R;
import com.lorsaria.start.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChooseBluActivityTest
{
	@Test
	public void listsTheReaderFoundThenStoresAndConnectsTheOneChosen()
	{
		BondedReader.bond();
		Application app = RuntimeEnvironment.getApplication();
		Activity activity = Screens.start(new Intent(app, ChooseBluActivity.class));
		ListView list = (ListView) activity.findViewById(R.id.lv_device);
		// Rows arrive after start, so the wait watches the list's child views before row 0 is
		// read.
		Screens.waitFor(new RowShown(list), 10000);
		View row = list.getChildAt(0);
		assertEquals(BondedReader.NAME, ((TextView) row.findViewById(R.id.tv_qpos_name)).getText().toString());
		// The address is shown in the tv_bond_status view.
		assertEquals(BondedReader.ADDRESS, ((TextView) row.findViewById(R.id.tv_bond_status)).getText().toString());

		list.performItemClick(row, 0, 0);
		// Connecting finishes after the click, so preferences and result are read only once the
		// state has changed.
		Screens.waitFor(new Connected(activity), 5000);
		SharedPreferences config = app.getSharedPreferences(UserParams.CONFIG, Context.MODE_PRIVATE);
		assertEquals(BondedReader.NAME, config.getString("pos_name", null));
		assertEquals(BondedReader.ADDRESS, config.getString("pos_address", null));
		assertEquals(100, shadowOf(activity).getResultCode());
		assertEquals(BondedReader.ADDRESS, shadowOf(activity).getResultIntent().getStringExtra("deviceid"));
	}

	private static class RowShown implements Screens.Condition
	{
		private final ListView list;

		RowShown(ListView list)
		{
			this.list = list;
		}

		public boolean holds()
		{
			// Counts laid-out child views, so it holds only once a row is on screen, not merely in
			// the adapter.
			return list.getChildCount() > 0;
		}
	}

	private static class Connected implements Screens.Condition
	{
		private final Activity activity;

		Connected(Activity activity)
		{
			this.activity = activity;
		}

		public boolean holds()
		{
			return "0000".equals(QposManager.getInstance(activity, activity).getConnectState());
		}
	}
}
