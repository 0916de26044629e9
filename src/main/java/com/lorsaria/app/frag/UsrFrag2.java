/*
 * Fragment that shows a fixed layout. Its LocationUpdateListener is built with a reference to this
 * fragment, and showLocation turns a Location into a short toast with its latitude and longitude.
 */
package com.lorsaria.app.frag;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lorsaria.mpos_individual.R;

public class UsrFrag2 extends Fragment {

	// Location part
	LocationListener mylocationlistener = new LocationUpdateListener(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.usr_frag2, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * location must be non-null, since both coordinates are read from it without a check.
	 */
	void showLocation(Location location) {
		String currentPosition = "维度：" + location.getLatitude() + "\n" + "经度："
				+ location.getLongitude();
		Toast.makeText(getActivity(), "纬度：" + location.getLatitude() + ","
				+ "精度：" + location.getLongitude(), Toast.LENGTH_SHORT).show();
	}
}
