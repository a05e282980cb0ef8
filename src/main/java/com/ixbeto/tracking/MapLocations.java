package com.ixbeto.tracking;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixbeto.chitappdemo.R;
import com.ixbeto.global.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the stored locations of one employee as map markers, one per record, titled with its
 * date_time.
 */
public class MapLocations extends SherlockFragmentActivity{
	int selectedEmp;
	ArrayList<String> latitude, longitude, time;
	GoogleMap googleMap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_locate_emp);

		// The "empId" extra is put there by ListEmpForTracking.onItemClick.
		selectedEmp = getIntent().getExtras().getInt("empId");
		// Getting status
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());

		// Showing status
		if (status != ConnectionResult.SUCCESS) { // Google Play Services are not available

			// This request code is handed to the Play Services error dialog, which reports back to
			// the activity under it.
			int requestCode = 10;
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
			dialog.show();

		} else { // Google Play Services are available

			// Getting reference to the SupportMapFragment of the layout
			SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map);
			// getting GoogleMap object from the fragment
			googleMap = fm.getMap();

			// Retrieve the location details for selected employee from backend
			new LoadAllEmpLocations().execute();
		}
	}
	

	/**
	 * latitude, longitude and time are parallel lists: entry j of each describes the same stored
	 * location.
	 */
	class LoadAllEmpLocations extends AsyncTask<String, String, String> {

		private ProgressDialog pDialog;
		JSONParser jParser = new JSONParser();
		JSONArray locations = null;
		JSONObject json = null;
		Boolean nolocation = false;
		// JSONArray tags for Employee Location details
		private static final String TAG_PARAMETERS = "parameters";
		private static final String TAG_DATE_TIME = "date_time";
		private static final String TAG_LATITUDE = "latitude";
		private static final String TAG_LONGITUDE = "longitude";
		private static final String TAG_SUCCESS = "success";

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The lists are recreated before each load, so markers come only from this response.
			latitude = new ArrayList<String>();
			longitude = new ArrayList<String>();
			time = new ArrayList<String>();
			pDialog = new ProgressDialog(MapLocations.this);
			pDialog.setMessage("Loading Employee Location Details. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting the stored locations of the selected employee from url
		 * */
		protected String doInBackground(String... args) {

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tag", "retrieveLocation"));
			
			// Add parameters
			params.add(new BasicNameValuePair("employeeId",""+selectedEmp));

			// getting JSON string from URL
			json = jParser.makeHttpRequest(
					getResources().getString(R.string.url), "POST", params);

			Log.d("Location Details: ", "" + json);
			try {
				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);

				if (success == 1) {
					// Location details found
					// Getting Array of locations
					locations = json.getJSONArray(TAG_PARAMETERS);

					// looping through contents
					for (int i = 0; i < locations.length(); i++) {
						JSONObject c = locations.getJSONObject(i);

						// Storing each json item in variable
						latitude.add(c.getString(TAG_LATITUDE));
						longitude.add(c.getString(TAG_LONGITUDE));
						time.add(c.getString(TAG_DATE_TIME));
					}
				} else {
					// no location details found
					nolocation = true;
					System.out.println("No Location Details found");
				}
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after getting all locations
			pDialog.dismiss();
			// updating UI from Background Thread
			if(nolocation) {
				Toast.makeText(getApplicationContext(), "No Stored Location Available to Display", Toast.LENGTH_SHORT).show();
				}else {
				// Each latitude and longitude string must parse as a double. LatLng clamps
				// latitude to -90..90 and wraps longitude into -180..180.
				for (int j = 0; j < latitude.size(); j++) {
					// create marker
					MarkerOptions marker = new MarkerOptions()
							.position(new LatLng(Double.parseDouble(latitude.get(j)), Double.parseDouble(longitude.get(j))))
							.title(time.get(j));

					// adding marker
					googleMap.addMarker(marker);
				}
			 }

		}

	}
	
}
