/*
 * Shows the preference screen defined in R.xml.settings. The framework saves each change to the
 * default preferences itself.
 */
package com.ixbeto.main;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.ixbeto.chitappdemo.R;

/**
 * Settings screen. Writes the default SharedPreferences read elsewhere: "percentageCommission"
 * (AddAmountPerson), "pref_auctionSmsMyself", "phone1" and "phone2" (AuctionDetailsEntry).
 */
public class settings extends PreferenceActivity {

	/**
	 * addPreferencesFromResource is deprecated on PreferenceActivity, so the warning is silenced.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
