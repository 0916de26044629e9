package com.lorsaria.app.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.lorsaria.mpos_individual.R;
import com.lorsaria.start.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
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
			return banner.getChildCount() == count;
		}
	}

	/** Taps the banner; returns the link it opened, or null. */
	private static String tap(Activity home, View banner)
	{
		Touch.tap(banner);
		Intent opened = shadowOf(home).getNextStartedActivity();
		return opened == null ? null : opened.getDataString();
	}

	@Test
	public void bannerShowsTheAdsPlaysOnUntilPausedAndATapOpensTheAdsLink() throws Exception
	{
		Merchant merchant = new Merchant(false);
		Activity home = merchant.home();
		ViewGroup banner = (ViewGroup) home.findViewById(R.id.banner);
		Screens.waitFor(new Pages(banner, 2), 10000);
		assertNull(tap(home, banner));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("http://apps.example/ad_2.html", tap(home, banner));

		merchant.homeScreen.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("http://apps.example/ad_2.html", tap(home, banner));
	}
}
