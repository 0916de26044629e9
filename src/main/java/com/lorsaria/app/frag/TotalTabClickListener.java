/*
 * Switches UsrFrag3's centre area to the totals panel when its tab is clicked: it inflates a fresh
 * panel, records it in the fragment and replaces the centre layout's content.
 */
package com.lorsaria.app.frag;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorsaria.mpos_individual.R;

class TotalTabClickListener implements View.OnClickListener {
    final UsrFrag3 fragment;
    final LayoutInflater inflater;
    final RelativeLayout relativeLayoutCenter;

    TotalTabClickListener(UsrFrag3 frag, LayoutInflater layoutInflater, RelativeLayout centerLayout) {
        fragment = frag;
        inflater = layoutInflater;
        relativeLayoutCenter = centerLayout;
    }

    @Override
    public void onClick(View v) {
        // motion_rel must be set before checkTotalMode, which reads its id to set totalMode.
        fragment.motion_rel = (RelativeLayout) inflater.inflate(
                R.layout.view_deal_manage_test, null).findViewById(
                R.id.motion_manage_rel);
        fragment.checkTotalMode();
        relativeLayoutCenter.removeAllViews();
        relativeLayoutCenter.addView(fragment.motion_rel);

    }
}
