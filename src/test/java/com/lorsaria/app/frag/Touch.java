/*
 * Helpers that act on views as a finger would, plus conditions that Screens.waitFor polls until
 * the screen has caught up with its requests. Touches go through dispatchTouchEvent as real
 * MotionEvents, so lists, swipe layouts and banners handle them with their own gesture code.
 * Dialogs are found through Robolectric's ShadowDialog. drag is the base of toEnd and pull, and
 * each drag idles the main looper for two seconds so the scrolls and loads it starts can run.
 */
package com.lorsaria.app.frag;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsaria.app.view.LoadDialog;
import com.lorsaria.mpos_individual.R;
import com.lorsaria.start.Screens;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;

/** What a person does on the screens (taps, drags a list, pulls it down) and what shows. */
public class Touch
{
	/** Holds once the list shows that many rows. */
	public static class Rows implements Screens.Condition
	{
		final ListView list;
		final int count;

		public Rows(ListView list, int count)
		{
			this.list = list;
			this.count = count;
		}

		public boolean holds()
		{
			// A list with no adapter yet doesn't hold. The count must match exactly, so a list
			// with more rows than asked also fails.
			return list.getAdapter() != null && list.getAdapter().getCount() == count;
		}
	}

	/** Holds once no request's loading dialog shows any more: the answers are on the screen. */
	public static class Answered implements Screens.Condition
	{
		public boolean holds()
		{
			// getShownDialogs also returns dialogs already dismissed, so only LoadDialogs still
			// showing count as a pending request.
			for (Dialog dialog : ShadowDialog.getShownDialogs())
			{
				if (dialog instanceof LoadDialog && dialog.isShowing())
				{
					return false;
				}
			}
			return true;
		}
	}

	/** Holds once the view is shown. */
	public static class Shown implements Screens.Condition
	{
		final View view;

		public Shown(View view)
		{
			this.view = view;
		}

		public boolean holds()
		{
			return view.isShown();
		}
	}

	/** The text of the view of that id in the list's row. */
	public static String text(ListView list, int row, int id)
	{
		// Builds the row fresh from the adapter with no view to reuse, so rows scrolled out of
		// sight can be read too.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	/** Taps the view of that id under root; returns the dialog shown last. */
	public static Dialog click(View root, int id)
	{
		root.findViewById(id).performClick();
		// Returns the latest dialog overall, which is the one the tap opened only if the tap
		// opened one.
		return ShadowDialog.getLatestDialog();
	}

	/** The message of the app's MessageDialog shown last. */
	public static String message()
	{
		String message = null;
		// Every shown dialog with a message view overwrites the result, so the last one shown
		// wins; the result is null when none has one.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
		{
			if (dialog.findViewById(R.id.message) != null)
			{
				message = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
			}
		}
		return message;
	}

	/** Picks the day that many days from today in the date dialog, or no limit when days is null. */
	public static void pick(Dialog dialog, Integer days)
	{
		if (days == null)
		{
			click(dialog.getWindow().getDecorView(), R.id.btn_unlimit);
			return;
		}
		// Calendar months start at 0, as DatePicker.updateDate expects, so the fields pass through
		// unchanged. days -1 is yesterday, 0 today, 1 tomorrow.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, days);
		((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
				day.get(Calendar.DAY_OF_MONTH));
		click(dialog.getWindow().getDecorView(), R.id.confirm_btn);
	}

	/** Drags from near the view's top (dy > 0, down) or bottom (up) by dy pixels, stops, lifts; lets the list settle. */
	public static void drag(View view, int dy)
	{
		float x = view.getWidth() / 2f;
		// Starting 10 px inside the edge the finger moves away from leaves room for the whole
		// drag: a 250 px drag up on a list 800 px high runs from y 790 to 540.
		float y = dy > 0 ? 10 : view.getHeight() - 10;
		long down = SystemClock.uptimeMillis();
		send(view, down, down, MotionEvent.ACTION_DOWN, x, y);
		// Ten moves 50 ms apart cover dy in equal tenths, so the view sees a steady drag rather
		// than one jump.
		for (int i = 1; i <= 10; i++)
		{
			send(view, down, down + i * 50, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f);
		}
		// The finger rests 500 ms at the end before lifting, so the release carries little speed
		// and the list doesn't fling past the drag.
		send(view, down, down + 1000, MotionEvent.ACTION_MOVE, x, y + dy);
		send(view, down, down + 1500, MotionEvent.ACTION_UP, x, y + dy);
		// Two seconds of main-looper time let the scroll settle and let any load the drag started
		// go out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** A finger taps the view's middle. */
	public static void tap(View view)
	{
		long down = SystemClock.uptimeMillis();
		send(view, down, down, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
		send(view, down, down + 100, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
	}

	/** Pushes the list up until its last row shows. */
	public static void toEnd(ListView list)
	{
		// The loop drags at least once even if the last row already shows. That is what makes a
		// second toEnd ask for the page after the last one.
		int last = list.getAdapter().getCount() - 1;
		do
		{
			drag(list, -250);
		}
		while (list.getLastVisiblePosition() < last);
	}

	/**
	 * Pulls the list in the layout down until it refreshes. The layout tells its OnRefreshListener
	 * when its spinner's view animation ends, which never happens under Robolectric's legacy
	 * graphics; so once the pull has set the layout refreshing, its listener is called as that end would.
	 */
	public static void pull(SwipeRefreshLayout layout) throws Exception
	{
		drag(layout, 400);
		// Fails here if the pull didn't reach the layout's refresh distance.
		assertTrue(layout.isRefreshing());
		// Reads the private mListener field of the support library's SwipeRefreshLayout; if the
		// field is renamed, getDeclaredField throws NoSuchFieldException.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
	}

	private static void send(View view, long down, long time, int action, float x, float y)
	{
		// metaState 0: no keys are held.
		MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		// The event goes back to MotionEvent's pool once the view has handled it.
		event.recycle();
	}
}
