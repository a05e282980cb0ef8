/*
 * Shows the payment history of the customer whose id is stored in the activity's preferences. Once
 * the activity exists, it starts a background load that posts the customer and group ids to the
 * server URL. The load parses the reply into three parallel string lists and a running total, then
 * fills the list view and the total label. The lists and the total are fragment fields shared by
 * the background task and the UI. The graph button hands the amounts and dates to GraphReport in a
 * new activity.
 */
package com.ixbeto.reports;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.ixbeto.chitappdemo.R;
import com.ixbeto.global.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportByCustomer extends SherlockFragment implements View.OnClickListener {

	ProgressDialog pDialog;
	ArrayList<String> payDates;
	ArrayList<String> amount;
	ArrayList<String> empName;
	ListView lvCustomerCollection;
	SharedPreferences prefs;
	Button graph;

	private static final String TAG_SUCCESS = "success";
	private static final String TAG_PAY_DATE = "pay_date";
	private static final String TAG_AMOUNT = "amount";
	private static final String TAG_EMPLOYEE_NAME = "employee_name";
	private static final String TAG_PARAMETERS = "parameters";
	
	// parameters JSONArray
	JSONArray payments = null;
	// Details JSONObject
	JSONObject json ;
	
	/**
	 * Sum of all amounts in the last load, reset in onPreExecute; it is an int, so each compound
	 * addition of a parsed double drops the fraction: amounts 12.5 then 7.5 give 12, then 19.
	 */
	int totalAmtPaid=0;
	TextView tvTotal;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.report_customer, container, false);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// getPreferences is tied to the hosting activity, so the selected ids must have been saved
		// through that same activity's preferences.
		prefs=getActivity().getPreferences(Context.MODE_PRIVATE);
		
		graph=(Button)getView().findViewById(R.id.btViewGraph);
		graph.setOnClickListener(this);
		
		lvCustomerCollection = (ListView) getView().findViewById(
				R.id.lvCustomerCollection);
		
		tvTotal=(TextView)getView().findViewById(R.id.tvTotal);

		// Started only after prefs and the views above are set, because the task reads all of
		// them.
		new LoadPaymentHistory().execute();

	}

	class LoadPaymentHistory extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Fresh lists and total for each load. The three lists run in parallel: index i of
			// each describes the same payment.
			totalAmtPaid = 0;
			payDates= new ArrayList<String>();
			amount= new ArrayList<String>();
			empName=new ArrayList<String>();
			
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Loading Payment History. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting the payment history of the selected customer from url
		 * */
		protected String doInBackground(String... args) {

			// getting JSON string from URL
			JSONParser jParser = new JSONParser();

			// Building Parameters
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();

			parameters.add(new BasicNameValuePair("tag", "getPaymentHistory"));
			// Both ids fall back to 3 when their key is missing, and are sent as decimal strings.
			parameters.add(new BasicNameValuePair("customerId", prefs.getInt("selectedCustomerId", 3)+""));
			parameters.add(new BasicNameValuePair("groupId", prefs.getInt("selectedGroupId", 3)+""));
			
			json = jParser.makeHttpRequest(getActivity().getResources().getString(R.string.url),
					                       "POST", parameters);

			// Check your log cat for JSON reponse
			Log.d("All Payment History: ", "" + json);
			
			// A null response makes json.getInt throw NullPointerException, which is caught with
			// JSON errors; rows parsed before a failure stay in the lists and the UI still
			// updates.
			try {
				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);
				// Any success value other than 1 leaves the lists empty, so the list shows no rows
				// and the total reads 0.
				if (success == 1) {

					payments = json.getJSONArray(TAG_PARAMETERS);

					// looping through All Payment History
					for (int i = 0; i < payments.length(); i++) {
						JSONObject c = payments.getJSONObject(i);

						//to get total amount collected
						totalAmtPaid+=Double.parseDouble(c.getString(TAG_AMOUNT));
						
						
						//Adding to customer pay summary array
						payDates.add(c.getString(TAG_PAY_DATE));
						amount.add(c.getString(TAG_AMOUNT));
						empName.add(c.getString(TAG_EMPLOYEE_NAME));

					}

				} else {

					System.out.println("No Reports found");
				}
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String file_url) {

			// dismiss the dialog
			pDialog.dismiss();
			// The screen was left while loading.
			if (getActivity() == null)
				return;
			// updating UI

			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// The total label and graph button are made visible here, once a load has
					// finished.
					tvTotal.setVisibility(View.VISIBLE);
					graph.setVisibility(View.VISIBLE);
					
					tvTotal.setText("Total Amount Collected: Rs. "+totalAmtPaid);
					
					// A new adapter is set on each load, replacing the previous rows.
					lvCustomerCollection.setAdapter(new CustomerReportAdapter(getActivity(), payDates, amount,empName));
					
				}
			});
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		
		case R.id.btViewGraph:
			// Sends the lists from the most recent load; they are non-null once onPreExecute has
			// run, which happens inside execute in onActivityCreated.
			Intent i= new Intent(getActivity(), GraphReport.class);
			i.putExtra("amount", amount);
			i.putExtra("dates", payDates);
			
			startActivity(i);
			break;

		}
	}

}
