/*
 * Drives the ID-photo step of a new merchant's application, with native graphics so real PNG files
 * can be written and decoded. uploadPhoto() fills and sends an application to reach the
 * UploadPhoto screen. pick() then answers one photo slot's chooser through either the camera
 * branch, which writes a PNG at the output Uri the screen asked for, or the gallery branch, which
 * hands back a file Uri. The tests check that an incomplete or vanished set of photos blocks the
 * upload with a toast and sends nothing. They also check that a full set leads to the login form
 * and, once the backend approves the review, to the home screen, and that a rejected application
 * is told so at login.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.lorsaria.app.activity.LoginActivity;
import com.lorsaria.app.demoActivity.DemoUserActivity;
import com.lorsaria.mpos_individual.R;
import com.lorsaria.start.Backend;
import com.lorsaria.start.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadPhotoTest
{
	/**
	 * Writes a real 64x48 PNG into the given file and returns that file, so the screen later reads
	 * an image that actually decodes rather than an empty path.
	 */
	private static File png(File file) throws Exception
	{
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** A new user's filled application sent: the UploadPhoto screen. */
	private static UploadPhoto uploadPhoto(String phone) throws Exception
	{
		// The cast on the returned screen fails the test if the activity started after btn_next is
		// not UploadPhoto.
		Activity apply = Onboard.selfApply(phone, Backend.newSerial());
		Onboard.fillApplication(apply);
		apply.findViewById(R.id.btn_next).performClick();
		return (UploadPhoto) Screens.start(Onboard.next(apply, UploadPhoto.class));
	}

	/**
	 * Picks the slot's photo: the camera writes it where the app asked (in a folder that is there),
	 * the gallery hands back a file whose name holds spaces.
	 */
	private static void pick(UploadPhoto upload, int slot, boolean camera) throws Exception
	{
		// The slot id names a container view, and its own upload_select_btn opens the chooser
		// dialog; item 0 is taken as the camera and item 1 as the gallery.
		upload.findViewById(slot).findViewById(R.id.upload_select_btn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(camera ? 0 : 1);
		// Takes the chooser's launch off the plain started-activity queue, so later
		// getNextStartedActivity calls see only the screens that follow; the for-result queue
		// still holds the request that is answered below.
		shadowOf(upload).getNextStartedActivity();
		ShadowActivity.IntentForResult request = shadowOf(upload).getNextStartedActivityForResult();
		if (camera)
		{
			// The image must exist at the EXTRA_OUTPUT path before the result arrives, since the
			// camera result carries no data and the screen has only that file to read.
			png(new File(((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
			shadowOf(upload).receiveResult(request.intent, Activity.RESULT_OK, null);
		}
		else
		{
			// The slot id is part of the file name, so each slot gets its own file; the name also
			// holds spaces, which the screen must cope with when it reads the file Uri.
			File photo = png(new File(Environment.getExternalStorageDirectory(), "ID photo " + slot + ".png"));
			shadowOf(upload).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		}
	}

	private static void confirm(String message)
	{
		// Waits up to 20 seconds for a dialog showing the message, then presses its confirm
		// button.
		Screens.waitFor(new Onboard.DialogSays(message), 20000);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
	}

	@Test
	public void idPhotosAreUploadedAndTheApprovedMerchantLogsInToTheHomeScreen() throws Exception
	{
		String phone = Backend.newPhone();
		UploadPhoto upload = uploadPhoto(phone);
		pick(upload, R.id.id_front, true);
		pick(upload, R.id.id_back, false);
		// With only the front and back photos chosen, the upload is refused with the toast asking
		// for the required pictures; the hand-held photo completes the set.
		upload.findViewById(R.id.confirm_upload).performClick();
		assertEquals("请您按要求选择图片上传", ShadowToast.getTextOfLatestToast());
		pick(upload, R.id.id_hand, false);
		upload.findViewById(R.id.confirm_upload).performClick();
		confirm("注册成功，请耐心等待审核");
		Onboard.next(upload, LoginActivity.class);

		// Logging in before the review shows the under-review status; after Backend.review
		// approves, a second login reaches DemoUserActivity.
		Activity login = Screens.logIn(phone, "pass1234");
		Screens.waitFor(new Onboard.DialogSays(login.getString(R.string.tips_status12)), 10000);
		Backend.review(phone, true);
		Onboard.next(Screens.logIn(phone, "pass1234"), DemoUserActivity.class);
	}

	@Test
	public void photosLostBeforeTheUploadAreAskedForAgainAndNothingIsSent() throws Exception
	{
		String phone = Backend.newPhone();
		UploadPhoto upload = uploadPhoto(phone);
		pick(upload, R.id.id_front, false);
		pick(upload, R.id.id_back, false);
		pick(upload, R.id.id_hand, false);
		// Deletes the files the screen kept for each slot, so the screen holds names whose files
		// no longer exist.
		for (String name : upload.fileNames)
		{
			assertTrue(new File(upload.photoDir, name).delete());
		}
		// The dialog count taken before the click must be unchanged afterwards, which shows that
		// no progress or result dialog opened and so nothing was sent.
		int dialogs = ShadowDialog.getShownDialogs().size();
		upload.findViewById(R.id.confirm_upload).performClick();
		assertEquals("请您按要求选择图片上传", ShadowToast.getTextOfLatestToast());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		upload.findViewById(R.id.backup).performClick();
		assertTrue(upload.isFinishing());
	}

	@Test
	public void rejectedApplicationIsToldAtLogin() throws Exception
	{
		String phone = Backend.newPhone();
		// The rejected merchant is created directly in the backend, so login alone must show the
		// tips_status13 status.
		Backend.merchant(phone, "pass1234", Backend.newSerial(), false);
		Activity login = Screens.logIn(phone, "pass1234");
		Screens.waitFor(new Onboard.DialogSays(login.getString(R.string.tips_status13)), 10000);
	}
}
