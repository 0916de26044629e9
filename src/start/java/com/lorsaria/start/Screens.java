/*
 * waitFor is the loop the rest build on: it idles the main looper, checks a Condition and sleeps
 * 20 ms, so work the app posts from its own threads runs between checks. launch prepares
 * permissions and storage, then starts the launcher activity through start. logIn and next combine
 * these with the ViewShown and Started conditions into single steps.
 */
package com.lorsaria.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.lorsaria.mpos_individual.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Runs the app's screens in Robolectric as a device would: the phone-state permission granted,
 * the external storage's Android/data folder made, the main looper turned while the app's own
 * threads and requests work.
 */
public class Screens
{
	/**
	 * waitFor calls this again after every looper turn until it returns true.
	 */
	public interface Condition
	{
		boolean holds();
	}

	/** Holds once the activity has started another one. */
	public static class Started implements Condition
	{
		private final Activity activity;

		public Started(Activity activity)
		{
			this.activity = activity;
		}

		public boolean holds()
		{
			// peek leaves the intent in the shadow's queue, so next can still take it afterwards.
			return shadowOf(activity).peekNextStartedActivity() != null;
		}
	}

	public static Activity launch()
	{
		Application app = RuntimeEnvironment.getApplication();
		// The permissions are granted before any activity starts, so they already hold on the
		// app's first screen.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
				Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION);
		// Created ahead of time so that the folder exists when the app looks under external
		// storage.
		new File(Environment.getExternalStorageDirectory(), "Android/data").mkdirs();
		// The manifest's launcher intent; its component must name an activity class on the test
		// classpath.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(launcher);
	}

	/** Starts the activity that the intent names, through its whole lifecycle up to resumed. */
	public static Activity start(Intent intent)
	{
		try
		{
			// The named class must be an Activity subclass, or asSubclass throws a
			// ClassCastException.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup runs create, start, post-create, resume and visible, so the activity is
			// resumed and attached to a window on return.
			return Robolectric.buildActivity(type, intent).setup().get();
		}
		catch (ClassNotFoundException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Launches the app and logs in with the phone and password; returns the login screen. */
	public static Activity logIn(String phone, String password)
	{
		Activity login = launch();
		// Typing waits until the login button is shown.
		waitFor(new ViewShown(login, R.id.login_btn), 10000);
		((EditText) login.findViewById(R.id.account_tx)).setText(phone);
		((EditText) login.findViewById(R.id.passwd_tx)).setText(password);
		// Returns right after the click; the login request runs later, and next waits for the
		// screen it starts.
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	/** Waits for the activity to start another one and returns that one's intent. */
	public static Intent next(Activity activity)
	{
		waitFor(new Started(activity), 15000);
		// getNextStartedActivity removes the intent, so a second call to next waits for a new
		// start.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Turns the main looper until the condition holds, or fails after the timeout. */
	public static void waitFor(Condition condition, long timeoutMillis)
	{
		// The deadline is on the wall clock, since the app's own threads run in real time.
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true)
		{
			// Runs every task due on the main looper, so callbacks posted from background threads
			// land before the check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds())
			{
				return;
			}
			// The deadline is tested only after a check, so the condition always gets one look
			// after the last idle.
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("condition not reached in " + timeoutMillis + " ms");
			}
			try
			{
				// The pause lets background threads progress without a busy loop.
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				// An interrupt ends the wait as a failure.
				throw new AssertionError(e);
			}
		}
	}

	/** Draws the activity's window into a PNG and returns the file. */
	public static File savePng(Activity activity, File file) throws IOException
	{
		View root = activity.getWindow().getDecorView();
		// The bitmap is at least 1 x 1, because createBitmap rejects a zero size and a window that
		// has not been laid out has width 0.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try
		{
			// PNG is lossless, so the quality argument 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		finally
		{
			out.close();
		}
		return file;
	}
}
