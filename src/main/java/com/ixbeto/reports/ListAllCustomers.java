/*
 * Shows every customer fetched from the server in an indexed, searchable list and opens a
 * per-customer report on tap. onActivityCreated binds the views and starts LoadAllCustomers, which
 * posts tag listForCollection and fills five parallel lists in the background, then sets a
 * PersonAdapter over them. Typing in the search box builds filtered copies of those lists with the
 * same index alignment. isSearchEnabled tells onItemClick which set a tapped position refers to,
 * and the chosen ids go to the activity's private preferences before ReportByCustomer replaces
 * this fragment.
 */
package com.ixbeto.reports;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
public class ListAllCustomers extends SherlockFragment implements AdapterView.OnItemClickListener,TextWatcher{

	/**
	 * These five lists are parallel: index i in each describes the same customer, and every add or
	 * filter step keeps them in step.
	 */
	ArrayList<String> groupName;
	ArrayList<String> planName;
	ArrayList<String> customerName;
	ArrayList<Integer> customerId;
	ArrayList<Integer> groupId;
	private ProgressDialog pDialog;
	JSONParser jParser = new JSONParser();
	View myview;
	JSONObject json = null;
	JSONArray allArrays = null;

	SharedPreferences prefs;
	SharedPreferences.Editor editor;

	PersonAdapter customerAdapter;
	IndexableListView persons;
	EditText search;

	Boolean isSearchEnabled = false;

	/**
	 * Filtered copies built by onTextChanged, laid out in parallel like the full lists; they back
	 * the list while isSearchEnabled is true.
	 */
	ArrayList<String> tempCustomerList;
	ArrayList<String> tempGroupList;
	ArrayList<String> tempPlanList;
	ArrayList<Integer> tempCustomerId;
	ArrayList<Integer> tempGroupId;
	
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_PARAMETERS = "parameters";
	private static final String TAG_CUSTOMER_NAME = "customer_name";
	private static final String TAG_GROUP_NAME = "group_name";
	private static final String TAG_PLAN_NAME = "plan_name";
	private static final String TAG_CUSTOMER_ID = "customer_id";
	private static final String TAG_GROUP_ID = "group_id";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myview = inflater.inflate(R.layout.search_person, container, false);
		
		return myview;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clearing the box can run onTextChanged, which leaves isSearchEnabled true, so the flag
		// is reset after setText. An empty query keeps every name, so the shown rows still line up
		// with the full lists.
		search.setText("");
		isSearchEnabled = false;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		search = (EditText) myview.findViewById(R.id.etSearch);
		persons = (IndexableListView) myview.findViewById(R.id.lvPersons);
		groupName = new ArrayList<String>();
		planName = new ArrayList<String>();
		customerName = new ArrayList<String>();
		customerId = new ArrayList<Integer>();
		groupId = new ArrayList<Integer>();

		persons.setOnItemClickListener(this);
		persons.setFastScrollEnabled(true);
		search.addTextChangedListener(this);
		// Views and lists must exist before the task starts, since the task appends to the lists
		// and its result is handed to persons.
		new LoadAllCustomers().execute();
	}

	class LoadAllCustomers extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Loading All Customers. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {

			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("tag", "listForCollection"));

			// Runs on the worker thread. A null reply makes json.getInt throw
			// NullPointerException, which the catch below absorbs, leaving the lists empty.
			json = jParser.makeHttpRequest(getActivity().getResources().getString(R.string.url), "POST", parameters);
			Log.d("Collections : ", "" + json);
			try {
				int success = json.getInt(TAG_SUCCESS);
				if (success == 1) {
					allArrays = json.getJSONArray(TAG_PARAMETERS);

					// Each JSON object adds one entry to each of the five lists, which is what
					// keeps them aligned by index.
					for (int i = 0; i < allArrays.length(); i++) {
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

		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// The screen was left while loading.
			if (getActivity() == null)
				return;
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The adapter gets only the display lists; ids are looked up by position in
					// onItemClick.
					customerAdapter = new PersonAdapter (
							getActivity(), customerName, groupName,planName);
					persons.setAdapter(customerAdapter);
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {

		SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
		editor = prefs.edit();
		
		// Positions refer to whichever lists the adapter currently shows: the filtered copies
		// while searching, otherwise the full lists.
		if(isSearchEnabled){
			editor.putInt("selectedCustomerId", tempCustomerId.get(position));
			editor.putInt("selectedGroupId", tempGroupId.get(position));
		}
		else
		{
			editor.putInt("selectedCustomerId", customerId.get(position));
			editor.putInt("selectedGroupId", groupId.get(position));
		}
		// commit() writes synchronously, so both ids are stored before the fragment transaction
		// starts.
		editor.commit();

		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ReportByCustomer llf = new ReportByCustomer();
		ft.replace(R.id.content_frame, llf);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack("listCustomers");
		ft.commit();


	}

	@Override
	public void afterTextChanged(Editable arg0) {

	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

	}

	/*
	 * Filter the list on text change
	 */
	@Override
	public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
		int textlength = cs.length();
		int i = 0;
		if (textlength == 0)
		{
			isSearchEnabled = false;
		}
		isSearchEnabled = true;

		tempCustomerList = new ArrayList<String>();
		tempGroupList = new ArrayList<String>();
		tempPlanList = new ArrayList<String>();
		tempCustomerId = new ArrayList<Integer>();
		tempGroupId = new ArrayList<Integer>();

		for(String indvName: customerName){
			// A name shorter than the query cannot contain it, so the cheaper length check screens
			// it out first.
			if(textlength <= indvName.length())
			{
				// Case-insensitive substring test in the English locale: for query "an", both
				// "Anil" and "Mohan" match, and an empty query matches every name.
				if(indvName.toLowerCase(Locale.ENGLISH).contains(cs.toString().toLowerCase(Locale.ENGLISH)))
				{
					tempCustomerList.add(indvName);
					tempGroupList.add(groupName.get(i));
					tempPlanList.add(planName.get(i));
					tempCustomerId.add(customerId.get(i));
					tempGroupId.add(groupId.get(i));
				}
			}
			// i counts every name, matched or not, so it stays the index into the other four full
			// lists.
			i++;
		}
		persons.setAdapter(new PersonAdapter (
				getActivity(), tempCustomerList, tempGroupList,tempPlanList));

	}





}
