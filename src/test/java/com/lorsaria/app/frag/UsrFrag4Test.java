/*
 * Checks the home screen's ad banner with real pixels: its pages, the page dots drawn over it, the
 * timed page change that stops while the screen is paused, and the link a tap opens. NATIVE
 * graphics mode is needed because dots reads the alpha of a drawn bitmap. Pages lets the test wait
 * until the banner's pages have loaded.
 */
package com.lorsaria.app.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.lorsaria.mpos_individual.R;
import com.lorsaria.start.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UsrFrag4Test
{
	/** Holds once the banner holds that many pages. */
	static class Pages implements Screens.Condition
	{
		final ViewGroup banner;
		final int count;

		Pages(ViewGroup banner, int count)
		{
			this.banner = banner;
			this.count = count;
		}

		public boolean holds()
		{
			// The banner's child views are counted as its pages.
			return banner.getChildCount() == count;
		}
	}

	/** Taps the banner; returns the link it opened, or null. */
	private static String tap(Activity home, View banner)
	{
		Touch.tap(banner);
		Intent opened = shadowOf(home).getNextStartedActivity();
		// Only taps that start an activity return a link; the first page opens none.
		return opened == null ? null : opened.getDataString();
	}

	/**
	 * Draws the page dots, which must lie over the banner's lower edge; tells how many show and
	 * which is solid (the current page), from the pixels of their middle row.
	 */
	private static String dots(View banner, View dots)
	{
		shadowOf(Looper.getMainLooper()).idle();
		int[] picture = new int[2];
		int[] group = new int[2];
		banner.getLocationInWindow(picture);
		dots.getLocationInWindow(group);
		// The dots' top must lie below the banner's middle, and their bottom must not lie below
		// the banner's bottom.
		assertTrue("the dots lie over the banner's lower half",
				group[1] > picture[1] + banner.getHeight() / 2 && group[1] + dots.getHeight() <= picture[1] + banner.getHeight());
		Bitmap drawn = Bitmap.createBitmap(dots.getWidth(), dots.getHeight(), Bitmap.Config.ARGB_8888);
		dots.draw(new Canvas(drawn));
		int count = 0;
		int solid = -1;
		int before = 0;
		// Scans the middle row from left to right. Each step from transparent to any alpha starts
		// a new dot, and a fully opaque pixel marks the dot being counted as solid. Two dots with
		// the first one opaque give count 2 and solid 0.
		for (int x = 0; x < drawn.getWidth(); x++)
		{
			int alpha = Color.alpha(drawn.getPixel(x, drawn.getHeight() / 2));
			count += alpha > 0 && before == 0 ? 1 : 0;
			solid = alpha == 255 ? count - 1 : solid;
			before = alpha;
		}
		return count + " dots, solid " + solid;
	}

	@Test
	public void bannerShowsTheAdsAndTheirDotsPlaysOnUntilPausedAndATapOpensTheAdsLink() throws Exception
	{
		Merchant merchant = new Merchant(false);
		Activity home = merchant.home();
		ViewGroup banner = (ViewGroup) home.findViewById(R.id.banner);
		View points = home.findViewById(R.id.point_group);
		Screens.waitFor(new Pages(banner, 2), 10000);
		assertEquals("2 dots, solid 0", dots(banner, points));
		assertNull(tap(home, banner));
		// Three seconds move the banner on to its second page; a tap there opens the second ad's
		// link, and the second dot is now solid.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("http://apps.example/ad_2.html", tap(home, banner));
		assertEquals("2 dots, solid 1", dots(banner, points));

		// Once paused, the banner stays put: three more seconds later a tap still opens the second
		// ad.
		merchant.homeScreen.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("http://apps.example/ad_2.html", tap(home, banner));
	}
}
