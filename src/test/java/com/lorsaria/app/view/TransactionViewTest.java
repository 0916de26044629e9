/*
 * Covers the transactions tab: rows listed newest first with masked card, amount, status, date and
 * time, pull to refresh, paging by ten, and filters by reader, date and staff. Sales go in through
 * the backend before the UI login, and transactions waits for an exact row count before a test
 * reads the list. The staff test builds a second account that asks to join, is approved and sells
 * on the merchant's reader, all through backend requests.
 */
package com.lorsaria.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.lorsaria.app.activity.Steps;
import com.lorsaria.app.frag.Merchant;
import com.lorsaria.app.frag.Touch;
import com.lorsaria.mpos_individual.R;
import com.lorsaria.start.Backend;
import com.lorsaria.start.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TransactionViewTest
{
	private static ListView transactions(Merchant merchant, int rows)
	{
		// Tab 1 is transactions; the wait returns once the list holds exactly that many rows.
		Activity home = merchant.home();
		Merchant.openTab(home, 1);
		ListView list = (ListView) home.findViewById(R.id.trans_list);
		Screens.waitFor(new Touch.Rows(list, rows), 10000);
		return list;
	}

	@Test
	public void transactionsTabListsTheSalesNewestFirstAndRefreshesOnPull() throws Exception
	{
		Merchant merchant = new Merchant(true);
		merchant.sale(1000);
		// The reply's trans_date is in year, month and day digits, which the row shows with
		// dashes.
		String date = merchant.sale(2550).get("trans_date").toString();
		ListView list = transactions(merchant, 2);
		// Row 0 is the 25.50 sale made last; the card shows only its first six and last four
		// digits.
		assertEquals("622202*****0123", Touch.text(list, 0, R.id.trans_id));
		assertEquals("25.50", Touch.text(list, 0, R.id.trans_m));
		assertEquals("待上传", Touch.text(list, 0, R.id.trans_status));
		// YYYYMMDD becomes YYYY-MM-DD.
		assertEquals(date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6), Touch.text(list, 0, R.id.trans_date));
		assertTrue(Touch.text(list, 0, R.id.trans_time).matches("\\d\\d:\\d\\d:\\d\\d"));
		assertEquals("10.00", Touch.text(list, 1, R.id.trans_m));

		merchant.sale(300);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
		// The 3.00 sale made after loading shows only after the pull, on top, and the spinner is
		// off again once the reply is in.
		Touch.pull(swipe);
		Screens.waitFor(new Touch.Rows(list, 3), 10000);
		assertEquals("3.00", Touch.text(list, 0, R.id.trans_m));
		assertTrue(!swipe.isRefreshing());
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageThenSaysThereIsNoMore() throws Exception
	{
		Merchant merchant = new Merchant(true);
		// Eleven sales of 1.00 to 11.00: ten on the first page, and the oldest, 1.00, on the
		// second page as row 10.
		for (int i = 1; i <= 11; i++)
		{
			merchant.sale(i * 100);
		}
		ListView list = transactions(merchant, 10);
		Touch.toEnd(list);
		Screens.waitFor(new Touch.Rows(list, 11), 10000);
		assertEquals("1.00", Touch.text(list, 10, R.id.trans_m));
		// Past the last page the list asks for nothing more and shows the no-more-transactions
		// message.
		Touch.toEnd(list);
		assertEquals("没有更多交易明细", Touch.message());
	}

	@Test
	public void filtersByReaderAndByDate() throws Exception
	{
		Merchant merchant = new Merchant(true);
		merchant.sale(100);
		merchant.newReader();
		merchant.sale(200);
		ListView list = transactions(merchant, 2);
		View view = (View) list.getParent().getParent();

		// Confirming the reader dialog as it opens keeps only the 2.00 sale from the new reader;
		// unlimit_btn shows both again.
		Touch.click(Touch.click(view, R.id.device_taxis).getWindow().getDecorView(), R.id.confirm_btn);
		Screens.waitFor(new Touch.Rows(list, 1), 10000);
		assertEquals("2.00", Touch.text(list, 0, R.id.trans_m));
		Touch.click(Touch.click(view, R.id.device_taxis).getWindow().getDecorView(), R.id.unlimit_btn);
		Screens.waitFor(new Touch.Rows(list, 2), 10000);

		// Tomorrow as the start date matches no sale; no lower limit brings both back.
		Touch.click(view, R.id.date_taxis);
		Touch.pick(Touch.click(view, R.id.min_date), 1);
		Touch.click(view, R.id.date_search);
		Screens.waitFor(new Touch.Shown(view.findViewById(R.id.layout_no_data)), 10000);
		assertEquals(0, list.getAdapter().getCount());
		Touch.pick(Touch.click(view, R.id.min_date), null);
		Touch.click(view, R.id.date_search);
		Screens.waitFor(new Touch.Rows(list, 2), 10000);
	}

	@Test
	public void filtersByStaffOnceTheOwnerHasOpenedStaffManagement() throws Exception
	{
		Merchant merchant = new Merchant(true);
		merchant.sale(100);
		// Backend.login gives the owner's ids and token for the approval requests below.
		Map owner = Backend.login(merchant.phone, Steps.PASSWORD);
		Map staff = Backend.register(Backend.newPhone(), Steps.PASSWORD);
		Map<String, String> params = new HashMap<String, String>();
		params.put("req_code", "B103");
		params.put("user_id", staff.get("user_id").toString());
		params.put("s_token", staff.get("s_token").toString());
		params.put("merchant_id", owner.get("merchant_id").toString());
		params.put("staff_name", "赵六");
		params.put("idcard_no", "110105199202023456");
		// B103: the staff account asks to join the merchant.
		Backend.succeed(params);
		Map<String, String> approve = new HashMap<String, String>();
		approve.put("req_code", "E104");
		approve.put("user_id", owner.get("user_id").toString());
		approve.put("s_token", owner.get("s_token").toString());
		approve.put("merchant_id", owner.get("merchant_id").toString());
		// E104 lists the asks and E102 approves the first one; the same map keeps the owner's
		// fields for both requests.
		List asked = (List) Backend.succeed(approve).get("data_list");
		approve.put("req_code", "E102");
		approve.put("staff_id", ((Map) asked.get(0)).get("staff_id").toString());
		Backend.succeed(approve);
		// The staff member sells 2.00 on the merchant's reader with the staff's own user_id and
		// token, which the map still holds from the ask.
		params.put("req_code", "H103");
		params.put("mpos_id", merchant.mposId);
		params.put("trans_type", "1");
		params.put("trans_amount", "200");
		params.put("order_amount", "200");
		params.put("card_no", Merchant.CARD);
		params.put("mcc", "51");
		Backend.succeed(params);

		Activity home = merchant.home();
		// The owner opens staff management from settings and waits for the one approved staff
		// member to show before using the transactions tab.
		ListView verified = (ListView) Steps.open(Steps.settings(home), R.id.btn2).findViewById(R.id.verified_list);
		Screens.waitFor(new Touch.Rows(verified, 1), 10000);
		Merchant.openTab(home, 1);
		ListView list = (ListView) home.findViewById(R.id.trans_list);
		Screens.waitFor(new Touch.Rows(list, 2), 10000);
		View view = (View) list.getParent().getParent();
		// Confirming the staff dialog as it opens keeps the staff's 2.00 sale; unlimit_btn brings
		// back the owner's 1.00 sale as the second row.
		Touch.click(Touch.click(view, R.id.sales_taxis).getWindow().getDecorView(), R.id.confirm_btn);
		Screens.waitFor(new Touch.Rows(list, 1), 10000);
		assertEquals("2.00", Touch.text(list, 0, R.id.trans_m));
		Touch.click(Touch.click(view, R.id.sales_taxis).getWindow().getDecorView(), R.id.unlimit_btn);
		Screens.waitFor(new Touch.Rows(list, 2), 10000);
		assertEquals("1.00", Touch.text(list, 1, R.id.trans_m));
	}
}
