/*
 * Lists one customer's installments in one group, fetched by the customerId and groupId from the
 * launching intent. When a row shown as not paid is tapped, it offers to text the customer a
 * payment reminder. LoadPendingDetails fills two parallel lists that PendingCustomerListAdapter
 * turns into rows. A confirmed tap runs GetPhoneNumber, which looks up the customer's number on
 * the server and then calls sendSms on the main thread.
 */
package com.ixbeto.reports;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.ixbeto.chitappdemo.R;
import com.ixbeto.global.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingByCustomer extends SherlockActivity implements AdapterView.OnItemClickListener {

	private ProgressDialog pDialog;
	
	JSONParser jParser = new JSONParser();
	JSONObject json = null;
	JSONArray allArrays = null;
	ArrayList<Integer> installmentNo;
	ArrayList<String> amount;
		
	ListView lvListPendingHistory;
	
	int customerId,groupId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_pending_indv_customer);
		
		lvListPendingHistory = (ListView)findViewById(R.id.lvListPendingHistory);
		lvListPendingHistory.setOnItemClickListener(this);
		// Both ids come from the extras set by ListCustomersForPending, and the load below sends
		// them to the server.
		customerId = getIntent().getExtras().getInt("customerId");
		groupId = getIntent().getExtras().getInt("groupId");
		new LoadPendingDetails().execute();
	}
	
	
	//Send SMS
	public void sendSms(String phNumber)
    {
        // The message goes out with no sent or delivery intents, so the toast reports only that
        // the send was requested, not that it arrived.
        SmsManager smsmanager = SmsManager.getDefault();
        smsmanager.sendTextMessage(phNumber, null, "Dear Customer, This is a remainder from Chit Funds that you have not paid the amount for this month, Kindly pay it soon.", null, null);
        Toast.makeText(getApplicationContext(), "SMS Sent to "+phNumber, Toast.LENGTH_LONG).show();
    };

	@Override
	public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
		TextView amt = (TextView)v.findViewById(R.id.tvAmtPaid);
		// This matches the exact text PendingCustomerListAdapter writes for a row whose amount is
		// null, so that wording must change in both places together. position is not used: the
		// number looked up is always for this screen's customerId.
		if(amt.getText().toString().equals("Amount Paid: NOT PAID")){
			new AlertDialog.Builder(this)
			.setTitle("Send SMS")
			.setMessage("Are you sure you want to send remainder SMS to the customer?")
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					//Get Phone Number of the customer and send SMS
					new GetPhoneNumber().execute();
				}})
			.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}})
			.setIcon(android.R.drawable.ic_dialog_alert).show();
		}
	}
	
	class GetPhoneNumber extends AsyncTask<String, String, String>{
		String phoneNumber;
		private static final String TAG_SUCCESS = "success";
		private static final String TAG_PARAMETERS = "parameters";
		
		/**
		 * Defaults to 0. A failed request or a null reply, whose NullPointerException is caught
		 * below, leaves it at 0, and onPostExecute then shows the failure toast instead of
		 * sending.
		 */
		int success;
		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("tag","getPhoneNumberByCustomerId"));
			
			parameters.add(new BasicNameValuePair("customerId", customerId+""));
			json = jParser.makeHttpRequest(getResources().getString(R.string.url), "POST", parameters);
			Log.d("Phone: ", "" + json);
			
			try {
				success=json.getInt(TAG_SUCCESS);
				if(success==1){
					// The number is read as a plain string under parameters, not as an array as in
					// the other requests.
					phoneNumber = json.getString(TAG_PARAMETERS);
				} else{
					System.out.println("No Phone Number found");
				}
			}catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}
			return null;
		}

        @Override
        protected void onPostExecute(String result) {
        	super.onPostExecute(result);
        	// This runs on the main thread after doInBackground, so the success and phoneNumber
        	// fields it wrote are read here.
        	if(success==1){
        		sendSms(phoneNumber);
        	} else{
    			Toast.makeText(getApplicationContext(), "Unable to retrieve Phone Number of Customer", Toast.LENGTH_LONG).show();
    		}
        }
	}
	
	class LoadPendingDetails extends AsyncTask<String, String, String>{
		private static final String TAG_PARAMETERS = "parameters";
		private static final String TAG_INSTALLMENT_NO = "installment";
		private static final String TAG_AMOUNT = "amount";
		private static final String TAG_SUCCESS = "success";
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			
			// Fresh lists are made on each run, before doInBackground appends to them.
			installmentNo = new ArrayList<Integer>();
			amount = new ArrayList<String>();
			
			pDialog = new ProgressDialog(PendingByCustomer.this);
			pDialog.setMessage("Loading Customers Pending Details. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("tag","getCustomerPaymentDetails"));
			
			parameters.add(new BasicNameValuePair("customerId", customerId+""));
			// The server is asked for this customer's payments in this one group only.
			parameters.add(new BasicNameValuePair("groupId", groupId+""));
			
			json = jParser.makeHttpRequest(getResources().getString(R.string.url), "POST", parameters);
			Log.d("Pending by customer : ", "" + json);
			
			try {
				int success=json.getInt(TAG_SUCCESS);
				if(success==1){
					allArrays = json.getJSONArray(TAG_PARAMETERS);
					for(int i=0;i<allArrays.length();i++){
						JSONObject c = allArrays.getJSONObject(i);
						
						try{
							// The installment arrives as a string and is parsed. A row whose
							// installment fails to parse is skipped, amount and all.
							installmentNo.add(Integer.parseInt(c.getString(TAG_INSTALLMENT_NO)));
						} catch(Exception e){ continue; }
						// The amount is added only after the installment has parsed, so a row
						// skipped above adds to neither list and its neighbours stay paired by
						// index.
						amount.add(c.getString(TAG_AMOUNT));
					}
				} else{
					System.out.println("No Records found");
				}
			}catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
	        
	        pDialog.dismiss();
	        runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	// With no data, as after a failed request, the adapter gets empty lists and
	            	// the screen shows no rows.
	            	lvListPendingHistory.setAdapter(new PendingCustomerListAdapter(PendingByCustomer.this, installmentNo, amount));
	            }
			});
		}
	}

}
