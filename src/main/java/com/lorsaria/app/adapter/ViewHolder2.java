package com.lorsaria.app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the views of one notification row so that reused rows skip the view lookups.
 */
class ViewHolder2 {
	TextView titleView;
	TextView contentView;
	TextView timeView;
	ImageView iconNew;

	ViewHolder2(NotificationAdapter a) {
		adapter = a;
	}

	final NotificationAdapter adapter;
}
