/*
 * Passes each location update to UsrFrag2.showLocation. Provider status, enable and disable events
 * are received and ignored.
 */
package com.lorsaria.app.frag;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

class LocationUpdateListener implements LocationListener {
	final UsrFrag2 frag;

	LocationUpdateListener(UsrFrag2 frag) {
		this.frag = frag;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Shows each new position on the location tab.
		frag.showLocation(location);
	}

	/**
	 * Status changes do not affect the shown location.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
