/*
 * Hosts a full-screen SignatureView drawing pad and writes the finished drawing to a PNG in the
 * app's private files directory. onCreate sizes the window to the display and wires the clear and
 * save buttons to their listener classes. saveSignatureToFile works on the signatureBitmap field,
 * which must be set before it is called. Back asks for confirmation unless the tans_type extra is
 * 2.
 */
package com.lorsaria.app.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lorsaria.app.view.MessageDialog;
import com.lorsaria.common.activity.BaseActivity;
import com.lorsaria.mpos_individual.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ElectronicSignaturesActivity extends BaseActivity {

	SignatureView signatureView;
	WindowManager.LayoutParams windowParams;

	boolean finished = false;
	String savedPath;
	Bitmap signatureBitmap;
	Bundle extras;

	/**
	 * Scales the bitmap to 512 pixels wide with the height kept in proportion, then stores it as a
	 * PNG named after the current time in milliseconds. For example, 1024 by 600 gives a factor of
	 * 0.5, so the result is 512 by 300. The compressed bytes are built in memory before being
	 * written. A null signatureBitmap throws.
	 */
	final String saveSignatureToFile() {
		String savedPath = "";
		ByteArrayOutputStream os = null;
		try {
			savedPath = getFilesDir()
					+ File.separator + System.currentTimeMillis() + ".png";
			os = new ByteArrayOutputStream();
			// scale to a width of 512 keeping the aspect ratio
			double pro = 512.0 / signatureBitmap.getWidth();
			int heightScale = (int) (signatureBitmap.getHeight() * pro);
			Bitmap bm = Bitmap.createScaledBitmap(signatureBitmap, 512,
					heightScale, true);
			bm.compress(Bitmap.CompressFormat.PNG, 100, os);
			byte[] bitmapdata;
			bitmapdata = os.toByteArray();
			if (bitmapdata != null) {
				// write the compressed bitmap at the destination
				// specified by savedPath.
				FileOutputStream fos;

				fos = new FileOutputStream(new File(savedPath));
				fos.write(bitmapdata);
			}
		} catch (IOException localIOException) {
			localIOException.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return savedPath;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.write_pad);
		extras = new Bundle();
		extras = getIntent().getExtras();
		Display display = getWindowManager().getDefaultDisplay();
		windowParams = getWindow().getAttributes();
		// The window takes the display's full height and width.
		windowParams.height = display.getHeight();
		windowParams.width = display.getWidth();

		signatureView = new SignatureView(this, this);
		FrameLayout layout = (FrameLayout) findViewById(R.id.tablet_view);
		layout.addView(signatureView);
		signatureView.requestFocus();
		Button clear = (Button) findViewById(R.id.tablet_clear);
		clear.setOnClickListener(new ClearSignatureClickListener(this));
		Button save = (Button) findViewById(R.id.tablet_ok);
		save.setOnClickListener(new SaveSignatureClickListener(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Read as an int under the key tans_type with a default of 0, so a missing extra takes
			// the confirmation path.
			int type = getIntent().getIntExtra("tans_type", 0);
			if (type != 2) {
				MessageDialog dialog = new MessageDialog(this, R.style.MyDialog, true, getString(R.string.is_cancel_deal));
				dialog.setCallback(new SignConfirmCallback(this));
				dialog.show();
			} else {
				ElectronicSignaturesActivity.this.finish();
			}
		}
		return true;
	}

	

	@Override
	protected void onResume() {
		super.onResume();
	}
}
