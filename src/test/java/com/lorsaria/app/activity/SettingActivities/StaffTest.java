/*
 * Tests staff management from the settings menu's btn2 page, which holds a pending and a verified
 * list. askToJoin makes a separate account send a B103 join request for the owner's merchant with
 * a photo uploaded by IdPhoto. The owner then approves or rejects each request through the check
 * page. Another test adds a staff member through the add form, faking the camera result with
 * IdPhoto's picture, then opens the photo and cancels the member. The last checks the form's
 * refusals. After each change the test goes back to the list page and waits for the lists' row
 * counts.
 */
package com.lorsaria.app.activity.SettingActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsaria.app.activity.ImageShowActivity;
import com.lorsaria.app.activity.Steps;
import com.lorsaria.mpos_individual.R;
import com.lorsaria.start.Backend;
import com.lorsaria.start.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Staff (set_sales_manage, btn2): the E104 lists, SalesInfoCheck, AddSales, cancelling a staff member. */
@RunWith(RobolectricTestRunner.class)
public class StaffTest
{
	private static String text(View view, int id)
	{
		// Reads text under any view, so it serves rows and a page's decor view alike.
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** A new account asks to join the merchant with an ID photo (B103), as a staff member does. */
	private static void askToJoin(String merchantId, String name) throws Exception
	{
		Map account = Backend.register(Backend.newPhone(), Steps.PASSWORD);
		Map<String, String> params = new HashMap<String, String>();
		params.put("req_code", "B103");
		params.put("user_id", account.get("user_id").toString());
		params.put("s_token", account.get("s_token").toString());
		params.put("merchant_id", merchantId);
		params.put("staff_name", name);
		params.put("idcard_no", "110105199202023456");
		// The photo is uploaded first, so the request carries the path the upload returned.
		params.put("idcard_no_path", IdPhoto.upload(account.get("user_id").toString()));
		Backend.succeed(params);
	}

	/** Opens the picture in ImageShowActivity and checks that it shows it. */
	private static void showsPicture(Activity from)
	{
		Activity picture = Steps.next(from);
		// Fails unless the started screen is ImageShowActivity, then waits up to 10000 ms for its
		// zoom view to hold a picture.
		assertTrue(picture instanceof ImageShowActivity);
		Screens.waitFor(new Steps.Pictured((ImageView) picture.findViewById(R.id.zoom_image)), 10000);
	}

	@Test
	public void ownerApprovesOneAndRejectsAnotherWhoAskedToJoin() throws Exception
	{
		String owner = Backend.newPhone();
		Backend.merchant(owner, Steps.PASSWORD, Backend.newSerial(), true);
		// The merchant id comes from a direct backend login of the owner.
		String merchantId = Backend.login(owner, Steps.PASSWORD).get("merchant_id").toString();
		askToJoin(merchantId, "赵六");
		askToJoin(merchantId, "钱七");
		Activity staff = Steps.open(Steps.settings(Steps.home(owner)), R.id.btn2);
		ListView pending = (ListView) staff.findViewById(R.id.unverified_list);
		ListView verified = (ListView) staff.findViewById(R.id.verified_list);
		// Waits for both requests; either may be row 0, so the approved name is read from the
		// check page, not assumed.
		Screens.waitFor(new Steps.Rows(pending, 2), 10000);
		assertEquals("待验证", text(Steps.row(pending, 0), R.id.sales_status));

		Steps.tap(pending, 0);
		Activity check = Steps.next(staff);
		String approved = text(check.getWindow().getDecorView(), R.id.sale_name);
		// The photo is loaded before it is tapped to open the full-size view.
		Screens.waitFor(new Steps.Pictured((ImageView) check.findViewById(R.id.sales_image)), 10000);
		check.findViewById(R.id.sales_image).performClick();
		showsPicture(check);
		check.findViewById(R.id.agree_btn).performClick();
		Screens.waitFor(new Steps.Said("审核通过"), 10000);
		Steps.back(staff, check);
		Screens.waitFor(new Steps.Rows(verified, 1), 10000);
		// One request is still pending, and the approved one has moved to the verified list.
		assertEquals(1, pending.getAdapter().getCount());
		assertEquals(approved, text(Steps.row(verified, 0), R.id.sales_name));

		Steps.tap(pending, 0);
		Activity reject = Steps.next(staff);
		reject.findViewById(R.id.refuse_btn).performClick();
		// Rejecting asks for confirmation before anything is sent.
		Steps.press(R.id.confirm_btn);
		Screens.waitFor(new Steps.Said("已取消该员工"), 10000);
		Steps.back(staff, reject);
		Screens.waitFor(new Steps.Rows(pending, 0), 10000);
		// The rejection empties the pending list and leaves the verified list unchanged.
		assertEquals(1, verified.getAdapter().getCount());
		assertEquals(approved, text(Steps.row(verified, 0), R.id.sales_name));
	}

	@Test
	public void ownerAddsAStaffMemberWithAnIdPhotoAndCancelsThem() throws Exception
	{
		String owner = Backend.newPhone();
		Backend.merchant(owner, Steps.PASSWORD, Backend.newSerial(), true);
		Activity staff = Steps.open(Steps.settings(Steps.home(owner)), R.id.btn2);
		ListView verified = (ListView) staff.findViewById(R.id.verified_list);
		// The merchant starts with no verified staff.
		Screens.waitFor(new Steps.Rows(verified, 0), 10000);

		Activity add = Steps.open(staff, R.id.right);
		View form = Steps.row((ListView) add.findViewById(R.id.add_sales_info_list), 0);
		String phone = Backend.newPhone();
		TextView name = (TextView) form.findViewById(R.id.sales_name);
		TextView mobile = (TextView) form.findViewById(R.id.sales_phone);
		name.requestFocus();
		name.setText("孙八");
		mobile.requestFocus();
		mobile.setText(phone);
		name.requestFocus();
		form.findViewById(R.id.up_btn).performClick();
		// Picks the first item of the photo-source dialog; the activity started for a result gets
		// OK with the picture in the "data" extra.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", IdPhoto.picture()));
		add.findViewById(R.id.btn_finish).performClick();
		Screens.waitFor(new Steps.Alert("已成功添加员工!"), 10000);
		// The success alert is closed by its positive button before going back to the list.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Steps.back(staff, add);
		Screens.waitFor(new Steps.Rows(verified, 1), 10000);
		assertEquals("孙八", text(Steps.row(verified, 0), R.id.sales_name));
		assertEquals(phone, text(Steps.row(verified, 0), R.id.sales_phone));

		Steps.tap(verified, 0);
		// Tapping a verified row opens its photo.
		showsPicture(staff);
		Steps.longPress(verified, 0);
		// A long press and confirm cancel the member; the list empties and a success toast is
		// shown.
		Steps.press(R.id.confirm_btn);
		Screens.waitFor(new Steps.Rows(verified, 0), 10000);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addingStaffRefusesANameNotInChineseAMissingPhoneAndAMissingPhoto() throws Exception
	{
		String owner = Backend.newPhone();
		Backend.merchant(owner, Steps.PASSWORD, Backend.newSerial(), true);
		Activity add = Steps.open(Steps.open(Steps.settings(Steps.home(owner)), R.id.btn2), R.id.right);
		View form = Steps.row((ListView) add.findViewById(R.id.add_sales_info_list), 0);
		TextView name = (TextView) form.findViewById(R.id.sales_name);
		TextView mobile = (TextView) form.findViewById(R.id.sales_phone);
		name.requestFocus();
		// A Latin-letter name gets the same refusal as an empty name; with no phone and then no
		// photo, each refusal is checked at once in that order.
		name.setText("Tom");
		mobile.requestFocus();
		add.findViewById(R.id.btn_finish).performClick();
		assertEquals("姓名信息不能为空", ShadowToast.getTextOfLatestToast());
		name.requestFocus();
		name.setText("孙八");
		mobile.requestFocus();
		add.findViewById(R.id.btn_finish).performClick();
		assertEquals("手机号信息不能为空", ShadowToast.getTextOfLatestToast());
		mobile.setText(Backend.newPhone());
		name.requestFocus();
		add.findViewById(R.id.btn_finish).performClick();
		assertEquals("身份证图片不能为空", ShadowToast.getTextOfLatestToast());
		// None of the refused attempts started another screen.
		assertNull(shadowOf(add).getNextStartedActivity());
	}
}
