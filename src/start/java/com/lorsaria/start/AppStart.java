/*
 * Turns the main looper until the login button is shown, for up to 10 s, then draws the window to
 * a PNG and prints its path. NATIVE graphics mode makes Robolectric render real pixels, so the
 * picture is not a blank bitmap.
 */
package com.lorsaria.start;

import android.app.Activity;
import com.lorsaria.mpos_individual.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): launches the manifest's launcher activity in Robolectric, lets the
 * splash count down to the login form and saves a picture of the window under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart
{
	@Test
	public void start() throws Exception
	{
		Activity activity = Screens.launch();
		// Fails the run with an AssertionError if the login form has not appeared within 10 s.
		Screens.waitFor(new ViewShown(activity, R.id.login_btn), 10000);
		File png = Screens.savePng(activity, new File("target/screens/launcher.png"));
		System.out.println("Started " + activity.getClass().getName() + "; its window is in " + png.getAbsolutePath());
	}
}
