package com.ixbeto.auction;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.ixbeto.chitappdemo.R;
import com.ixbeto.global.DateFormatter;
import com.ixbeto.global.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows upcoming auctions one per line as "formatted date - group name", in the order the server
 * returns them.
 */
public class FutureAuctionsList extends SherlockFragment {

	ListView lvFutureAuctions;
	ArrayList<String> futureAuction;

	// Progress Dialog
	ProgressDialog pDialog;
	// Creating JSON Parser object
	JSONParser jParser = new JSONParser();

	// coming auctions JSONArray
	JSONArray comingAuctions = null,auctions;

	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_PARAMETERS = "parameters";
	/**
	 * In this response the group name comes under "name", not "group_name".
	 */
	private static final String TAG_GROUP_NAME = "name"; 
	private static final String TAG_AUCTION_DATE = "auction_date"; 
	
	JSONObject json = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.future_auctions, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// get the listview
		lvFutureAuctions = (ListView) getView().findViewById(
				R.id.lvFutureAuctions);
		new LoadAllFutureAuctions().execute();

	}

	class LoadAllFutureAuctions extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new list each run, so rows from an earlier load are not carried over.
			futureAuction = new ArrayList<String>();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Loading Future Auctions. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			// Not cancelable, so the dialog stays until onPostExecute dismisses it.
			pDialog.show();
		}

		/**
		 * getting all future auctions from url
		 * */
		protected String doInBackground(String... args) {

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// "comingAuctions" selects the server action on the shared R.string.url endpoint.
			params.add(new BasicNameValuePair("tag",
					"comingAuctions"));

			// getting JSON string from URL
			json = jParser.makeHttpRequest(
					getActivity().getResources().getString(R.string.url),
					"POST", params);

			// Check your log cat for JSON reponse
			Log.d("Future Auctions: ", "" + json);

			try {
				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);

				// Only a success value of 1 fills the list. Otherwise it stays empty and the list
				// view shows no rows.
				if (success == 1) {
					// Getting Array of auctions
					comingAuctions = json.getJSONArray(TAG_PARAMETERS);

					// looping through all auctions
					for (int i = 0; i < comingAuctions.length(); i++) {
						JSONObject c = comingAuctions.getJSONObject(i);

						// Storing each json item in variable
						
						String name = c.getString(TAG_GROUP_NAME); // group name
						String date = c.getString(TAG_AUCTION_DATE); // auction date
						// The raw server date is replaced by the DateFormatter output before it is
						// stored, so only the formatted text is kept.
						date = DateFormatter.formatDate(date);

						// adding to future Auction list
						futureAuction.add(date + " - " + name);
					}
				} else {
					// nothing found
					System.out.println("No Groups found");
				}
			} catch (JSONException | NullPointerException e) {
				// A JSONException ends the loop at the failing item. Rows added before it are
				// still shown.
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after getting all auctions
			pDialog.dismiss();
			// The screen was left while loading.
			if (getActivity() == null)
				return;
			// onPostExecute already runs on the UI thread, so runOnUiThread runs the adapter setup
			// immediately.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					lvFutureAuctions.setAdapter(new ArrayAdapter<String>(getActivity(),R.layout.simple_list_item_1,futureAuction));
				}
			});
		}

	}
}
