/*
 * Covers the business tab: its summary of totals and commission, the date range above it, and the
 * settlement list with paging, pull to refresh, reader and date filters and the detail screen.
 * Each test makes a new merchant, posts its sales through the backend and only then logs in
 * through the UI, so the tab's first requests already see them. Amounts are in cents at sale and
 * shown with two decimals, and every summary figure follows from a 0.6% commission.
 */
package com.lorsaria.app.frag;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsaria.app.activity.TradeBillActivity.TradeCloseDetailActivity;
import com.lorsaria.mpos_individual.R;
import com.lorsaria.start.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UsrFrag3Test
{
	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Logs in and opens the business tab's settlement list once it shows that many rows. */
	private static ListView settlements(Merchant merchant, int rows)
	{
		// rb_detail switches the tab from the summary to the settlement list; the wait returns
		// only once the list's adapter holds exactly that many rows.
		Activity home = merchant.home();
		Merchant.openTab(home, 2);
		home.findViewById(R.id.rb_detail).performClick();
		ListView list = (ListView) home.findViewById(R.id.trade_detail_list);
		Screens.waitFor(new Touch.Rows(list, rows), 10000);
		return list;
	}

	@Test
	public void businessTabShowsTheSummaryAndTheSettlementsWithTheirDetails() throws Exception
	{
		Merchant merchant = new Merchant(true);
		merchant.sale(10000);
		Map sale = merchant.sale(5000);
		Activity home = merchant.home();
		Merchant.openTab(home, 2);
		Screens.waitFor(new Touch.Answered(), 10000);
		// Sales of 100.00 and 50.00 make 150.00; 0.6% of that is a 0.90 commission, leaving a
		// 149.10 total.
		assertEquals("149.10", text(home, R.id.total_money));
		assertEquals("150.00", text(home, R.id.all_money));
		assertEquals("2", text(home, R.id.all_deal));
		assertEquals("150.00", text(home, R.id.success_money));
		assertEquals("2", text(home, R.id.success_deal));
		assertEquals("0.00", text(home, R.id.fail_money));
		assertEquals("0", text(home, R.id.fail_deal));
		assertEquals("0.90", text(home, R.id.commission_money));
		assertEquals("0.6%", text(home, R.id.commission_rate));

		home.findViewById(R.id.rb_detail).performClick();
		ListView list = (ListView) home.findViewById(R.id.trade_detail_list);
		Screens.waitFor(new Touch.Rows(list, 2), 10000);
		// Newest first: the 50.00 sale tops the list, with a 0.30 fee (0.6% of 50.00) and 49.70
		// left to settle.
		assertEquals("50.00", Touch.text(list, 0, R.id.bill_money));
		assertEquals("49.70", Touch.text(list, 0, R.id.settle_money));
		assertEquals("0.30", Touch.text(list, 0, R.id.payment_fee));
		assertEquals("100.00", Touch.text(list, 1, R.id.bill_money));

		// Tapping the first row opens the detail of the sale made last, which the returned map
		// identifies by order_no and auth_code.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(TradeCloseDetailActivity.class.getName(), next.getComponent().getClassName());
		Activity detail = Screens.start(next);
		assertEquals(sale.get("order_no"), text(detail, R.id.bill_num));
		assertEquals("50.00", text(detail, R.id.bill_money));
		assertEquals("49.70", text(detail, R.id.settle_money));
		assertEquals("0.30", text(detail, R.id.payment_fee));
		assertEquals("0.00", text(detail, R.id.t0_fee));
		assertEquals(merchant.mposId, text(detail, R.id.terminal_id));
		assertEquals(sale.get("auth_code"), text(detail, R.id.auth_code));
	}

	@Test
	public void summaryFollowsTheDateRangeAndKeepsTheStartBeforeTheEnd() throws Exception
	{
		Merchant merchant = new Merchant(true);
		merchant.sale(10000);
		Activity home = merchant.home();
		Merchant.openTab(home, 2);
		Screens.waitFor(new Touch.Answered(), 10000);
		// 100.00 less a 0.60 commission.
		assertEquals("99.40", text(home, R.id.total_money));

		// An end date of yesterday leaves out today's sale, so the summary falls to zero.
		Touch.pick(Touch.click(home.getWindow().getDecorView(), R.id.date_max_btn), -1);
		Screens.waitFor(new Touch.Answered(), 10000);
		assertEquals("0.00", text(home, R.id.total_money));
		assertEquals("0", text(home, R.id.all_deal));

		String end = text(home, R.id.date_max_btn);
		// A start of today lies after that end, so the start button takes the end's text and the
		// date-order warning shows.
		Touch.pick(Touch.click(home.getWindow().getDecorView(), R.id.date_min_btn), 0);
		assertEquals(end, text(home, R.id.date_min_btn));
		assertEquals("起始日期不可大于终止日期！", Touch.message());

		// Null picks no limit for the end, which shows 不限 and brings today's sale back.
		Touch.pick(Touch.click(home.getWindow().getDecorView(), R.id.date_max_btn), null);
		assertEquals("不限", text(home, R.id.date_max_btn));
		Screens.waitFor(new Touch.Answered(), 10000);
		assertEquals("99.40", text(home, R.id.total_money));
	}

	@Test
	public void settlementsRefreshAndLoadTheNextPageUntilTheLast() throws Exception
	{
		Merchant merchant = new Merchant(true);
		// Sales of 1.00 to 11.00; the first page shows only ten of the eleven.
		for (int i = 1; i <= 11; i++)
		{
			merchant.sale(i * 100);
		}
		ListView list = settlements(merchant, 10);
		// A 50.00 sale made after the list loaded appears only after the pull, at the top.
		merchant.sale(5000);
		Touch.pull((SwipeRefreshLayout) list.getParent());
		Screens.waitFor(new Touch.Answered(), 10000);
		assertEquals("50.00", Touch.text(list, 0, R.id.bill_money));
		// Reaching the end loads the next page: twelve rows, with the oldest sale, 1.00, last.
		Touch.toEnd(list);
		Screens.waitFor(new Touch.Rows(list, 12), 10000);
		assertEquals("1.00", Touch.text(list, 11, R.id.bill_money));
		// A further toEnd past the last page shows the no-more-settlements message instead of
		// loading.
		Touch.toEnd(list);
		assertEquals("没有更多结算明细", Touch.message());
	}

	@Test
	public void settlementsFilterByReaderAndByDate() throws Exception
	{
		Merchant merchant = new Merchant(true);
		merchant.sale(100);
		merchant.newReader();
		merchant.sale(200);
		ListView list = settlements(merchant, 2);
		// The filter buttons sit in the view two levels above the list.
		View view = (View) list.getParent().getParent();

		// Confirming the reader dialog without changing it keeps only the 2.00 sale, the one from
		// the reader bound by newReader; unlimit_btn clears the filter.
		Touch.click(Touch.click(view, R.id.device_taxis).getWindow().getDecorView(), R.id.confirm_btn);
		Screens.waitFor(new Touch.Rows(list, 1), 10000);
		assertEquals("2.00", Touch.text(list, 0, R.id.bill_money));
		Touch.click(Touch.click(view, R.id.device_taxis).getWindow().getDecorView(), R.id.unlimit_btn);
		Screens.waitFor(new Touch.Rows(list, 2), 10000);

		// A start date of tomorrow matches nothing, so the no-data layout shows and the adapter is
		// empty; no lower limit then brings both sales back.
		Touch.click(view, R.id.date_taxis);
		Touch.pick(Touch.click(view, R.id.min_date), 1);
		Touch.click(view, R.id.date_search);
		Screens.waitFor(new Touch.Shown(view.findViewById(R.id.layout_no_data)), 10000);
		assertEquals(0, list.getAdapter().getCount());
		Touch.pick(Touch.click(view, R.id.min_date), null);
		Touch.click(view, R.id.date_search);
		Screens.waitFor(new Touch.Rows(list, 2), 10000);
	}
}
