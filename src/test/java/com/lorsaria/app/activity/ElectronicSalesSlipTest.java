/*
 * Follows a card sale from the calculator through PIN entry to the signature pad and the
 * electronic slip, with native graphics so the saved signature can be decoded. awaitingSignature()
 * asks the backend (A107) how many sales wait for a signature; checking it before and after shows
 * that the upload clears it. The pad must refuse to go on after being cleared, and the signature
 * file must be a PNG with a white background. The slip must show the order number and the amount
 * before its upload sends the merchant home.
 */
package com.lorsaria.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dspread.xpos.QPOSService;
import com.lorsaria.app.Singleton.UserSingleton;
import com.lorsaria.app.demoActivity.DemoUserActivity;
import com.lorsaria.mpos_individual.R;
import com.lorsaria.start.Backend;
import com.lorsaria.start.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ElectronicSalesSlipTest
{
	/**
	 * Each test starts from the reader's default test card, so the swipe behaves the same every
	 * run.
	 */
	@Before
	public void defaultCard()
	{
		QPOSService.useDefaultTestCard();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theSignedSlipIsUploadedAndTheSaleNoLongerAwaitsItsSignature() throws Exception
	{
		// For this key input the slip later shows ¥200.00.
		Activity swiping = CaculatorActivityTest.swipe("1", R.id.button2, R.id.button00);
		CaculatorActivityTest.typePin().findViewById(R.id.pay_sure).performClick();
		// The intent toward the signature screen carries order_no, which the slip must show later;
		// the count of "1" shows this sale now waits for its signature.
		Intent signing = Screens.next(swiping);
		String orderNo = signing.getStringExtra("order_no");
		assertEquals("1", awaitingSignature());

		Activity pad = Screens.start(signing);
		View tablet = ((ViewGroup) pad.findViewById(R.id.tablet_view)).getChildAt(0);
		sign(tablet);
		// Pressing OK after clearing must give the toast asking for the signature to be finished,
		// which proves the clear really empties the pad.
		pad.findViewById(R.id.tablet_clear).performClick();
		pad.findViewById(R.id.tablet_ok).performClick();
		ReaderMerchant.toast("请完成签名");
		sign(tablet);
		pad.findViewById(R.id.tablet_ok).performClick();
		Activity slip = ReaderMerchant.follow(pad, ElectronicSalesSlip.class);
		ReaderMerchant.assertFinished(pad);
		File signature = new File(slip.getIntent().getStringExtra("signPath"));
		assertPng(signature);
		// Pixel (0,0) lies away from the stroke, which starts at (10,10), so it shows the
		// background; that background must be opaque white, not transparent.
		assertEquals(Color.WHITE, BitmapFactory.decodeFile(signature.getPath()).getPixel(0, 0));

		// The order number fills in after the screen starts, so the test waits up to 10 seconds
		// before reading it.
		Screens.waitFor(new OrderShown(slip), 10000);
		assertEquals(orderNo, ReaderMerchant.text(slip, R.id.trans_order_id_value));
		assertEquals("¥200.00", ReaderMerchant.text(slip, R.id.trans_amount));
		slip.findViewById(R.id.confirm_upload).performClick();
		ReaderMerchant.confirm("交易成功");
		assertEquals(DemoUserActivity.class.getName(), Screens.next(slip).getComponent().getClassName());
		ReaderMerchant.assertFinished(slip);
		// After the upload, the backend no longer counts this sale as waiting, so the count drops
		// from "1" to "0".
		assertEquals("0", awaitingSignature());
	}

	/** A stroke across the signature pad. */
	private static void sign(View tablet)
	{
		// Three events 10 ms apart in event time trace a stroke from (10,10) through (60,40) to
		// (120,30).
		long t = SystemClock.uptimeMillis();
		tablet.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		tablet.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
		tablet.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 120, 30, 0));
	}

	private static void assertPng(File file) throws Exception
	{
		byte[] head = new byte[8];
		FileInputStream in = new FileInputStream(file);
		try
		{
			// One read call must fill all 8 bytes, so a file shorter than 8 bytes fails here.
			assertEquals(8, in.read(head));
		}
		finally
		{
			in.close();
		}
		assertTrue(file.getName().endsWith(".png"));
		// Bytes 1 to 3 of the PNG signature are the ASCII letters PNG; byte 0 is not ASCII and is
		// skipped.
		assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));
	}

	/** The merchant's sales awaiting their signature (A107's tradeflag). */
	private static String awaitingSignature()
	{
		// Takes the token and user id from UserSingleton, so it only works after the merchant has
		// logged in; a missing tradeflag would throw on toString.
		UserSingleton user = UserSingleton.INSTANCE;
		Map<String, String> params = new HashMap<String, String>();
		params.put("req_code", "A107");
		params.put("s_token", user.getS_token());
		params.put("user_id", user.getUserID());
		return Backend.succeed(params).get("tradeflag").toString();
	}

	/** Holds once the slip shows its order number. */
	private static class OrderShown implements Screens.Condition
	{
		private final Activity slip;

		OrderShown(Activity slip)
		{
			this.slip = slip;
		}

		public boolean holds()
		{
			// The order field is empty until the slip has loaded the order, so any text at all
			// counts as loaded.
			return ReaderMerchant.text(slip, R.id.trans_order_id_value).length() > 0;
		}
	}
}
