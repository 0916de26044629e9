/*
 * Walks the choice screen reached from a fresh phone number. Self apply queues the SelfBind
 * screen, while buying a reader opens BuyApply. BuyApply shows a bundled picture in a WebView,
 * starts a phone call once its dialog is confirmed, and closes on its back button.
 */
package com.lorsaria.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.lorsaria.app.activity.ChoiceActivity.BuyApply;
import com.lorsaria.app.activity.ChoiceActivity.Onboard;
import com.lorsaria.app.activity.ChoiceActivity.SelfBind;
import com.lorsaria.mpos_individual.R;
import com.lorsaria.start.Backend;
import com.lorsaria.start.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignChoiceActivityTest
{
	@Test
	public void registeredUserChoosesSelfApplyOrBuysAReaderByPhone() throws Exception
	{
		Activity choice = Onboard.signChoice(Backend.newPhone());
		choice.findViewById(R.id.self_apply).performClick();
		// Only the intent is taken and SelfBind is never started, so the choice screen stays in
		// front for the next click.
		Onboard.next(choice, SelfBind.class);
		choice.findViewById(R.id.apply_buy).performClick();
		Activity buy = Screens.start(Onboard.next(choice, BuyApply.class));
		assertEquals("file:///android_asset/apply_buy.png", shadowOf((WebView) buy.findViewById(R.id.wv)).getLastLoadedUrl());
		buy.findViewById(R.id.call_btn).performClick();
		// The call button opens a dialog; its confirm button is what starts the call intent read
		// below.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		Intent call = shadowOf(buy).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4001234567", call.getDataString());
		buy.findViewById(R.id.backup).performClick();
		assertTrue(buy.isFinishing());
	}
}
