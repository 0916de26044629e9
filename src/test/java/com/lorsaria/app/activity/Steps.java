/*
 * Collects the UI steps the settings and card tests share, built on Screens. These cover logging
 * in, reaching the home and settings screens, following started intents, answering dialogs, and
 * feeding taps and touch gestures to lists and views. Each navigation helper clicks, waits for the
 * queued intent, pops it and starts its activity, so callers chain them in screen order. The
 * nested Condition classes are handed to Screens.waitFor, which waits until they hold.
 */
package com.lorsaria.app.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lorsaria.mpos_individual.R;
import com.lorsaria.start.Screens;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The steps the settings and card tests share: log in to the home screen, open screens, answer dialogs. */
public class Steps
{
	/**
	 * Tests create their accounts with this password so that login(phone) can sign in with it.
	 */
	public static final String PASSWORD = "pass1234";

	/** Logs in through the login form and returns the home screen. */
	public static Activity home(String phone)
	{
		// next pops the intent the login queued, so the returned activity is whatever screen the
		// login opened.
		return next(login(phone));
	}

	/** Types the phone and password into the login form and presses log in. */
	public static LoginActivity login(String phone)
	{
		// The cast throws ClassCastException if Screens.logIn returns any other screen.
		return (LoginActivity) Screens.logIn(phone, PASSWORD);
	}

	/** The gear on the business tab: SettingActivity. */
	public static Activity settings(Activity home)
	{
		((TabHost) home.findViewById(R.id.tab_host)).getTabWidget().getChildTabViewAt(2).performClick();
		// Running the main looper's queued work lets the business tab build its views, including
		// the gear, before open looks it up.
		shadowOf(Looper.getMainLooper()).idle();
		return open(home, R.id.ib_setting);
	}

	/** Clicks the view and starts the screen that the click opens. */
	public static Activity open(Activity activity, int id)
	{
		activity.findViewById(id).performClick();
		return next(activity);
	}

	/** Waits until the activity starts another one and starts that one. */
	public static Activity next(Activity activity)
	{
		// Screens.next waits for the queued intent and takes it, so a second call waits for the
		// one after.
		return Screens.start(Screens.next(activity));
	}

