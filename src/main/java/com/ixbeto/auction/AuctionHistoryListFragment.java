/*
 * Lists the auctions of the group chosen in AuctionHistoryGroups, whose id is read from the
 * activity preferences under "selectedgroupId" (3 when none is stored). LoadAllAuctionDetails runs
 * on every onResume and on the update button. It rebuilds six parallel lists from a blocking
 * JSONParser POST on a background thread, then builds an AuctionListAdapter from four of them.
 * auctionId, customerId and WithDrawAmt are read by row position on click and from the context
 * menu. The context menu deletes a whole auction, or only its result, through two AsyncTasks that
 * post a tag and the auction id and, on success, reload the list. Tapping a row opens the entry
 * screen when the row has no winner, otherwise the result view.
 */
package com.ixbeto.auction;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.ixbeto.chitappdemo.R;
import com.ixbeto.global.JSONParser;
import com.ixbeto.global.NetworkAvailability;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuctionHistoryListFragment extends SherlockListFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	ListView auctionlist;
	JSONParser jParser = new JSONParser();
	JSONArray auctions = null;
	View myview;
	SharedPreferences prefs;
	/**
	 * Parallel per-auction lists filled at the same index. They are replaced with empty lists at
	 * the start of each load, so positions refer to the latest load.
	 */
	ArrayList<String> auctionDate, CustomerName, WithDrawAmt;
	ArrayList<Integer> auctionId, customerId, chitNo;

	ArrayList<String> groupName;

	// JSON node keys
	private static final String TAG_PARAMETERS = "parameters";
	private static final String TAG_SUCCESS = "success";

	private static final String TAG_CUSTOMER_NAME = "customer_name";
	private static final String TAG_AUCTION_ID = "auction_id";
	private static final String TAG_CUSTOMER_ID = "customer_id";
	private static final String TAG_CHIT_NO = "installment";
	private static final String TAG_AUCTION_DATE = "auction_date";
	private static final String TAG_WITHDRAW_AMT = "auction_amount";

	JSONObject json = null;

	// Progress Dialog
	private ProgressDialog pDialog;

	@Override
	public void onResume() {
		super.onResume();

		// Fetches again whenever the screen comes back, for example after an activity started by
		// onItemClick finishes.
		if (NetworkAvailability.isNetworkAvailable(getActivity())) {

			new LoadAllAuctionDetails().execute();
		} else {
			Toast.makeText(getActivity(), "No Internet Connection",
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in a field because onActivityCreated finds the update button on it.
		myview = inflater.inflate(R.layout.auction_history, container, false);

		return myview;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		auctionlist = getListView();
		prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
		auctionlist.setOnItemClickListener(this);
		// A long press on a row shows the context_auction menu built in onCreateContextMenu.
		registerForContextMenu(auctionlist);
		myview.findViewById(R.id.imbtUpdate).setOnClickListener(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		MenuInflater inflater = getActivity().getMenuInflater();
		inflater.inflate(R.menu.context_auction, menu);

	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// info.position is the long-pressed row's index into auctionId; it is final so the
		// dialog's confirm callback can still read it later.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		switch (item.getItemId()) {

		case R.id.context_deleteAuction:
			// Connectivity is checked before the dialog opens and again on confirm, since the
			// connection can change while the dialog is showing.
			if (NetworkAvailability.isNetworkAvailable(getActivity())) {

				new AlertDialog.Builder(getActivity())
						.setTitle("Delete Auction")
						.setMessage(
								"Are you sure you want to delete this Auction? This removes the Auction from the List")
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										if (NetworkAvailability
												.isNetworkAvailable(getActivity())) {

											// The id is turned into a String because the delete
											// tasks take String parameters and send it as a form
											// value.
											new DeleteAuction()
													.execute(String
															.valueOf(auctionId
																	.get(info.position)));
										} else {
											Toast.makeText(getActivity(),
													"No Internet",
													Toast.LENGTH_SHORT).show();
										}
									}
								})
						.setNegativeButton(android.R.string.no,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										arg0.dismiss();
									}
								}).setIcon(android.R.drawable.ic_dialog_alert)
						.show();
			} else {

				Toast.makeText(getActivity(), "No Interner", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		// Same confirm-then-delete flow as above, but it runs DeleteAuctionResult.
		case R.id.context_deleteAuctionCustomer:
			if (NetworkAvailability.isNetworkAvailable(getActivity())) {

				new AlertDialog.Builder(getActivity())
						.setTitle("Delete Auction Result")
						.setMessage(
								"Are you sure you want to delete this Auction Result? This removes the Auction Details like Winner, Withdrawn Amount etc.")
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										if (NetworkAvailability
												.isNetworkAvailable(getActivity())) {

											new DeleteAuctionResult()
													.execute(String
															.valueOf(auctionId
																	.get(info.position)));
										} else {
											Toast.makeText(getActivity(),
													"No Internet",
													Toast.LENGTH_SHORT).show();
										}
									}
								})
						.setNegativeButton(android.R.string.no,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										arg0.dismiss();
									}
								}).setIcon(android.R.drawable.ic_dialog_alert)
						.show();
			} else {

				Toast.makeText(getActivity(), "No Interner", Toast.LENGTH_SHORT)
						.show();
			}
			break;

		}

		return super.onContextItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		TextView winner = (TextView) v.findViewById(R.id.tvWinner);

		// Relies on the exact label the adapter writes. A JSON null customer_name becomes the text
		// "null", the adapter shows "NA", and the label "Winner :NA" routes here to the entry
		// screen.
		if (winner.getText().toString().equals("Winner :NA")) {
			startActivity(new Intent(getActivity(), AuctionDetailsEntry.class)
					.putExtra("auctionId", auctionId.get(position)).putExtra(
							"groupId",
							prefs.getInt("selectedgroupId", 3)));
		} else {
			// The result view receives the displayed winner label with its "Winner :" prefix, the
			// customer id (0 when the server sent none) and the raw withdraw amount string.
			startActivity(new Intent(getActivity(), AuctionResultView.class)
					.putExtra("auctionId", auctionId.get(position))
					.putExtra("groupId",
							prefs.getInt("selectedgroupId", 3))
					.putExtra("winner", winner.getText().toString())
					.putExtra("winnerId", customerId.get(position))
					.putExtra("withdraw", WithDrawAmt.get(position)));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Manual refresh, guarded by the same connectivity check as onResume.
		case R.id.imbtUpdate:
			if (NetworkAvailability.isNetworkAvailable(getActivity())) {
				new LoadAllAuctionDetails().execute();
			} else {
				Toast.makeText(getActivity(), "No Internet Connection",
						Toast.LENGTH_SHORT).show();
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Background Async Task to load all auctions of the selected group by
	 * making HTTP Request
	 * */
	class LoadAllAuctionDetails extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Runs on the main thread before doInBackground, so the background loop fills fresh
			// lists and the adapter later reads those same objects.
			auctionDate = new ArrayList<String>();
			CustomerName = new ArrayList<String>();
			WithDrawAmt = new ArrayList<String>();
			auctionId = new ArrayList<Integer>();
			customerId = new ArrayList<Integer>();
			chitNo = new ArrayList<Integer>();

			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Loading Auction Details. Please wait...");
			pDialog.setIndeterminate(false);
			// Not cancelable, so the list cannot be used until the load finishes and the adapter
			// is rebuilt.
			pDialog.setCancelable(false);
			pDialog.show();

		}

		/**
		 * getting all auctions of the group from url
		 * */

		protected String doInBackground(String... params) {
			// Building Parameters
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			// The group id is read at request time, so it reflects the latest tap in
			// AuctionHistoryGroups.
			param.add(new BasicNameValuePair("tag", "auctionDetailsByGroupId"));
			param.add(new BasicNameValuePair("groupId", prefs.getInt(
					"selectedgroupId", 3) + ""));

			// getting JSON string from URL
			json = jParser.makeHttpRequest(getActivity().getResources()
					.getString(R.string.url), "POST", param);

			// Check your log cat for JSON response
			Log.d("All Auctions: ", "" + json);

			try {

				// A null json (no response) throws NullPointerException here. That is caught
				// below, the lists stay empty, and an empty list is shown.
				int success = json.getInt(TAG_SUCCESS);
				if (success == 1) {
					auctions = json.getJSONArray(TAG_PARAMETERS);

					// looping through all auctions
					for (int i = 0; i < auctions.length(); i++) {
						// getString turns a JSON null into the text "null", which the adapter
						// tests for, and optInt a null customer_id (no winner yet) into 0. A
						// JSONException stops the loop and keeps the rows added before it.
						JSONObject c = auctions.getJSONObject(i);

						auctionDate.add(c.getString(TAG_AUCTION_DATE));
						CustomerName.add(c.getString(TAG_CUSTOMER_NAME));
						WithDrawAmt.add(c.getString(TAG_WITHDRAW_AMT));
						auctionId.add(c.getInt(TAG_AUCTION_ID));
						customerId.add(c.optInt(TAG_CUSTOMER_ID));
						chitNo.add(c.getInt(TAG_CHIT_NO));

					}
				} else {
					// A non-1 success leaves all six lists empty, so the adapter shows no rows.
					System.out.println("No Auctions found");

				}

			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}

			// The result is not used; onPostExecute reads the shared list fields instead.
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog **
		 * *
		 */
		protected void onPostExecute(String result) {
			// dismiss the dialog after getting all auctions
			pDialog.dismiss();
			// The screen was left while loading.
			if (getActivity() == null)
				return;

			// updating UI from Background Thread
			getActivity().runOnUiThread(new Runnable() {
				public void run() {

					// Only four lists go to the adapter; the click handlers read auctionId,
					// customerId and WithDrawAmt directly by position.
					auctionlist.setAdapter(new AuctionListAdapter(
							getActivity(), auctionDate, CustomerName,
							WithDrawAmt, chitNo));

				}
			});

		}
	}

	/**
	 * Posts tag deleteAuction with the auction id passed as the first execute argument. success
	 * and error are set in doInBackground and read in onPostExecute, which AsyncTask runs after
	 * it.
	 */
	class DeleteAuction extends AsyncTask<String, String, String> {

		/**
		 * Starts at 0, so any path that does not read a server value reports failure.
		 */
		int success = 0;
		String error;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Deleting Auction. Please wait...");
			pDialog.setIndeterminate(false);
			// Cancelable: the user can dismiss the dialog, but the request still runs and
			// onPostExecute still reports the outcome.
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("tag", "deleteAuction"));
			param.add(new BasicNameValuePair("auctionId", params[0]));

			System.out.println(param);
			json = jParser.makeHttpRequest(getResources()
					.getString(R.string.url), "POST", param);
			try {
				// With no response, json.toString() throws NullPointerException. That is caught
				// below with a fixed error text, and success stays 0.
				Log.d("Delete Auction: ", json.toString());
				success = json.getInt(TAG_SUCCESS);
				// The server's message is kept for the failure toast.
				error = json.getString("message");
			} catch (JSONException e) {
				e.printStackTrace();
				success = 0;
			} catch (NullPointerException e) {
				error = "No Response from the Server";
			}

			return null;
		}

		@Override
		protected void onPostExecute(String results) {
			super.onPostExecute(results);
			pDialog.dismiss();
			if (getActivity() == null)
				return;

			if (success == 1) {
				Toast.makeText(getActivity(), "Auction Deleted Successfully",
						Toast.LENGTH_SHORT).show();
				// Reloads so the deleted row disappears and the parallel lists line up with the
				// rows again.
				new LoadAllAuctionDetails().execute();
			} else {
				Toast.makeText(getActivity(),
						"Auction Deleting Failed: " + error, Toast.LENGTH_SHORT)
						.show();
			}

		}

	}

	/**
	 * Same flow as DeleteAuction with tag deleteAuctionResult; its confirmation text describes
	 * removing the winner and withdrawn amount rather than the auction itself.
	 */
	class DeleteAuctionResult extends AsyncTask<String, String, String> {

		int success = 0;
		String error;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Deleting Auction Result. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("tag", "deleteAuctionResult"));
			param.add(new BasicNameValuePair("auctionId", params[0]));

			System.out.println(param);
			json = jParser.makeHttpRequest(getResources()
					.getString(R.string.url), "POST", param);
			try {
				Log.d("Delete Auction Result: ", json.toString());
				success = json.getInt(TAG_SUCCESS);
				error = json.getString("message");
			} catch (JSONException e) {
				e.printStackTrace();
				success = 0;
			} catch (NullPointerException e) {
				error = "No Response from the Server";
			}

			return null;
		}

		@Override
		protected void onPostExecute(String results) {
			super.onPostExecute(results);
			pDialog.dismiss();
			if (getActivity() == null)
				return;

			if (success == 1) {
				Toast.makeText(getActivity(),
						"Auction Result Deleted Successfully",
						Toast.LENGTH_SHORT).show();
				// Reloads so the affected row shows its updated winner and discount.
				new LoadAllAuctionDetails().execute();
			} else {
				Toast.makeText(getActivity(),
						"Auction Result Deleting Failed: " + error,
						Toast.LENGTH_SHORT).show();
			}

		}

	}
}
