/*
 * Opens the content value of a tapped ad banner item as a URI in a view intent; entries come from
 * uriList, which AdListCallback fills in ad order.
 */
package com.lorsaria.app.frag;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.lorsaria.app.view.OnItemClickListener;

class AdItemClickListener implements OnItemClickListener {

	final UsrFrag4 frag;

	AdItemClickListener(UsrFrag4 frag) {
		this.frag = frag;
	}

	@Override
	public void onClick(final int index, View view) {
		// TextUtils.isEmpty is true for both null and "", so an item without content does nothing
		// when tapped.
		if (!TextUtils.isEmpty((CharSequence) frag.uriList.get(index))) {
			Uri uri = Uri.parse((String) frag.uriList.get(index));
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			frag.startActivity(it);
		}
	}

}
