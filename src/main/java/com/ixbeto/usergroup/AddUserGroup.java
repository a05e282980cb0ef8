/*
 * Collects a new group's name, start date, member count, duration, commission and daily collection
 * for the plan passed in the launching intent, and posts them to the server. onCreate binds the
 * fields and seeds the date from today. The date button opens a picker whose listener updates both
 * the stored year, month and day and the date field. Submit runs validateFields, checks the
 * network, then starts SaveGroupDetails, which sends the form and reports the result in a toast.
 */
package com.ixbeto.usergroup;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ixbeto.chitappdemo.R;
import com.ixbeto.global.JSONParser;
import com.ixbeto.global.NetworkAvailability;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AddUserGroup extends Activity implements View.OnClickListener {

	ImageButton close, date;
	Button submit;
	EditText groupName, selectedDate, noOfMembers, duration,etCommission, etDailyCollection;
	JSONParser jParser = new JSONParser();
	/**
	 * Set in onCreate from the url string resource; SaveGroupDetails posts to it, so it must be
	 * set before any submit.
	 */
	private static String url_add_group;
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_MESSAGE = "message";
	/**
	 * Holds the server's message, or a no-response text. A JSONException leaves it as it was, so
	 * the error toast may repeat an earlier message or show nothing after "Error: ".
	 */
	String errorMsg = "";
	/**
	 * Read from the "planid" extra and sent as planId. The launching intent must carry extras, and
	 * Bundle.getInt gives 0 if the key is absent.
	 */
	int selectedPlanId;
	/**
	 * year, month and day are shared by onCreate, the picker's initial position and its listener.
	 * month keeps Calendar's zero-based value.
	 */
	private int year;
	private int month;
	private int day;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_user_group);

		url_add_group = getResources().getString(R.string.url);
		close = (ImageButton) findViewById(R.id.imbtClose);
		date = (ImageButton) findViewById(R.id.imbtDatePicker);
		submit = (Button) findViewById(R.id.btSubmitPlan);
		selectedDate = (EditText) findViewById(R.id.etDateofStart);
		groupName = (EditText) findViewById(R.id.etGrpName);
		noOfMembers = (EditText) findViewById(R.id.etNoOfMembers);
		etDailyCollection = (EditText) findViewById(R.id.etDailyCollection);
		etCommission = (EditText) findViewById(R.id.etCommission);
		// Get the selected plan id 
		selectedPlanId = getIntent().getExtras().getInt("planid");
		duration = (EditText) findViewById(R.id.etDuration);
		// Adding Click Listeners
		close.setOnClickListener(this);
		date.setOnClickListener(this);
		submit.setOnClickListener(this);

		// To get the current date
		Calendar cal = Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DAY_OF_MONTH);
		// Month is shifted by one only for display, so Calendar.MONTH 0 shows as 1. The trailing
		// space stays in the text and is sent as part of the date.
		selectedDate.setText(new StringBuilder().
				append(day).append("-").
				append(month + 1).append("-")
				.append(year).append(" "));
		
	}

	/**
	 * Checks fields in form order and stops at the first empty one, so only one error shows per
	 * tap. Text is not trimmed, so a field holding only a space passes.
	 */
	public boolean validateFields() {
		boolean flag = false;
		if (groupName.getText().toString().equals("")) {
			groupName.setError("Group Name Cannot be empty");
		} else if (selectedDate.getText().toString().equals("")) {
			selectedDate.setError("Date Cannot be empty");
		} else if (noOfMembers.getText().toString().equals("")) {
			noOfMembers.setError("Number of Members Cannot be empty");
		} else if (duration.getText().toString().equals("")) {
			duration.setError("Duration Cannot be empty");
		} else if (etCommission.getText().toString().equals("")) {
			etCommission.setError("Commission Cannot be empty");
		} else if (etDailyCollection.getText().toString().equals("")) {
			etDailyCollection.setError("Daily Collection Cannot be empty");
		} else flag = true;
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imbtDatePicker:
			showDialog(DATE_PICKER_ID);
			break;
		case R.id.imbtClose:
			finish();
			break;
		case R.id.btSubmitPlan:
			// The task runs only when every field is filled and the network is available;
			// otherwise only an error or toast is shown.
			if(validateFields()) {
				if(NetworkAvailability.isNetworkAvailable(getApplicationContext())) {
					new SaveGroupDetails().execute();
				}
				else Toast.makeText(getApplicationContext(), "Network Unavailable!!", Toast.LENGTH_SHORT).show();
			}
		default:
			break;
		}
	}

	static final int DATE_PICKER_ID = 1111;

	/**
	 * showDialog builds the picker here on first use and reuses it afterwards, so its initial date
	 * comes from the fields at that time.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_PICKER_ID:
			// open datepicker dialog.
			// set date picker for current date
			// add pickerListener listner to date picker
			return new DatePickerDialog(this, pickerListener, year, month, day);
		}
		return null;
	}

	/**
	 * Stores the picked values back into year, month and day and rewrites the date field in the
	 * same format as onCreate.
	 */
	private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			// set selected date into the date field
			selectedDate.setText(new StringBuilder().append(day).append("-")
					.append(month + 1).append("-").append(year).append(" "));
		}
	};

	public class SaveGroupDetails extends AsyncTask<String, String, String> {
		/**
		 * Stays 0 unless the reply has a readable success value, so a missing reply or a parse
		 * error takes the error branch.
		 */
		int success;
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(AddUserGroup.this);
			pDialog.setMessage("Saving Your new Group ...");
			pDialog.setIndeterminate(false);
			// Cancelling only dismisses the dialog; the request still runs and its toast still
			// appears.
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tag", "addGroup"));
			params.add(new BasicNameValuePair("name", groupName.getText()
					.toString()));
			params.add(new BasicNameValuePair("date", selectedDate.getText()
					.toString()));
			params.add(new BasicNameValuePair("noOfMembers", noOfMembers
					.getText().toString()));
			params.add(new BasicNameValuePair("commission",etCommission.getText().toString()));
			params.add(new BasicNameValuePair("per_day_collection", etDailyCollection.getText().toString()));
			params.add(new BasicNameValuePair("duration", duration.getText()
					.toString()));
			params.add(new BasicNameValuePair("planId", 
					selectedPlanId + ""));

			// A null reply throws NullPointerException at json.toString(), so success is not
			// updated.
			try {
				JSONObject json = jParser.makeHttpRequest(url_add_group,
						"POST", params);
				Log.d("Add New Group", json.toString());
				success = json.getInt(TAG_SUCCESS);
				// If "message" is missing, success has already been stored, so the toast still
				// reflects it.
				errorMsg = json.getString(TAG_MESSAGE);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				errorMsg = "No Response from the Server";
			}
			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// After success the activity stays open with the form filled, so another tap posts the
			// same group again.
			if (success == 1) {
				Toast.makeText(AddUserGroup.this,
						"New Group Added Successfully!!", Toast.LENGTH_SHORT)
						.show();
			} else
				Toast.makeText(AddUserGroup.this, "Error: " + errorMsg,
						Toast.LENGTH_LONG).show();
		}

	}
}
