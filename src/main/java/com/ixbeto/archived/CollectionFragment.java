/*
 * Shows the customers of one group, fetched in the background, and filters them as the user types,
 * matching either the customer name or the group name. Five parallel lists hold each row's
 * customer name, group name, plan name, customer id and group id. The search builds temporary
 * lists in the same layout. isSearchEnabled records which set backs the list on screen, so a tap
 * reads ids from the right lists before opening AddAmountPerson. LoadAllCustomers replaces the
 * main lists when it finishes and puts the unfiltered list back on screen.
 */
package com.ixbeto.archived;

import android.annotation.SuppressLint;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.ixbeto.chitappdemo.R;
import com.ixbeto.collection.AddAmountPerson;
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

@SuppressLint("DefaultLocale")
public class CollectionFragment extends SherlockFragment implements AdapterView.OnItemClickListener, TextWatcher {
	
	private ProgressDialog pDialog;
	IndexableListView persons;
	EditText search;
	SharedPreferences prefs;
	/**
	 * These lists and the two id lists below are parallel: index i in each describes the same row,
	 * and every loop here relies on them having equal length.
	 */
	ArrayList<String> groupName, planName, customerName, tempCustomerList, tempGroupList, tempPlanList;
	JSONParser jParser = new JSONParser();
	/**
	 * json and allArrays are written from the background thread in doInBackground.
	 */
	JSONObject json = null;
	JSONArray allArrays = null;
	/**
	 * The temp lists are rebuilt on every text change and are read only while isSearchEnabled is
	 * true.
	 */
	ArrayList<Integer> customerId, groupId, tempCustomerId, tempGroupId;
	PersonAdapter customerAdapter;
	View myview;
	/**
	 * True when the filtered temp lists back the list view, false when the full lists do.
	 */
	Boolean  isSearchEnabled = false ;

	/**
	 * Keys read from the server reply and from each row object in its parameters array.
	 */
	private static final String TAG_SUCCESS = "success" ;
	private static final String TAG_PARAMETERS = "parameters";
	private static final String TAG_CUSTOMER_NAME = "customer_name";
	private static final String TAG_GROUP_NAME = "group_name";
	private static final String TAG_PLAN_NAME = "plan_name";
	private static final String TAG_CUSTOMER_ID = "customer_id";
	private static final String TAG_GROUP_ID = "group_id";
	
	ProgressBar loading;
	TextView tvEmpty;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root is kept so onActivityCreated can look up the child views.
		myview = inflater.inflate(R.layout.search_person, container, false);
		return myview;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Retaining the instance keeps the fragment and its loaded lists across configuration
		// changes such as rotation.
		setRetainInstance(true);
		prefs = getActivity().getPreferences(Context.MODE_PRIVATE);

		search = (EditText)myview.findViewById(R.id.etSearch);
		persons = (IndexableListView)myview.findViewById(R.id.lvPersons);
		loading = (ProgressBar)myview.findViewById(R.id.loading);
		tvEmpty = (TextView)myview.findViewById(R.id.tvEmpty);
		tvEmpty.setVisibility(View.GONE);
		// Starting with empty lists lets a search typed before the load finishes run over no rows
		// rather than over null lists.
		groupName = new ArrayList<String>();
		planName = new ArrayList<String>();
		customerName = new ArrayList<String>();
		customerId = new ArrayList<Integer>();
		groupId = new ArrayList<Integer>();

		persons.setOnItemClickListener(this);
		persons.setFastScrollEnabled(true);

		search.addTextChangedListener(this);

