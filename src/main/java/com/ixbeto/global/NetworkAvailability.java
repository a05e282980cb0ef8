package com.ixbeto.global;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reports whether an active network is connected, with no toast.
 */
public class NetworkAvailability {
	
	public static boolean isNetworkAvailable(Context c) {
	    ConnectivityManager cmg = (ConnectivityManager) c
	            .getSystemService(Context.CONNECTIVITY_SERVICE);

	    NetworkInfo activeNetworkInfo = cmg.getActiveNetworkInfo();
	    // A null NetworkInfo, meaning no network, counts as unavailable.
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
}
