/*
 * Tests the notices reached from the home screen. The merchant's activity in the backend produces
 * the badge count on the second tab and the bell's new-notice drawable. The Shows condition polls
 * the bell's drawable resource. notices() opens the list and waits for its rows, and read() opens
 * one row's detail and waits for the backend's reply before going back. The second test scrolls
 * the list to its end to load the next page, then scrolls again to reach the no-more-notices
 * toast.
 */
package com.lorsaria.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lorsaria.app.frag.Merchant;
import com.lorsaria.app.frag.Touch;
import com.lorsaria.mpos_individual.R;
import com.lorsaria.start.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest
{
	/** Holds once the image view shows that drawable. */
	static class Shows implements Screens.Condition
	{
		final ImageView image;
		final int drawable;

		Shows(ImageView image, int drawable)
		{
			this.image = image;
			this.drawable = drawable;
		}

		public boolean holds()
		{
			// Compares the resource id the current drawable was created from, so a drawable
			// changed at runtime is seen on the next poll.
			return shadowOf(image.getDrawable()).getCreatedFromResId() == drawable;
		}
	}

	/** Taps the home screen's notification button; returns the list once it shows that many rows. */
	private static ListView notices(Activity home, int rows)
	{
		home.findViewById(R.id.btn_notification).performClick();
		Activity notices = Screens.start(shadowOf(home).getNextStartedActivity());
		ListView list = (ListView) notices.findViewById(R.id.notification_list);
		// Rows load from the backend, so the test waits up to 10 seconds for the expected count.
		Screens.waitFor(new Touch.Rows(list, rows), 10000);
		return list;
	}

	/** Taps the row of the notice list and goes back when its detail has marked it read. */
	private static Activity read(ListView list, int row)
	{
		// Uses the row index as both position and id; the detail screen is started from the list's
		// own activity, which is why its next intent is read there.
		list.performItemClick(list.getChildAt(row), row, row);
		Intent next = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		Activity detail = Screens.start(next);
		// The detail marks the notice read through a backend call; the test waits for that reply
		// before pressing back.
		Screens.waitFor(new Touch.Answered(), 10000);
		detail.findViewById(R.id.backup).performClick();
		return detail;
	}

	@Test
	public void homeBadgesLeadToTheNoticesWhoseDetailsMarkThemRead() throws Exception
	{
		Merchant merchant = new Merchant(true);
		merchant.sale(100);
		merchant.sale(200);
		Activity home = merchant.home();
		TextView badge = (TextView) ((TabHost) home.findViewById(R.id.tab_host)).getTabWidget().getChildTabViewAt(1)
				.findViewById(R.id.tv_news_tag);
		// After the two sales the badge on tab 1 reads "2" and the bell switches to its new-notice
		// drawable.
		Screens.waitFor(new Touch.Shown(badge), 10000);
		assertEquals("2", badge.getText().toString());
		ImageView bell = (ImageView) home.findViewById(R.id.bg_btn_notification);
		Screens.waitFor(new Shows(bell, R.drawable.icon_bg_notification_new), 10000);

		ListView list = notices(home, 2);
		assertEquals("商户审核通过", Touch.text(list, 0, R.id.title));
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.icon_new).getVisibility());
		Activity detail = read(list, 0);
		assertEquals("商户审核通过", ((TextView) detail.findViewById(R.id.detail_title)).getText().toString());
		assertEquals("您的商户申请已审核通过，欢迎使用。", ((TextView) detail.findViewById(R.id.content)).getText().toString());
		read(list, 1);
		// After both notices are read, a pull refresh reloads the list; getView rebuilds row 0
		// from the reloaded data, so its new-notice icon must be gone.
		Touch.pull((SwipeRefreshLayout) list.getParent());
		Screens.waitFor(new Touch.Answered(), 10000);
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.icon_new).getVisibility());

		// Pausing and resuming the home screen makes it check again, and the bell goes back to the
		// plain drawable.
		merchant.homeScreen.pause().resume();
		Screens.waitFor(new Shows(bell, R.drawable.icon_bg_notification), 10000);
	}

	@Test
	public void scrollingToTheEndLoadsTheNextTwentyThenSaysThereIsNoMore() throws Exception
	{
		Merchant merchant = new Merchant(false);
		// With 19 staff requests added, the first page shows 20 rows; scrolling to the end loads a
		// 21st row, and a second scroll gives the toast saying there are no more notices.
		merchant.staffAsks(19);
		ListView list = notices(merchant.home(), 20);
		Touch.toEnd(list);
		Screens.waitFor(new Touch.Rows(list, 21), 10000);
		assertEquals("商户申请已提交", Touch.text(list, 20, R.id.title));
		Touch.toEnd(list);
		assertEquals("没有更多公告信息了", ShadowToast.getTextOfLatestToast());
	}
}
