/*
 * Holds the four views of one notification row plus the adapter that made it. The constructor sets
 * only adapter, so the view fields start null until assigned.
 */
package com.lorsaria.app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the views of one notification row so that reused rows skip the view lookups.
 */
class NotificationViewHolder {
	TextView titleView;
	TextView contentView;
	TextView timeView;
	ImageView iconNew;

	NotificationViewHolder(NotificationAdapter a) {
		adapter = a;
	}

	final NotificationAdapter adapter;
}
