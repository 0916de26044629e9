/*
 * Tests RefreshableView's pull-to-refresh on a plain activity. Touch events are sent to a child
 * ListView, pulling the header well past its height and releasing. The test checks the header's
 * status field (1 while pulled past the header, 3 when the refresh is over) and counts listener
 * calls. It also checks that the header's top margin returns to its hidden value, so a second pull
 * refreshes again.
 */
package com.lorsaria.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorsaria.start.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RefreshableViewTest
{
	private static void touch(ListView list, int action, float y)
	{
		// The down and event times are both the current uptime; x is fixed at 10, and y is the
		// only coordinate that matters.
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
		list.dispatchTouchEvent(event);
		// Returns the event to MotionEvent's pool once it has been dispatched.
		event.recycle();
	}

	/** Pulls the header past its height, releases, and waits until the refresh is over. */
	private static void pullAndRelease(final RefreshableView view, ListView list)
	{
		// Twice the header height plus 200 stays past the header even when the height is 0, for
		// example 2*60+200 = 320 for a 60 px header.
		float far = 2 * view.headerView.getHeight() + 200;
		touch(list, MotionEvent.ACTION_DOWN, 0);
		touch(list, MotionEvent.ACTION_MOVE, far);
		touch(list, MotionEvent.ACTION_MOVE, far);
		// While held past the header, the view must be in status 1.
		assertEquals(1, view.status);
		touch(list, MotionEvent.ACTION_UP, far);
		Screens.waitFor(new Screens.Condition()
		{
			public boolean holds()
			{
				// Status 3 marks the refresh as finished, and only then is the header hidden
				// again.
				return view.status == 3;
			}
		}, 5000);
	}

	@Test
	public void afterARefreshTheHeaderHidesAndTheNextPullRefreshesAgain()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Built with an empty attribute set, since no layout XML inflates the view here.
		RefreshableView view = new RefreshableView(activity, Robolectric.buildAttributeSet().build());
		ListView list = new ListView(activity);
		view.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		activity.setContentView(view);
		// A one-element array lets the anonymous listener change the count.
		final int[] refreshes = {0};
		view.setOnRefreshListener(new RefreshListener()
		{
			public void onRefresh()
			{
				refreshes[0]++;
			}
		}, 1);
		// Running the main looper lets layout run, so the hidden top margin has been worked out
		// and is negative, with the header above the view.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(view.hiddenTopMargin < 0);

		pullAndRelease(view, list);
		assertEquals(1, refreshes[0]);
		// After the first refresh the header's margin is back at the hidden value, which the
		// second pull relies on.
		assertEquals(view.hiddenTopMargin, view.headerParams.topMargin);
		pullAndRelease(view, list);
		assertEquals(2, refreshes[0]);
	}
}
