/*
 * Fills in a title bar that must already exist in the activity's current layout, under the ids
 * leftImageView, centerTextView and rightButton. showTitleBar sets the center text and reveals
 * each side control only when a matching action is given. It then wires that control to
 * LeftClickListener or RightClickListener, which call the action back.
 */
package com.lorsaria.common.titlebar;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsaria.common.callback.ClickListener;
import com.lorsaria.common.callback.VoidCallback;
import com.lorsaria.mpos_individual.R;

public class TitleBarHelper {

	Activity activity;

	public TitleBarHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 显示TitleBar
	 */
	public void showTitleBar(String title, VoidCallback leftAction, ClickListener rightAction) {
		ImageView leftImageView = (ImageView) activity.findViewById(R.id.leftImageView);
		TextView centerTextView = (TextView) activity.findViewById(R.id.centerTextView);
		Button rightButton = (Button) activity.findViewById(R.id.rightButton);

		// A null or empty title leaves whatever text the layout already shows.
		if (title != null && !"".equals(title)) {
			centerTextView.setText(title);
		}

		// A null action leaves that control's visibility and listener untouched rather than hiding
		// it. Calling the method again with a new action replaces the earlier listener.
		if (leftAction != null) {
			leftImageView.setVisibility(View.VISIBLE);
			leftImageView.setOnClickListener(new LeftClickListener(this, leftAction));
		}

		if (rightAction != null) {
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setOnClickListener(new RightClickListener(this, rightAction));
		}
	}
}
