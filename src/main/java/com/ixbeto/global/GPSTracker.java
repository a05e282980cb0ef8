/*
 * Reads a cached position once, in the constructor, and never asks for fresh updates. The result
 * can therefore be stale or absent.
 */
package com.ixbeto.global;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Gives the device's last known position, from GPS or else from the network provider.
 */
public class GPSTracker {

	private Location location;

	public GPSTracker(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
			location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// Network is tried only when GPS is off or has no cached fix.
		if (location == null && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}

	public boolean canGetLocation() {
		return location != null;
	}

	public double getLatitude() {
		// Call only after canGetLocation() returns true, because location is otherwise null.
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}
}
