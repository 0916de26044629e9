/*
 * Runs a staff join request under Robolectric. A newly registered user fills AddBusiness with an
 * owner's phone, their own name, an ID number and a camera photo. The owner then sees the request
 * in the sales-management list. The owner merchant is created first so the phone lookup can find
 * it, and the staff user is logged in through Onboard.signChoice before AddBusiness starts. The
 * owner logs in only after the request has been sent. The two conditions let Screens.waitFor await
 * the lookup toast and the filled store name.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsaria.app.activity.LoginActivity;
import com.lorsaria.app.activity.SettingActivities.Settings;
import com.lorsaria.app.demoActivity.DemoUserActivity;
import com.lorsaria.mpos_individual.R;
import com.lorsaria.start.Backend;
import com.lorsaria.start.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AddBusinessTest
{
	/** Holds once the latest toast shows the text. */
	private static class Toasted implements Screens.Condition
	{
		private final String text;

		Toasted(String text)
		{
			this.text = text;
		}

		public boolean holds()
		{
			return text.equals(ShadowToast.getTextOfLatestToast());
		}
	}

	/** Holds once the store name shows the merchant's name. */
	private static class StoreNamed implements Screens.Condition
	{
		private final Activity add;
		private final String name;

		StoreNamed(Activity add, String name)
		{
			this.add = add;
			this.name = name;
		}

		public boolean holds()
		{
			return name.equals(((TextView) add.findViewById(R.id.store_name)).getText().toString());
		}
	}

	/** Types the owner's phone and leaves the field, which looks the merchant up. */
	private static void ownerPhone(Activity add, String phone)
	{
		// Focus is placed on the phone field first, so that moving it to sa_name afterwards is a
		// real focus loss for boss_phone; setting the text alone changes no focus.
		add.findViewById(R.id.boss_phone).requestFocus();
		((EditText) add.findViewById(R.id.boss_phone)).setText(phone);
		add.findViewById(R.id.sa_name).requestFocus();
	}

	@Test
	public void staffMemberAsksToJoinAndTheOwnerSeesTheRequest() throws Exception
	{
		String owner = Backend.newPhone();
		Backend.merchant(owner, "pass1234", Backend.newSerial(), true);
		Onboard.signChoice(Backend.newPhone());
		Activity add = Screens.start(new Intent(RuntimeEnvironment.getApplication(), AddBusiness.class));

		String stranger = Backend.newPhone();
		// A phone with no merchant behind it must give the merchant-does-not-exist toast before
		// the real owner's phone is tried.
		ownerPhone(add, stranger);
		Screens.waitFor(new Toasted("该手机号的商户不存在"), 10000);
		ownerPhone(add, owner);
		// The store name fills in from the lookup after the call returns, hence the wait rather
		// than an immediate read.
		Screens.waitFor(new StoreNamed(add, "张三"), 10000);
		((EditText) add.findViewById(R.id.sa_name)).setText("李四");
		((EditText) add.findViewById(R.id.id_num)).setText("11010519491231002X");
		// Submitting before a photo is chosen is refused with the choose-picture toast.
		add.findViewById(R.id.btn_submit).performClick();
		assertEquals("请您按要求选择图片上传", ShadowToast.getTextOfLatestToast());

		add.findViewById(R.id.upload_btn).performClick();
		// Item 0 of the upload dialog starts the camera for a result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Robolectric records a start for result in both the plain queue and the for-result queue.
		// Taking it off the plain queue here leaves the login screen, started after the dialog
		// below, at the head for Onboard.next.
		shadowOf(add).getNextStartedActivity();
		ShadowActivity.IntentForResult camera = shadowOf(add).getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
		// The result carries a 64 by 48 bitmap under the data extra, the way a camera returns a
		// thumbnail when no output file is given.
		shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
		add.findViewById(R.id.btn_submit).performClick();
		Screens.waitFor(new Onboard.DialogSays("请耐心等待商户法人验证!"), 20000);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Onboard.next(add, LoginActivity.class);
		add.findViewById(R.id.backup).performClick();
		assertTrue(add.isFinishing());

		// The owner logs in afterwards, and Settings is started on the sales-management layout
		// through the layout extra. Its unverified list must then show the new staff name in the
		// staff_name entry of row 0.
		Onboard.next(Screens.logIn(owner, "pass1234"), DemoUserActivity.class);
		Activity staff = Screens.start(new Intent(RuntimeEnvironment.getApplication(), Settings.class)
				.putExtra("layout", R.layout.set_sales_manage));
		ListView pending = (ListView) staff.findViewById(R.id.unverified_list);
		Screens.waitFor(new Onboard.Listed(pending), 10000);
		assertEquals("李四", ((Map) pending.getAdapter().getItem(0)).get("staff_name"));
	}
}
