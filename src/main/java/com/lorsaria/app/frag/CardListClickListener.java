/*
 * Tap handler on UsrFrag4 that opens CardListActivity with no extras, using the fragment's host
 * activity as the intent context.
 */
package com.lorsaria.app.frag;

import android.content.Intent;
import android.view.View;

import com.lorsaria.app.activity.CardActivity.CardListActivity;

class CardListClickListener implements View.OnClickListener {

	final UsrFrag4 frag;

	CardListClickListener(UsrFrag4 frag) {
		this.frag = frag;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(frag.getActivity(), CardListActivity.class);
		frag.startActivity(intent);
	}
}
