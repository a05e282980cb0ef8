/*
 * Loads every customer row (name, group, plan and ids) from the server tag "listForCollection",
 * shows them in an indexed list, filters them as the user types and, on a tap, stores the chosen
 * row's ids in shared preferences before opening ChequeCollectionEntry. The full lists are created
 * in onActivityCreated before the task starts, filled in the background and bound to the list in
 * onPostExecute. Each keystroke rebuilds a set of filtered lists. isSearchEnabled tells
 * onItemClick whether the tapped position indexes the full lists or the filtered ones.
 */
package com.ixbeto.cheque;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragment;
import com.ixbeto.chitappdemo.R;
import com.ixbeto.collection.PersonAdapter;
import com.ixbeto.global.JSONParser;
import com.ixbeto.global.MyFunctions;
import com.woozzu.indexablelistview.IndexableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPersonsForCheque extends SherlockFragment implements
		AdapterView.OnItemClickListener, TextWatcher {
	private ProgressDialog pDialog;

	// Creating JSON Parser object
	JSONParser jParser = new JSONParser();

	/**
	 * Parallel lists: index i in all five describes the same row of the response.
	 */
	ArrayList<String> customerName, groupName, planName;
	ArrayList<Integer> customerId, groupId;

	private static class TagName {
		public static final String TAG_CUSTOMER_ID = "customer_id";
		public static final String TAG_GROUP_ID = "group_id";
		private static final String TAG_SUCCESS = "success";
		private static final String TAG_PARAMETERS = "parameters";
		private static final String TAG_CUSTOMER_NAME = "customer_name";
		private static final String TAG_GROUP_NAME = "group_name";
		private static final String TAG_PLAN_NAME = "plan_name";
	}

	/* Temporary data fetched on text change */
	ArrayList<String> tempCustomerList, tempGroupList, tempPlanList;
	/**
	 * Rebuilt on every keystroke in the same parallel order; a position in the filtered list
	 * indexes these.
	 */
	ArrayList<Integer> tempCustomerId, tempGroupId;

	JSONArray allArrays = null;
	JSONObject json = null;

	/* Search Feild Entity */
	EditText search;
	PersonAdapter customerAdapter;
	IndexableListView persons;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	/**
	 * Chooses which set of lists onItemClick reads the tapped position from.
	 */
	Boolean isSearchEnabled = false;
	View myview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		myview = inflater.inflate(R.layout.search_person, container, false);
		return myview;
	}

	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
		search = (EditText) myview.findViewById(R.id.etSearch);
		persons = (IndexableListView) myview.findViewById(R.id.lvPersons);
		// Created before the task runs because doInBackground appends to them.
		groupName = new ArrayList<String>();
		planName = new ArrayList<String>();
		customerName = new ArrayList<String>();
		customerId = new ArrayList<Integer>();
		groupId = new ArrayList<Integer>();

		persons.setOnItemClickListener(this);
		persons.setFastScrollEnabled(true);
		search.addTextChangedListener(this);

		new LoadAllCustomers().execute();

	}

	/* OnList Item Click event */
	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		// Writes to the preferences file named after the app, not to the activity preferences held
		// in prefs.
		editor = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE).edit();
		if (isSearchEnabled) {
			editor.putInt("customerId", tempCustomerId.get(position));
			editor.putString("CustomerName", tempCustomerList.get(position));
			editor.putInt("groupId", tempGroupId.get(position));
			// The value comes from the stored "EmpUserId", with 1 passed as the third argument.
			editor.putInt("employeeId", MyFunctions.getSharedPrefs(getActivity(), "EmpUserId", 1));
		} else {

			editor.putInt("customerId", customerId.get(position));
			editor.putString("CustomerName", customerName.get(position));
			editor.putInt("groupId", groupId.get(position));
			editor.putInt("employeeId", MyFunctions.getSharedPrefs(getActivity(), "EmpUserId", 1));

		}
		// commit writes synchronously, so the values are stored before the next activity starts.
		editor.commit();

		startActivity(new Intent(getActivity(), ChequeCollectionEntry.class));

	}

	@Override
	public void afterTextChanged(Editable arg0) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence cs, int start, int before, int count) {
		int textlength = cs.length();
		if (textlength == 0) {
			isSearchEnabled = false;
		}
		// From here on the filtered lists are used. Empty text still works: every name contains
		// "", so the first pass copies all rows in their original order and the second pass adds
		// none.
		isSearchEnabled = true;
		tempCustomerList = new ArrayList<String>();
		tempGroupList = new ArrayList<String>();
		tempPlanList = new ArrayList<String>();
		tempCustomerId = new ArrayList<Integer>();
		tempGroupId = new ArrayList<Integer>();
		int i = 0;
		// First pass: rows whose customer name contains the text, case-insensitive. For text "an",
		// a row with customer "Dan" is added here, and a row with customer "Bob" in group "Pan" is
		// added by the second pass, after every first-pass match.
		for (String indvName : customerName) {
			// Names shorter than the text cannot contain it, so they are skipped.
			if (textlength <= indvName.length()) {
				if ((indvName.toLowerCase(Locale.ENGLISH)).contains(cs
						.toString().toLowerCase(Locale.ENGLISH))) {
					tempCustomerList.add(indvName);
					tempGroupList.add(groupName.get(i));
					tempPlanList.add(planName.get(i));
					tempCustomerId.add(customerId.get(i));
					tempGroupId.add(groupId.get(i));
				}
			}
			// i tracks the row index shared by all the parallel lists.
			i++;
		}
		i = 0;
		// This second pass matches group names. A row is added only if the first pass did not
		// list it.
		for (String indvGrpName : groupName) {
			if (textlength <= indvGrpName.length()) {
				if ((indvGrpName.toLowerCase(Locale.ENGLISH)).contains(cs
						.toString().toLowerCase(Locale.ENGLISH))) {
					// Skips rows whose customer name already matched in the first pass, so no row
					// appears twice.
					if (!customerName.get(i).toLowerCase(Locale.ENGLISH).contains(cs
							.toString().toLowerCase(Locale.ENGLISH))) {
						tempCustomerList.add(customerName.get(i));
						tempGroupList.add(indvGrpName);
						tempPlanList.add(planName.get(i));
						tempCustomerId.add(customerId.get(i));
						tempGroupId.add(groupId.get(i));
					}
				}
			}
			i++;
		}
		// A new adapter is built on every keystroke from the filtered lists.
		persons.setAdapter(new PersonAdapter(getActivity(), tempCustomerList,
				tempGroupList, tempPlanList));
	}

	/* Load all the customers */
	class LoadAllCustomers extends AsyncTask<String, String, String> {
		View loading;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Loading All Customers. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting all customers from url
		 * */
		protected String doInBackground(String... args) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Only the tag is sent; the server returns every row.
			params.add(new BasicNameValuePair("tag", "listForCollection"));
			// getting JSON string from URL
			json = jParser.makeHttpRequest(getActivity()
					.getResources().getString(R.string.url), "POST", params);

			// Check your log cat for JSON reponse
			Log.d("Collections : ", "" + json);
			// A null json or a missing key stops parsing; rows read before that point stay in the
			// lists.
			try {
				int i;
				// Checking for SUCCESS TAG
				int success = json.getInt(TagName.TAG_SUCCESS);
				// Any value other than 1 leaves the lists empty, and the hint then shows 0 people.
				if (success == 1) {
					// customers found
					allArrays = json.getJSONArray(TagName.TAG_PARAMETERS);

					for (i = 0; i < allArrays.length(); i++) {
						JSONObject c = allArrays.getJSONObject(i);

						customerName.add(c.getString(TagName.TAG_CUSTOMER_NAME));
						groupName.add(c.getString(TagName.TAG_GROUP_NAME));
						planName.add(c.getString(TagName.TAG_PLAN_NAME));
						customerId.add(c.getInt(TagName.TAG_CUSTOMER_ID));
						groupId.add(c.getInt(TagName.TAG_GROUP_ID));

					}
				} else {
					System.out.println("No Groups found");

				}
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			persons.removeFooterView(loading);
			// The dialog is dismissed before the isAdded check so it closes even if the fragment
			// is detached.
			pDialog.dismiss();
			if (!isAdded())
				return;
			// Counts loaded rows, so 40 rows give the hint "Search Person/Group(40 People)".
			search.setHint("Search Person/Group(" + customerName.size()
					+ " People)");
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// The adapter gets the same list objects that the filter reads from.
					customerAdapter = new PersonAdapter(getActivity(),
							customerName, groupName, planName);
					persons.setAdapter(customerAdapter);
				}

			});
		}

	}
}
