package com.ixbeto.auction;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.ixbeto.chitappdemo.R;
import com.ixbeto.global.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpAuctionHistoryList extends SherlockFragment implements
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupExpandListener, View.OnClickListener {

	ExpandableListView expListView;
	ArrayList<String> groupslist;
	ArrayList<Integer> groupsId;
	ArrayListMultimap<String, Integer> auctionId;
	ArrayList<String> auctionDate,CustomerName,WithDrawAmt;
	Multimap<String, List<String>> listDataChild = ArrayListMultimap.create();
	ExpandableAuctionListAdapter listAdapter;
	View loading;
	Boolean isLoadingComplete=false;
	ImageButton refresh;
	// Progress Dialog
	ProgressDialog pDialog;
	// Creating JSON Parser object
	JSONParser jParser = new JSONParser();

	// group JSONArray
	JSONArray groups = null,auctions;

	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_PARAMETERS = "parameters";
	private static final String TAG_INDIVIDUAL = "name"; 
	private static final String TAG_GROUP_ID = "group_id";
	private static final String TAG_AUCTION_ID = "auction_id";
	private static final String TAG_AUCTION_DATE = "auction_date";
	private static final String TAG_CUSTOMER_NAME = "customer_name";
	private static final String TAG_WITHDRAW_AMT = "auction_amount";
	private static final String TAG_GROUP_NAME = "group_name";

	JSONObject json = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.exp_auction_history, container,
				false);
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// get the listview
		expListView = (ExpandableListView) getView().findViewById(
				R.id.lvExpAuctionHistory);
		refresh = (ImageButton)getView().findViewById(R.id.btRefresh);
		refresh.setOnClickListener(this);
		
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loading = inflater.inflate(R.layout.loading_footer,null,false);
		
		expListView.setOnChildClickListener(this);
		expListView.setOnGroupExpandListener(this);
		new LoadAllAuctionGroups().execute();

	}

	class LoadAllAuctionGroups extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Fresh lists on every run, so a refresh replaces the groups rather than appending to
			// them. groupsId shares groupslist's order, so the same index gives a header's name
			// and its id.
			groupslist = new ArrayList<String>();
			groupsId = new ArrayList<Integer>();
			// Not cancelable, so it stays until onPostExecute dismisses it. The second task
			// replaces this pDialog field with its own dialog.
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Loading Group Names. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting all groups from url
		 * */
		protected String doInBackground(String... args) {

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The "tag" value selects the server action. Both tasks post to the same R.string.url.
			params.add(new BasicNameValuePair("tag",
					"getScheduledAuctions"));

			// getting JSON string from URL
			json = jParser.makeHttpRequest(
					getActivity().getResources().getString(R.string.url),
					"POST", params);

			// Check your log cat for JSON reponse
			Log.d("All Groups: ", "" + json);

			try {
				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);

				// Only a success value of 1 fills the lists. Any other value leaves them empty,
				// and no groups are shown.
				if (success == 1) {
					// Getting Array of groups
					groups = json.getJSONArray(TAG_PARAMETERS);

					// looping through all groups
					for (int i = 0; i < groups.length(); i++) {
						JSONObject c = groups.getJSONObject(i);

						// Storing each json item in variable
						String name = c.getString(TAG_INDIVIDUAL); // group name
						// getInt throws JSONException when group_id is missing or cannot be read
						// as a number.
						int id = c.getInt(TAG_GROUP_ID); // group id

						// adding group names to list
						groupslist.add(name);
						// adding group id's to list
						groupsId.add(id);
					}
				} else {
					// no group found
					System.out.println("No Groups found");
				}
			} catch (JSONException | NullPointerException e) {
				// A JSONException ends the loop at the failing item. Groups read before it stay in
				// the lists.
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after getting all groups
			pDialog.dismiss();
			// The screen was left while loading: nothing more to load or show.
			if (getActivity() == null)
				return;
			// Started only here, after groupslist is filled, because the adapter built at the end
			// of LoadChildElements takes its headers from groupslist.
			new LoadChildElements().execute();
		}

	}

	/**
	 * Fetches all auctions in one request rather than one per group. Rows are keyed by group_name
	 * and looked up by the header text from groupslist, so a row shows only under a header that
	 * matches group_name exactly.
	 */
	class LoadChildElements extends AsyncTask<String, String, String> {
		List<String> auctionRow;
		int position;

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			auctionDate = new ArrayList<String>();
			CustomerName = new ArrayList<String>();
			WithDrawAmt = new ArrayList<String>();
			auctionId = ArrayListMultimap.create();
			// A new multimap each run, so rows from a previous load are not kept.
			listDataChild = ArrayListMultimap.create();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Loading Auction Details. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting all auction details from url
		 * */
		protected String doInBackground(String... args) {

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tag",
					"getScheduledAuctionDetails"));
			// getting JSON string from URL
			json = jParser.makeHttpRequest(
					getActivity().getResources().getString(R.string.url),
				    "POST", params);

			// Check your log cat for JSON reponse
			Log.d("All Auctions: ", "" + json);

			try {
				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);

				if (success == 1) {
					// Getting Array of auctions
					auctions = json.getJSONArray(TAG_PARAMETERS);

					// looping through All Auctions
					for (int i = 0; i < auctions.length(); i++) {
						JSONObject c = auctions.getJSONObject(i);

						// Storing each json item in variable
						auctionRow = new ArrayList<String>();
						int id = c.getInt(TAG_AUCTION_ID); // auction id
						String date = c.getString(TAG_AUCTION_DATE);
						String customer = c.getString(TAG_CUSTOMER_NAME);
						String withdrawamt = c.getString(TAG_WITHDRAW_AMT);
						String gn = c.getString(TAG_GROUP_NAME);
						auctionId.put(gn, id);
						// adding Auction details to list
						auctionRow.add(date + "%%" + customer + "%%"
								+ withdrawamt);
						// Each auction goes in as its own one-element list under its group name.
						// ArrayListMultimap keeps duplicates and insertion order, so two identical
						// rows both show, in response order.
						listDataChild.put(gn, auctionRow);

					}
					System.out.println(listDataChild);
				} else {
					// no auction found
					System.out.println("No Auctions found");
				}
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog *
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after getting all auctions
			pDialog.dismiss();
			if (getActivity() == null)
				return;
			// onPostExecute already runs on the UI thread, so runOnUiThread runs this at once.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// setting list adapter
					expListView.setAdapter(new ExpandableAuctionListAdapter(
							getActivity(), groupslist,
							listDataChild));
				}
			});
		}

	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		TextView winner = (TextView) v.findViewById(R.id.tvWinner);
		// The winner text decides the next screen. "NA" or the text "null" opens
		// AuctionDetailsEntry. Any other winner opens AuctionResultView with the winner and amount
		// as shown in the row.
		if (winner.getText().toString().equals("NA") || winner.getText().toString().equals("null")) {
			startActivity(new Intent(getActivity(),
					AuctionDetailsEntry.class)
					.putExtra("auctionId",
							auctionId.get(groupslist.get(groupPosition)).get(childPosition))
					.putExtra("groupId",
							groupsId.get(groupPosition)));
		} else {
			TextView withDrawAmt = (TextView) v
					.findViewById(R.id.tvWithdrawAmt);
			startActivity(new Intent(getActivity(), AuctionResultView.class)
					.putExtra(
							"auctionId",
							auctionId.get(groupslist.get(groupPosition)).get(childPosition))
					.putExtra("groupId",
							groupsId.get(groupPosition))
					.putExtra("winner",
							winner.getText().toString())
					.putExtra("withdraw", withDrawAmt.getText()));

		}

		// Returning false reports the click as not handled to the list view.
		return false;
	}

	@Override
	public void onGroupExpand(int groupPosition) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btRefresh:
			// Reruns the whole chain: group names first, then auction details.
			new LoadAllAuctionGroups().execute();
			break;
		}
	}
}
