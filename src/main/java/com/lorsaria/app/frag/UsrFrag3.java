/*
 * Transaction-management screen with two tabs, totals and details, each swapping its own panel
 * into the activity's motion_rl container. totalMode remembers which panel was last shown.
 * onActivityCreated rebuilds that panel and wires the tab listeners, and TotalTabClickListener
 * later replaces motion_rel and calls checkTotalMode to update the flag.
 */
package com.lorsaria.app.frag;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.lorsaria.mpos_individual.R;

public class UsrFrag3 extends Fragment {
	RelativeLayout motion_rel;

	private RadioButton rb_total;
	private RadioButton rb_detail;
	private ImageButton ib_setting;
	private boolean totalMode = true;

	/**
	 * The flag follows motion_rel's id: only the totals panel's id sets it true, so motion_rel
	 * must be assigned before this is called.
	 */
	final boolean checkTotalMode() {
		if (motion_rel.getId() == R.id.motion_manage_rel) { // total mode
															// selected.
			totalMode = true;
		} else {
			totalMode = false;
		}
		return totalMode;
	}

	Intent intent;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("fragment", "onCreateView");
		return inflater.inflate(R.layout.usr_frag3, container, false);
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d("fragment", "onActivityCreated");

		rb_total = (RadioButton) getActivity().findViewById(R.id.rb_total);
		rb_detail = (RadioButton) getActivity().findViewById(R.id.rb_detail);
		ib_setting = (ImageButton) getActivity().findViewById(R.id.ib_setting);

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		 RelativeLayout relativeLayoutCenter = (RelativeLayout) getActivity()
				.findViewById(R.id.motion_rl);

		 	// totalMode keeps its value on this instance, so a repeated onActivityCreated restores
		 	// the last panel; only the totals path checks its radio button.
		 	if(totalMode){ // 进行有效初始化
			rb_total.setChecked(true);
			View view_deal_manage = inflater.inflate(R.layout.view_deal_manage_test, null);
			motion_rel = (RelativeLayout) view_deal_manage.findViewById(R.id.motion_manage_rel);
			}else{
				View view_trade_manage = inflater.inflate(R.layout.view_trade_detail_test, null);
				motion_rel = (RelativeLayout) view_trade_manage.findViewById(R.id.motion_detail_rel);
			}
			relativeLayoutCenter.removeAllViews();
			relativeLayoutCenter.addView(motion_rel);
		
		// The listeners share this inflater and container, so each tab click replaces the same
		// centre area.
		rb_total.setOnClickListener(new TotalTabClickListener(this, inflater, relativeLayoutCenter));
		rb_detail.setOnClickListener(new TradeDetailClickListener(this, inflater, relativeLayoutCenter));
		ib_setting.setOnClickListener(new SettingClickListener(this));


	}


}