		// The results replace the lists only when the task completes.
		new LoadAllCustomers().execute();
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
		Intent i = new Intent(getActivity(), AddAmountPerson.class);
		// The position refers to whichever lists back the current adapter, so it must index that
		// same set; for example, position 0 after a search is the first match, not the first
		// customer.
		if(isSearchEnabled){
			i.putExtra("customerId", tempCustomerId.get(position));
			i.putExtra("CustomerName", tempCustomerList.get(position));
			i.putExtra("groupId", tempGroupId.get(position));
			// The employee id comes from shared preferences through MyFunctions, with 1 passed as
			// the fallback.
			i.putExtra("employeeId", MyFunctions.getSharedPrefs(getActivity(), "EmpUserId", 1));
		} else {
			i.putExtra("customerId", customerId.get(position));
			i.putExtra("CustomerName", customerName.get(position));
			i.putExtra("groupId", groupId.get(position));
			i.putExtra("employeeId", MyFunctions.getSharedPrefs(getActivity(), "EmpUserId", 1));
		}
		startActivity(i);
	}
	


	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence cs, int start, int before, int count) {

		int textlength = cs.length();
		int i=0;
		if (textlength==0){
			isSearchEnabled = false;
		}
		// An empty query matches every customer, so after any text change the filtered lists back
		// the adapter
		isSearchEnabled = true;
		tvEmpty.setVisibility(View.GONE);
		tempCustomerList = new ArrayList<String>();
		tempGroupList  = new ArrayList<String>();
		tempPlanList  = new ArrayList<String>();
		tempCustomerId = new ArrayList<Integer>();
		tempGroupId = new ArrayList<Integer>();
		// The first pass keeps rows whose customer name contains the query, in their original
		// order.
		for(String indvName : customerName){
			// A name shorter than the query cannot contain it, so the length test skips it before
			// any lowercasing.
			if (textlength <= indvName.length()) {
				// Both sides are lowercased with the English locale, so matching ignores case the
				// same way on every device.
				if( indvName.toLowerCase(Locale.ENGLISH).contains(cs.toString().toLowerCase(Locale.ENGLISH))) {
					tempCustomerList.add(indvName);
					tempGroupList.add(groupName.get(i));
					tempPlanList.add(planName.get(i));
					tempCustomerId.add(customerId.get(i));
					tempGroupId.add(groupId.get(i));
				}
			}
			i++;
		}
		i=0; 
		// The second pass appends rows matched only by group name, so customer matches always come
		// first. With customers Abe and Cy in groups G1 and Abc, the query "ab" gives Abe, then
		// Cy. i is reset because it indexes the parallel lists again.
		for(String indvGrpName : groupName){
			if (textlength <= indvGrpName.length()) {
				if( indvGrpName.toLowerCase(Locale.ENGLISH).contains(cs.toString().toLowerCase(Locale.ENGLISH))) {
					// This skips rows the first pass listed. If the query "ab" matched customer
					// "Abe" in the first pass, a group named "Abc" on that row would otherwise add
					// the row a second time.
					if(!customerName.get(i).toLowerCase(Locale.ENGLISH).contains(cs.toString().toLowerCase(Locale.ENGLISH))){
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
		// The empty text shows only when neither pass matched; it was hidden at the top of the
		// method.
		if (tempCustomerList.size()==0) {
			tvEmpty.setVisibility(View.VISIBLE);
		}
		// A new adapter over the temp lists is set on every change, replacing the full-list
		// adapter until the next load.
		persons.setAdapter(new PersonAdapter(getActivity(), tempCustomerList, tempGroupList, tempPlanList));

	}


	/**
	 * Fetches the customers of the selected group off the UI thread and hands them over in
	 * onPostExecute.
	 */
	class LoadAllCustomers extends AsyncTask<String, String, String> {
		// The task fills its own lists and onPostExecute hands them to the fragment, so a search
		// typed while the load runs reads lists that do not change under it.
		ArrayList<String> groupName = new ArrayList<String>(), planName = new ArrayList<String>(),
				customerName = new ArrayList<String>();
		ArrayList<Integer> customerId = new ArrayList<Integer>(), groupId = new ArrayList<Integer>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			tvEmpty.setVisibility(View.GONE);
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Loading All Customers. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			// The spinner stays visible until onPostExecute hides it.
			loading.setVisibility(View.VISIBLE);
		}

		protected String doInBackground(String... args) {
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("tag", "listForCollectionByGroup"));
			// The group id comes from the activity's preferences under selectedgroupId, with 3 as
			// the default, and is sent as a string.
			parameters.add(new BasicNameValuePair("groupId", prefs.getInt("selectedgroupId", 3)+""));
			MyFunctions.sop(parameters.toString());
			json = jParser.makeHttpRequest(getActivity().getResources().getString(R.string.url), "POST", parameters);
			Log.d("Collections : ", "" + json);

			try {
				// Rows are appended to the task's own lists, which start empty.
				if(json.getInt(TAG_SUCCESS) == 1){
					allArrays = json.getJSONArray(TAG_PARAMETERS);
					for(int i=0; i<allArrays.length(); i++){
						JSONObject c = allArrays.getJSONObject(i);
						customerName.add(c.getString(TAG_CUSTOMER_NAME));
						groupName.add(c.getString(TAG_GROUP_NAME));
						planName.add(c.getString(TAG_PLAN_NAME));
						customerId.add(c.getInt(TAG_CUSTOMER_ID));
						groupId.add(c.getInt(TAG_GROUP_ID));
					}
				} else {
					System.out.println("No Groups found");
				}
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * This runs on the UI thread, like onTextChanged, so swapping the list references here
		 * cannot happen in the middle of a search pass.
		 */
		protected void onPostExecute(String file_url) {
			CollectionFragment.this.groupName = groupName;
			CollectionFragment.this.planName = planName;
			CollectionFragment.this.customerName = customerName;
			CollectionFragment.this.customerId = customerId;
			CollectionFragment.this.groupId = groupId;
			// The hint shows the row count; for example, 12 loaded rows give "Search
			// Person/Group(12 People)".
			search.setHint("Search Person/Group("+customerName.size()+" People)");
			if (customerName.size()==0) {
				tvEmpty.setVisibility(View.VISIBLE);
			}
			customerAdapter = new PersonAdapter(getActivity(), customerName, groupName, planName);
			persons.setAdapter(customerAdapter);
			// The full list is on screen now, so taps index the full lists.
			isSearchEnabled = false;
			loading.setVisibility(View.GONE);
		}
	}
}
