/*
 * Chains three background requests. Plans load once the view is ready, choosing a plan loads its
 * groups, and choosing a group fetches its auctions and shows the first one without a winner in
 * tvPrediction. Each spinner position indexes a parallel id list filled alongside the names.
 * Setting an adapter on a non-empty spinner fires onItemSelected for position 0, which starts the
 * next step without a tap. All three tasks share and overwrite the json and pDialog fields.
 */
package com.ixbeto.auction;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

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
 * Plan and group spinners filled as in SMSNotifierFragment. For the chosen group it shows the date
 * and chit number of the first auction that has no winner yet.
 */
public class PredictAuctionDate extends SherlockFragment implements AdapterView.OnItemSelectedListener {

	private ProgressDialog pDialog;
	JSONParser jParser = new JSONParser();
	JSONObject json = null;

	private static final String TAG_SUCCESS = "success";
	private static final String TAG_PARAMETERS = "parameters";
	private static final String TAG_NAME = "name";
	private static final String TAG_PLAN_ID = "plan_id";
	private static final String TAG_GROUP_ID = "group_id";

	Spinner plansList, userGrpList;
	TextView tvPrediction;
	/**
	 * Parallel lists: planslist.get(i) is the name shown at spinner position i and planId.get(i)
	 * is its id; groupslist and groupsId pair the same way.
	 */
	ArrayList<String> planslist, groupslist;
	ArrayList<Integer> planId, groupsId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.predict_auction_date, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		plansList = (Spinner) getView().findViewById(R.id.spPlan);
		userGrpList = (Spinner) getView().findViewById(R.id.spUserGrp);
		tvPrediction = (TextView) getView().findViewById(R.id.tvPrediction);
		plansList.setOnItemSelectedListener(this);
		userGrpList.setOnItemSelectedListener(this);
		// Started only after both spinners are found and have listeners, because each task's
		// onPostExecute sets an adapter on one of them.
		new LoadAllPlans().execute();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The spinner id tells which list the position indexes; that list was rebuilt by the task
		// that set this spinner's adapter.
		switch (parent.getId()) {
		case R.id.spPlan:
			new LoadAllGroups().execute(String.valueOf(planId.get(position)));
			break;
		case R.id.spUserGrp:
			new PredictDate().execute(String.valueOf(groupsId.get(position)));
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	class LoadAllPlans extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// New lists on every run, so a reload does not append to old names and ids.
			planslist = new ArrayList<String>();
			planId = new ArrayList<Integer>();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Loading Plan Names. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tag", "listAllPlans"));
			// A null response makes getInt throw NullPointerException, which is caught below and
			// leaves both lists empty.
			json = jParser.makeHttpRequest(getActivity().getResources().getString(R.string.url), "POST", params);
			Log.d("All Plans: ", "" + json);
			try {
				if (json.getInt(TAG_SUCCESS) == 1) {
					JSONArray details = json.getJSONArray(TAG_PARAMETERS);
					for (int i = 0; i < details.length(); i++) {
						JSONObject c = details.getJSONObject(i);
						// Name and id are added in the same iteration so that index i matches in
						// both lists.
						planslist.add(c.getString(TAG_NAME));
						planId.add(c.getInt(TAG_PLAN_ID));
					}
				} else {
					System.out.println("No Plans found");
				}
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// The screen was left while loading.
			if (getActivity() == null)
				return;
			// With an empty plan list the spinner selects nothing, so no groups are ever
			// requested.
			plansList.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, planslist));
		}
	}

	class LoadAllGroups extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			groupslist = new ArrayList<String>();
			groupsId = new ArrayList<Integer>();
			// Clears the previous group's prediction as soon as another plan is chosen.
			tvPrediction.setText("");
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Loading Group Names. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tag", "getGroupByPlanId"));
			params.add(new BasicNameValuePair("planId", args[0]));
			json = jParser.makeHttpRequest(getActivity().getResources().getString(R.string.url), "POST", params);
			Log.d("All Groups: ", "" + json);
			try {
				if (json.getInt(TAG_SUCCESS) == 1) {
					JSONArray details = json.getJSONArray(TAG_PARAMETERS);
					for (int i = 0; i < details.length(); i++) {
						JSONObject c = details.getJSONObject(i);
						groupslist.add(c.getString(TAG_NAME));
						groupsId.add(c.getInt(TAG_GROUP_ID));
					}
				} else {
					System.out.println("No Groups found");
				}
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			if (getActivity() == null)
				return;
			// An empty adapter selects nothing, so PredictDate never runs and this message stays
			// on screen.
			if (groupslist.size() == 0) {
				tvPrediction.setText("No Groups for this Plan");
			}
			userGrpList.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, groupslist));
		}
	}

	/**
	 * Reads the group's auction schedule and finds the first auction without a winner
	 * (customer_id 0).
	 */
	class PredictDate extends AsyncTask<String, String, String> {
		/**
		 * Each task is a new instance, so found starts false and success starts at 0 for every
		 * group selection.
		 */
		int success;
		boolean found;
		String auctionDate;
		int chitNo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Loading Auction Details. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tag", "auctionDetailsByGroupId"));
			params.add(new BasicNameValuePair("groupId", args[0]));
			json = jParser.makeHttpRequest(getActivity().getResources().getString(R.string.url), "POST", params);
			Log.d("Auction Details: ", "" + json);
			try {
				// success stays 0 when the response is null, and onPostExecute then reports that
				// no auctions were found.
				success = json.getInt(TAG_SUCCESS);
				if (success == 1) {
					JSONArray details = json.getJSONArray(TAG_PARAMETERS);
					// Rows are scanned in server order and the loop stops at the first one with
					// customer_id 0. For customer_ids 12, 0, 0 with installments 1, 2, 3, it
					// reports installment 2.
					for (int i = 0; i < details.length() && !found; i++) {
						JSONObject c = details.getJSONObject(i);
						if (c.getInt("customer_id") == 0) {
							found = true;
							auctionDate = c.getString("auction_date");
							chitNo = c.getInt("installment");
						}
					}
				}
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// Three outcomes: the request failed, an auction without a winner was found, or every
			// row had a winner, which also covers an empty array.
			if (success != 1) {
				tvPrediction.setText("No Auctions Found for this Group");
			} else if (found) {
				tvPrediction.setText("Next Auction Date: " + DateFormatter.formatDate(auctionDate)
						+ "\nChit No: " + chitNo);
			} else {
				tvPrediction.setText("All Auctions of this Group are Completed");
			}
		}
	}

}