	/** The class name of the screen the activity started last (taken off the queue). */
	public static String started(Activity activity)
	{
		// The intent is popped, so a later call sees only a screen started afterwards.
		Screens.waitFor(new Screens.Started(activity), 10000);
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/** Hands the finished child's result back to the parent that started it for a result. */
	public static void back(Activity parent, Activity child)
	{
		// Idling first lets the child's finish run; receiveResult then delivers the child's
		// intent, result code and data to the parent's onActivityResult.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Clicks a button of the last shown dialog that has one of that id. */
	public static void press(int buttonId)
	{
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Walks from newest to oldest so the latest dialog with the button wins, e.g. a confirm
		// dialog opened over an older one; dismissed dialogs are skipped.
		for (int i = dialogs.size() - 1; i >= 0; i--)
		{
			View button = dialogs.get(i).findViewById(buttonId);
			if (button != null && dialogs.get(i).isShowing())
			{
				button.performClick();
				return;
			}
		}
		// Fails the test rather than silently clicking nothing.
		throw new AssertionError("no dialog with that button");
	}

	/** Clicks the list's row at that position, as a tap does. */
	public static void tap(ListView list, int position)
	{
		// Passing the adapter's item id gives the click listener the same id a real tap would.
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
	}

	/** The list's row at that position: the one on screen, else a new one from the adapter. */
	public static View row(ListView list, int position)
	{
		// The child index is relative to the first visible row: with rows 3 to 8 on screen,
		// position 5 is child 2. Off screen this is null and a detached view is built, whose
		// changes never reach the list.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		return row != null ? row : list.getAdapter().getView(position, null, list);
	}

	/** Holds a finger on the list's row at that position for a long press, then lifts it. */
	public static void longPress(ListView list, int position)
	{
		// Unlike row, this needs the row on screen; an off-screen row is null and getWidth throws
		// NullPointerException.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		long time = SystemClock.uptimeMillis();
		// The finger lands at the row's centre, using getTop so y is in the list's coordinates.
		MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0);
		list.dispatchTouchEvent(down);
		// The clock moves past the tap timeout plus the long-press timeout, with 100 ms to spare,
		// so the long-press callback fires while the finger is down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
		// The copy keeps the down event's point and times; only the action changes, so the finger
		// lifts where it landed.
		MotionEvent up = MotionEvent.obtain(down);
		up.setAction(MotionEvent.ACTION_UP);
		list.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
	}

	/** Draws a finger path through the cells (row * 3 + column) of a 3x3 view such as the gesture lock. */
	public static void draw(View view, int... cells)
	{
		long time = SystemClock.uptimeMillis();
		// The loop runs one pass more than there are cells, repeating the last cell as ACTION_UP.
		// For cells 0, 4, 8 that is DOWN at 0, MOVE at 4, MOVE at 8, UP at 8; no cells at all
		// throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i <= cells.length; i++)
		{
			int cell = cells[Math.min(i, cells.length - 1)];
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// x is the centre of the cell's column inside the padding: cell 5 is column 2, so a
			// 300-wide view without padding gives 2.5 × 100 = 250.
			float x = view.getPaddingLeft() + (cell % 3 + 0.5f) * (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3;
			// y uses the row, cell / 3: cell 5 is row 1, so a 300-high view without padding gives
			// 1.5 × 100 = 150.
			float y = view.getPaddingTop() + (cell / 3 + 0.5f) * (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3;
			// All events share one down time, and each step's event time is 20 ms later than the
			// last.
			MotionEvent event = MotionEvent.obtain(time, time + i * 20, action, x, y, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	/** Holds once the view shows that text. */
	public static class Shows implements Screens.Condition
	{
		private final TextView view;
		private final String text;

		public Shows(TextView view, String text)
		{
			this.view = view;
			this.text = text;
		}

		public boolean holds()
		{
			// Needs an exact match; a text that merely contains the wanted one does not hold.
			return view.getText().toString().equals(text);
		}
	}

	/** Holds once the list shows that many rows. */
	public static class Rows implements Screens.Condition
	{
		private final ListView list;
		private final int count;

		public Rows(ListView list, int count)
		{
			this.list = list;
			this.count = count;
		}

		public boolean holds()
		{
			// Before the list is filled its adapter is null, and that is checked first; the row
			// count must then match exactly.
			return list.getAdapter() != null && list.getAdapter().getCount() == count;
		}
	}

	/** Holds once the activity is finishing. */
	public static class Finishing implements Screens.Condition
	{
		private final Activity activity;

		public Finishing(Activity activity)
		{
			this.activity = activity;
		}

		public boolean holds()
		{
			return activity.isFinishing();
		}
	}

	/** Holds once the image view shows a picture. */
	public static class Pictured implements Screens.Condition
	{
		private final ImageView view;

		public Pictured(ImageView view)
		{
			this.view = view;
		}

		public boolean holds()
		{
			return view.getDrawable() != null;
		}
	}

	/** Holds once an AlertDialog with that message is the latest one shown. */
	public static class Alert implements Screens.Condition
	{
		private final String message;

		public Alert(String message)
		{
			this.message = message;
		}

		public boolean holds()
		{
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Only the latest alert counts, even if an older one shows the message; String.valueOf
			// turns a null message into "null", which never matches a real one.
			return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
		}
	}

	/** Holds once one of the app's message dialogs shows that message. */
	public static class Said implements Screens.Condition
	{
		private final String message;

		public Said(String message)
		{
			this.message = message;
		}

		public boolean holds()
		{
			for (Dialog dialog : ShadowDialog.getShownDialogs())
			{
				// Unlike Alert, any showing dialog whose message view has the text makes this
				// hold.
				View text = dialog.findViewById(R.id.message);
				if (dialog.isShowing() && text instanceof TextView && message.equals(((TextView) text).getText().toString()))
				{
					return true;
				}
			}
			return false;
		}
	}

	/** Holds once a toast with that text was shown. */
	public static class Toasted implements Screens.Condition
	{
		private final String text;

		public Toasted(String text)
		{
			this.text = text;
		}

		public boolean holds()
		{
			// showedToast matches any toast shown so far, not only the latest, so a toast from an
			// earlier step also satisfies it.
			return ShadowToast.showedToast(text);
		}
	}
}
