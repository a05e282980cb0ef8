package com.ixbeto.auction;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.telephony.SmsManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragment;
import com.ixbeto.chitappdemo.R;
import com.ixbeto.global.JSONParser;
import com.ixbeto.global.MyFunctions;
import com.ixbeto.global.NetworkAvailability;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the send, date and time buttons and the plan spinner. Plans load first, then groups for
 * the chosen plan, then an SMS goes to each customer of the chosen group.
 */
public class SMSNotifierFragment extends SherlockFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	Button sendSms;
	/**
	 * Static so the nested static DatePickerFragment and TimePickerFragment can write the picked
	 * values back into these fields.
	 */
	static EditText selectedDate;
	static EditText selectedTime;
	static EditText place;
	ImageButton time,date;
	Spinner plansList;
	ArrayList<String> customerNames, customerPhNo;
	/**
	 * The receiver of the sent results, registered while smsPending messages still await theirs.
	 */
	BroadcastReceiver sentReceiver;
	int smsPending;

	// Progress Dialog
	private ProgressDialog pDialog;

	// Creating JSON Parser object
	JSONParser jParser = new JSONParser();

	/**
	 * Each id list runs parallel to its name list: index i of the spinner's list matches index i
	 * of the ids, so spinner positions map straight to ids.
	 */
	ArrayList<String> plans = new ArrayList<String>();
	ArrayList<String> planslist;
	private ArrayList<Integer> planId;
	JSONArray details = null;

	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	/**
	 * Plans, groups and customers all read their display name from the same "name" key.
	 */
	private static final String TAG_INDIVIDUAL = "name";
	private static final String TAG_CUSTOMER_NAME = "name";
	private static final String TAG_CUSTOMER_PHONE = "mobile";

	private static final String TAG_PARAMETERS = "parameters";
	private static final String TAG_PLAN_ID= "plan_id";
	private static final String TAG_GROUP_ID = "group_id";


	JSONObject json = null;
	ArrayList<String> groupslist;
	private ArrayList<Integer> groupsId;
	Spinner userGrpList;



	/**
	 * Called to have the fragment instantiate its user interface view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.sms_auction_notify, container, false);
	}



	/**
	 * Binds the views, fills in the current date and time and starts loading the plans.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);

		time = (ImageButton) getView().findViewById(R.id.imbtTimePicker);
		date = (ImageButton) getView().findViewById(R.id.imbtDatePicker);
		sendSms = (Button) getView().findViewById(R.id.btSendSms);
		sendSms.setOnClickListener(this);
		selectedDate = (EditText) getView().findViewById(R.id.etDate);
		selectedTime= (EditText) getView().findViewById(R.id.etTime);
		place = (EditText) getView().findViewById(R.id.etPlace);
		plansList = (Spinner) getView().findViewById(R.id.spPlan);
		userGrpList = (Spinner) getView().findViewById(R.id.spUserGrp);

		plansList.setOnItemSelectedListener(this);
		date.setOnClickListener(this);
		time.setOnClickListener(this);

		//Get current date time
		Calendar c = Calendar.getInstance(); 
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH counts from zero, so March (2) shows as "3".
		selectedDate.setText(day + "/" + (month+1) + "/" + year + " ");

		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		selectedTime.setText(pad(hour) + ":" + pad(minute));

		// Loading All Plan List in background Thread
		new LoadAllPlans().execute();
	}


	/**
	 * Checks place, then date, then time. Only the first empty field gets an error mark. Returns
	 * true only when all three are non-empty.
	 */
	public boolean validateFields() {
		boolean status = false;
		if(place.getText().toString().equals("")){
			place.setError("Place Cannot be empty");
		}else if(selectedDate.getText().toString().equals("")){
			selectedDate.setError("Date Cannot be empty");
		}else if(selectedTime.getText().toString().equals("")){
			selectedTime.setError("Time Cannot be empty");
		}else
			status = true;
		return status;
	}


	/**
	 * Zero-pads values under 10 so 9:05 reads "09:05".
	 */
	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	@Override
	public void onClick(View v) {

		DialogFragment newFragment;

		switch (v.getId()) {
		case R.id.imbtDatePicker:
			//Calling date picker Dialog Fragment
			newFragment = new DatePickerFragment();
			newFragment.show(getFragmentManager(), "datePicker");
			break;
		case R.id.imbtTimePicker:
			//Calling from Time picker Dialog Fragment
			newFragment = new TimePickerFragment();
			newFragment.show(getFragmentManager(), "timePicker");
			break;
		case R.id.btSendSms:
			// The group and network checks run only after the fields pass validation, so no request
			// starts with an empty field or without a group.
			if(validateFields()){	
				if (userGrpList.getSelectedItemPosition() < 0)
					Toast.makeText(getActivity(), "No Group Selected", Toast.LENGTH_SHORT).show();
				else if (NetworkAvailability.isNetworkAvailable(getActivity()))
					new sendSmsToUsers().execute();
				else
					Toast.makeText(getActivity(), "No Internet Connection Available",Toast.LENGTH_SHORT).show();
			}
			break;
		}

	}

	//DatePickerFragment class
	public static class DatePickerFragment extends 
	SherlockDialogFragment implements DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		public void onDateSet(DatePicker view, int year, int month, int day) {
			selectedDate.setText(day + "/" + (month+1) + "/" + year);
		}
	}

	//Dialog fragment for time picker
	public static class TimePickerFragment extends DialogFragment
	implements TimePickerDialog.OnTimeSetListener {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			// Use the current time as the default values for the picker
			final Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);

			// Create a new instance of TimePickerDialog and return it
			return new TimePickerDialog(getActivity(), this, hour, minute,
					DateFormat.is24HourFormat(getActivity()));
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			// Do something with the time chosen by the user
			selectedTime.setText(pad(hourOfDay) + ":" + pad(minute));

		}
	}


	/**
	 * Fetches the selected group's customers, then texts each one from onPostExecute on the UI
	 * thread.
	 */
	public class sendSmsToUsers extends AsyncTask<String, String, String> {

		/**
		 * Stays 0 if the response has no success key, which sends onPostExecute to the toast
		 * branch.
		 */
		int success;
		String errorMsg;
		/**
		 * Before starting background thread reset the customer lists and notify the user
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Fresh lists for each send, so a second send never reuses the customers from the
			// first.
			customerNames = new ArrayList<String>();
			customerPhNo = new ArrayList<String>();

			Toast.makeText(getActivity(), "Sending SMS to the Users in the background",
					Toast.LENGTH_SHORT).show();
		}

		/**
		 * getting All Customers of the selected group from url
		 * */
		protected String doInBackground(String... args) {
			// Building Parameters

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tag", "sendSmsByGroupId"));
			// The group id comes from the group spinner's position, which relies on groupsId
			// keeping the same order as the adapter built from groupslist.
			params.add(new BasicNameValuePair("groupId", String.valueOf(groupsId.get(userGrpList.getSelectedItemPosition()))));

			// getting JSON string from URL
			json = jParser.makeHttpRequest(getActivity().getResources().getString(R.string.url), "POST", params);

			// Check your log cat for JSON response
			Log.d("All Ph no and Names: ", "" + json);

			try {
				// Checking for SUCCESS TAG
				success = json.getInt(TAG_SUCCESS);

				if (success == 1) {
					// customers found
					JSONArray details = json.getJSONArray(TAG_PARAMETERS);

					// looping through All customers
					for (int i = 0; i < details.length(); i++) {
						JSONObject c = details.getJSONObject(i);

						// Storing each json item in variable
						String individualName = c.getString(TAG_CUSTOMER_NAME);
						String phNum = c.getString(TAG_CUSTOMER_PHONE);

						// Names and numbers are added in pairs, so both lists always have the same
						// length and share indexes.
						customerNames.add(individualName);
						customerPhNo.add(phNum);

					}
				} else {
					errorMsg = json.getString("message");
					// no customers found
					System.out.println("No Customers for SMS found");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				errorMsg = "No Response from the Server";
			}

			return null;
		}

		/**
		 * After completing background task send the SMS to each customer
		 * **/
		protected void onPostExecute(String file_url) {
			super.onPostExecute(file_url);
			// The screen was left while loading.
			if (getActivity() == null)
				return;
			if (success == 1){
				for (int i=0; i < customerNames.size(); i++) {
					// One SMS per customer. The i-th name goes with the i-th number.
					sendSms(customerNames.get(i), customerPhNo.get(i));
				}
			}
			else {
				Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
			}
		}

		public void sendSms(String name, String phNumber) {
			String SENT = "sent";
			// Action "sent", request code 0 and FLAG_UPDATE_CURRENT give every call the same
			// PendingIntent.
			PendingIntent sentPI = PendingIntent.getBroadcast(getActivity(), 0,
					new Intent(SENT), PendingIntent.FLAG_UPDATE_CURRENT);

			//receiver to check on the answer received: one for all messages still out, so each
			// result is toasted once, and it goes when the last result is in
			if (smsPending++ == 0)
				getActivity().registerReceiver(sentReceiver = new BroadcastReceiver(){
				@Override
				public void onReceive(Context context, Intent intent) {
					String message = "";
					// Result codes not listed here leave the message empty.
					switch (getResultCode())
					{
					case Activity.RESULT_OK:
						message = "Sending successful";
						break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						message = "Sending failed";
						break;
					case SmsManager.RESULT_ERROR_RADIO_OFF:
						message = "Radio off";
						break;
					case SmsManager.RESULT_ERROR_NULL_PDU:
						message = "No PDU defined";
						break;
					case SmsManager.RESULT_ERROR_NO_SERVICE:
						message = "No service";
						break;
					}
					MyFunctions.sop(message);
					Toast.makeText(context, message, Toast.LENGTH_LONG).show();
					if (--smsPending == 0)
						context.unregisterReceiver(this);
				}
			},new IntentFilter(SENT));

			SmsManager smsmanager;
			smsmanager= SmsManager.getDefault();

			// Date, time and place are read when each SMS is built, not when the task started.
			String sms = getResources().getString(R.string.app_name) + "\n"
					+ "Dear, " + name + " An auction has been scheduled on "
					+ selectedDate.getText().toString() + " at " + selectedTime.getText().toString() + "\n" 
					+ "Venue: " + place.getText().toString() + "\n" +
					" Please attend it if you would like to withdraw amount for this month";
			// Sent in as many parts as the text needs; the last part's result stands for the message.
			ArrayList<String> parts = smsmanager.divideMessage(sms);
			ArrayList<PendingIntent> sentPIs = new ArrayList<PendingIntent>(Collections.nCopies(parts.size() - 1, (PendingIntent) null));
			sentPIs.add(sentPI);
			smsmanager.sendMultipartTextMessage(phNumber, null, parts, sentPIs, null);
		}
	}


	/**
	 * Releases the sent-result receiver if results are still out when the screen goes.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (smsPending > 0)
			getActivity().unregisterReceiver(sentReceiver);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		switch(parent.getId()){
		// Each plan selection reloads the groups. Setting the plan adapter selects position 0, so
		// groups for the first plan load right after plans arrive.
		case R.id.spPlan:	new LoadAllGroups().execute(String.valueOf(planId.get(position)));
		break;
		}

	}



	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Background Async Task to Load all plans by making HTTP Request
	 * */
	class LoadAllPlans extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The lists are replaced before the background work starts, so the request fills empty
			// lists.
			planslist= new ArrayList<String>();
			planId = new ArrayList<Integer>();


			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Loading Plan Names. Please wait...");
			pDialog.setIndeterminate(false);
			// Not cancelable, which keeps the screen blocked until the plan list has loaded.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting All plans from url
		 * */
		protected String doInBackground(String... args) {
			// Building Parameters

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tag", "listAllPlans"));

			// getting JSON string from URL
			json = jParser.makeHttpRequest(getActivity().getResources().getString(R.string.url), "POST", params);

			// Check your log cat for JSON response
			Log.d("All Plans: ", "" + json);

			try {
				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);

				if (success == 1) {
					// plans found
					JSONArray details = json.getJSONArray(TAG_PARAMETERS);

					// looping through All plans
					for (int i = 0; i < details.length(); i++) {
						JSONObject c = details.getJSONObject(i);

						// Storing each json item in variable
						String individualPlanName = c.getString(TAG_INDIVIDUAL);

						planslist.add(individualPlanName);
						planId.add(c.getInt(TAG_PLAN_ID));
					}
				} else {
					// no plans found
					System.out.println("No Plans found");
				}
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			if (getActivity() == null)
				return;
			// updating UI from Background Thread
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					plansList.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item,planslist));
				}
			});
		}
	}

	/**
	 * Background Async Task to Load all groups of a plan by making HTTP Request
	 * */
	class LoadAllGroups extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Replaced on each plan change, so groups from the previously selected plan never stay
			// in the spinner.
			groupslist= new ArrayList<String>();
			groupsId = new ArrayList<Integer>();

			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Loading Group Names. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting All groups of the plan from url
		 * */
		protected String doInBackground(String... args) {
			// Building Parameters

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tag", "getGroupByPlanId"));
			// args[0] is the plan id passed in as a string by onItemSelected.
			params.add(new BasicNameValuePair("planId", args[0]));

			// getting JSON string from URL
			json = jParser.makeHttpRequest(getActivity().getResources().getString(R.string.url), "POST", params);

			// Check your log cat for JSON response
			Log.d("All Groups: ", "" + json);

			try {
				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);

				if (success == 1) {
					// groups found
					JSONArray details = json.getJSONArray(TAG_PARAMETERS);

					// looping through All groups
					for (int i = 0; i < details.length(); i++) {
						JSONObject c = details.getJSONObject(i);

						// Storing each json item in variable
						String individualname = c.getString(TAG_INDIVIDUAL);

						groupslist.add(individualname);
						groupsId.add(c.getInt(TAG_GROUP_ID));
					}
				} else {
					// no groups found
					System.out.println("No Groups found");
				}
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			if (getActivity() == null)
				return;
			// updating UI from Background Thread
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					userGrpList.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item,groupslist));
				}
			});
		}
	}

}
