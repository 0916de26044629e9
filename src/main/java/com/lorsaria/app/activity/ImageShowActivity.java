/*
 * Previews the image at the path extra in a zoomable view. initViews starts ImageLoadRunnable on a
 * new thread. uiHandler, imageView, imagePath and bitmap are the fields shared between that thread
 * and the activity.
 */
package com.lorsaria.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.TextView;

import com.lorsaria.app.view.ZoomImageView;
import com.lorsaria.common.activity.BaseActivity;
import com.lorsaria.mpos_individual.R;

public class ImageShowActivity extends BaseActivity{
	
	private Intent intent;
	ZoomImageView imageView;
	String imagePath;
	Bitmap bitmap = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_image_show);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		intent = getIntent();
		imagePath = intent.getStringExtra("path");
		initViews();
	}
	private void initViews() {
		TextView view = (TextView)findViewById(R.id.title);
		view.setText("图片预览");
		Button backup = (Button)findViewById(R.id.backup);
		backup.setOnClickListener(new ImageCloseClickListener(this));
		imageView = (ZoomImageView)findViewById(R.id.zoom_image);
		// onCreate sets imagePath before calling initViews, so the path is already set when the
		// thread starts.
		new Thread(new ImageLoadRunnable(this)).start();
	}
	Handler uiHandler = new ImageLoadHandler(this);
}
