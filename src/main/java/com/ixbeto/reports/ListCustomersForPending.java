/*
 * Shows the customers with their group and plan in an indexable list, loaded from the server by a
 * background task, and opens PendingByCustomer for a tapped row. Five parallel lists hold the
 * server rows by index. Each change to the search text builds five filtered lists and swaps the
 * adapter to them. isSearchEnabled tells the click handler which set of lists the tapped position
 * indexes into, so the adapter on screen and the lists read must stay in step.
 */
package com.ixbeto.reports;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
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

public class ListCustomersForPending extends SherlockActivity implements AdapterView.OnItemClickListener,TextWatcher {
	
	ArrayList<String> groupName,customerName,tempCustomerList,tempGroupList,tempPlanList;
	ArrayList<Integer> tempCustomerId,tempGroupId;
	/**
	 * Each index across customerName, groupName, planName, customerId and groupId describes one
	 * server row.
	 */
	ArrayList<Integer> groupId,customerId;
	ArrayList<String> planName;
	PersonAdapter customerAdapter;
	IndexableListView lvListCusForPending;
	
	private ProgressDialog pDialog;
	
	//setup JSON Parser
	JSONParser jParser = new JSONParser();
	JSONObject json = null;
	JSONArray allArrays = null;
	
	private static final String TAG_PARAMETERS = "parameters";
	private static final String TAG_CUSTOMER_ID = "customer_id";
	private static final String TAG_CUSTOMER_NAME = "customer_name";
	private static final String TAG_GROUP_ID = "group_id";
	private static final String TAG_GROUP_NAME = "group_name";
	private static final String TAG_PLAN_NAME = "plan_name";
	
	private static final String TAG_SUCCESS = "success";
	EditText search;
	TextView tvEmpty;
	/**
	 * Once onTextChanged sets this to true, clicks are resolved against the temp lists.
	 */
	Boolean isSearchEnabled = false;
	SharedPreferences prefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.report_pending_customer);
        lvListCusForPending = (IndexableListView)findViewById(R.id.lvListCusForPending);
        search = (EditText)findViewById(R.id.etSearch);
        tvEmpty = (TextView)findViewById(R.id.tvEmpty);
        lvListCusForPending.setOnItemClickListener(this);
        
        groupName = new ArrayList<String>();
        planName = new ArrayList<String>();
        customerName = new ArrayList<String>();
        customerId = new ArrayList<Integer>();
        groupId = new ArrayList<Integer>();
        
        search.addTextChangedListener(this);
        // Loading starts here, and the list has no adapter until the task finishes.
        new LoadAllCustomers().execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// pos indexes the lists behind the adapter now on screen: the filtered lists after any
		// search text change, the full lists before one.
		if(isSearchEnabled){
			startActivity(new Intent(getApplicationContext(), PendingByCustomer.class)
						.putExtra("customerId", tempCustomerId.get(pos))
						.putExtra("groupId", tempGroupId.get(pos))
			);
		}
		else{
			startActivity(new Intent(getApplicationContext(), PendingByCustomer.class)
						.putExtra("customerId", customerId.get(pos))
						.putExtra("groupId", groupId.get(pos))
			);
		}
	}
	
	//background task that loads all customers.
	class LoadAllCustomers extends AsyncTask<String, String, String>{
		View loading;
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			pDialog = new ProgressDialog(ListCustomersForPending.this);
			pDialog.setMessage("Loading All Customers. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("tag", "listForCollection"));
			// Posts tag=listForCollection to the url string resource. A null reply makes getInt
			// throw NullPointerException, which is caught below, so the lists stay empty.
			json = jParser.makeHttpRequest(getResources().getString(R.string.url), "POST", parameters);
			Log.d("Collections : ", "" + json);
			try {
				int success=json.getInt(TAG_SUCCESS);
				// Only success 1 is read, and each object in parameters appends one entry to all
				// five lists in turn. Example: two objects give lists of size 2, with index 1
				// holding the second row's name, group, plan and ids.
				if(success==1){
					allArrays = json.getJSONArray(TAG_PARAMETERS);
					for(int i=0;i<allArrays.length();i++){
						JSONObject c = allArrays.getJSONObject(i);
						customerName.add(c.getString(TAG_CUSTOMER_NAME));
						groupName.add(c.getString(TAG_GROUP_NAME));
						planName.add(c.getString(TAG_PLAN_NAME));
						customerId.add(c.getInt(TAG_CUSTOMER_ID));
						groupId.add(c.getInt(TAG_GROUP_ID));
					}
				} else{
					System.out.println("No Groups found");
				}
			}catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					customerAdapter = new PersonAdapter(getApplicationContext(), customerName, groupName, planName);
					
					//fill values in list
					lvListCusForPending.setAdapter(customerAdapter);
				}
			});
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence cs, int start, int before, int count) {
		// Each change rebuilds the filtered lists from the full ones, so the results never depend
		// on earlier keystrokes.
		int textlength = cs.length();
		if(textlength==0){
			isSearchEnabled = false;
		}
		isSearchEnabled = true;
		tvEmpty.setVisibility(View.GONE);
		tempCustomerList = new ArrayList<String>();
		tempGroupList = new ArrayList<String>();
		tempPlanList = new ArrayList<String>();
		
		tempCustomerId = new ArrayList<Integer>();
		tempGroupId = new ArrayList<Integer>();
		
		int i=0;
        // The customer-name pass lowercases with English casing. A name matches if it starts with
        // the text or has it right after a space. Example: "ra" matches "Ravi K" and "Anil Rao"
        // but not "Kiran". i keeps the index into the parallel lists.
        for (String indvName : customerName) {
        	if (textlength <= indvName.length()) {
        		if(indvName.toLowerCase(Locale.ENGLISH).startsWith(cs.toString().toLowerCase(Locale.ENGLISH)) || indvName.toLowerCase(Locale.ENGLISH).contains(" "+cs.toString().toLowerCase(Locale.ENGLISH))) {
        			tempCustomerList.add(indvName);

        			tempGroupList.add(groupName.get(i));
        			tempPlanList.add(planName.get(i));
        			
        			tempCustomerId.add(customerId.get(i));
        			tempGroupId.add(groupId.get(i));
        		}
        	}
        	i++;
        }
        //search the group name.
        i=0;
        // In the group-name pass, a group containing the text anywhere adds its row unless that
        // customer name is already listed. So a row found by name is not repeated, and neither is
        // a second row sharing that name.
        for (String indvGrpName : groupName) {
        	if (textlength <= indvGrpName.length()) {
        		if(indvGrpName.toLowerCase(Locale.ENGLISH).contains(cs.toString().toLowerCase(Locale.ENGLISH))){
        			if(tempCustomerList.indexOf(customerName.get(i))==-1){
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
        
        // tvEmpty was hidden above, so it shows only when the current text matches nothing.
        if(tempCustomerList.size()==0){
        	tvEmpty.setVisibility(View.VISIBLE);
        }
		
        // Positions in this adapter match the temp lists, which onItemClick relies on.
        lvListCusForPending.setAdapter(new PersonAdapter(this, tempCustomerList, tempGroupList, tempPlanList));
	}

}
