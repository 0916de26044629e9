/*
 * Checks the demo screens, each started straight from an intent with no login. DemoActivity shows
 * its title bar, and DemoTryActivity1 swaps two views while keeping their state. DemoLoginActivity
 * is registered and leads to DemoUserActivity, and DemoBingActivity lists ten reader numbers.
 */
package com.lorsaria.app.demoActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsaria.mpos_individual.R;
import com.lorsaria.start.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DemoScreensTest
{
	private static Activity start(Class<? extends Activity> screen)
	{
		return Screens.start(new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void demoShowsItsTitleBarWithBothButtons()
	{
		Activity demo = start(DemoActivity.class);
		assertEquals("Demo示例", text(demo, R.id.centerTextView));
		assertTrue(demo.findViewById(R.id.leftImageView).isShown());
		assertTrue(demo.findViewById(R.id.rightButton).isShown());
	}

	@Test
	public void tryDemoSwapsItsTwoViewsKeepingTheirState()
	{
		Activity demo = start(DemoTryActivity1.class);
		// CBtn fills tv1 with "Edit Text".
		demo.findViewById(R.id.CBtn).performClick();
		assertEquals("Edit Text", text(demo, R.id.tv1));
		// Btn1 swaps the first view out: tv1 leaves the hierarchy, so findViewById returns null,
		// while Btn2 and the title bar stay shown.
		demo.findViewById(R.id.Btn1).performClick();
		assertTrue(demo.findViewById(R.id.Btn2).isShown());
		assertEquals(null, demo.findViewById(R.id.tv1));
		assertEquals("Demo示例", text(demo, R.id.centerTextView));
		assertTrue(demo.findViewById(R.id.rightButton).isShown());
		// Btn2 swaps back, and tv1 still holds its text, so the first view's state survives the
		// swap.
		demo.findViewById(R.id.Btn2).performClick();
		assertEquals("Edit Text", text(demo, R.id.tv1));
	}

	@Test
	public void demoLoginGoesStraightToTheHomeScreen()
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DemoLoginActivity.class);
		// A non-null resolveActivity shows the activity is declared for the package manager.
		assertTrue(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0) != null);
		Activity demo = Screens.start(intent);
		assertTrue(demo.findViewById(R.id.account_tx).isShown());
		demo.findViewById(R.id.login_btn).performClick();
		Intent next = shadowOf(demo).getNextStartedActivity();
		assertEquals(DemoUserActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void bindingDemoListsTenReaderNumbers()
	{
		Activity demo = start(DemoBingActivity.class);
		ListView list = (ListView) demo.findViewById(R.id.lv_binding);
		assertEquals(10, list.getAdapter().getCount());
		// A null convertView makes the adapter inflate a fresh row, independent of what is on
		// screen.
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("M35-79832581", ((TextView) first.findViewById(R.id.tv_bind)).getText().toString());
		View last = list.getAdapter().getView(9, null, list);
		// Both numbers fit a shared prefix followed by the list index counted from 1: "…1" for the
		// first entry and "…10" for the tenth.
		assertEquals("M35-798325810", ((TextView) last.findViewById(R.id.tv_bind)).getText().toString());
	}
}
