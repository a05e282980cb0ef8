/*
 * Lets the user edit a group's details. On creation it reads the group and plan ids from the
 * launching intent, fetches the group from the server in a background task and fills six text
 * fields. On submit it validates the fields and posts the edited values back. Both tasks post to
 * the URL held in a string resource through JSONParser and read a success flag, where 1 means
 * success. The year, month and day fields are shared: the load task seeds them from the stored
 * date, and the date picker opens at them and overwrites them.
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
import com.ixbeto.global.DateFormatter;
import com.ixbeto.global.JSONParser;
import com.ixbeto.global.NetworkAvailability;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateGroup extends Activity implements View.OnClickListener {
	EditText groupName,selectedDate,noOfMembers,duration,etCommission,etDailyCollection;
	ImageButton date,close;
	Button edit;
	int selectedGroupId,selectedPlanId;
	JSONParser jParser = new JSONParser();
	private static final String TAG_PARAMETERS ="parameters";
	private static final String TAG_NAME ="name";
	private static final String TAG_DATE ="date_of_creation";
	private static final String TAG_DURATION ="duration";
	private static final String TAG_NO_OF_MEMBERS ="no_of_member";
	private static final String TAG_DAILY_COLLECCTION ="per_day_collection";
	private static final String TAG_COMMISSION ="commission";
	private static final String TAG_SUCCESS="success";
	private static final String TAG_MESSAGE="message";
	/**
	 * Written by the update task on its background thread and read in its onPostExecute; holds
	 * either the server's message or the no-response text.
	 */
	String errorMsg="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_user_group);
		// getInt returns 0 when the key is absent, so a missing extra makes both requests use id
		// 0.
		selectedGroupId = getIntent().getExtras().getInt("groupId");
		selectedPlanId = getIntent().getExtras().getInt("planid");
		
		close = (ImageButton) findViewById(R.id.imbtClose);
		date = (ImageButton) findViewById(R.id.imbtDatePicker);
		edit = (Button) findViewById(R.id.btSubmitPlan);
		selectedDate = (EditText) findViewById(R.id.etDateofStart);
		groupName = (EditText) findViewById(R.id.etGrpName);
		noOfMembers = (EditText) findViewById(R.id.etNoOfMembers);
		duration = (EditText) findViewById(R.id.etDuration);
		
		etDailyCollection = (EditText) findViewById(R.id.etDailyCollection);
		etCommission = (EditText) findViewById(R.id.etCommission);
		
		close.setOnClickListener(this);
		date.setOnClickListener(this);
		edit.setOnClickListener(this);
		
		//load data of group
		new LoadGroupDetails().execute();
		
	}
	/**
	 * Checks the fields top to bottom and stops at the first empty one, so only that field shows
	 * an error. Text made only of spaces counts as filled.
	 */
	public boolean validateFields(){
		boolean result = false;
		if(groupName.getText().toString().equals("")){
			groupName.setError("Group Name Cannot be empty");
		}else if(selectedDate.getText().toString().equals("")){
			selectedDate.setError("Date Cannot be empty");
		}else if(noOfMembers.getText().toString().equals("")){
			noOfMembers.setError("Number of Members Cannot be empty");
		}else if(duration.getText().toString().equals("")){
			duration.setError("Duration Cannot be empty");
		}else if(etCommission.getText().toString().equals("")){
			etCommission.setError("Commission Cannot be empty");
		}else if(etDailyCollection.getText().toString().equals("")){
			etDailyCollection.setError("Daily Collection Cannot be empty");
		}else{
			result = true;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.imbtDatePicker:
			showDialog(DATE_PICKER_ID);					
			break;
		case R.id.imbtClose:
			finish();
			break;
		case R.id.btSubmitPlan:
			//check validation
			if(validateFields()){
				//check is network available
				if(NetworkAvailability.isNetworkAvailable(getApplicationContext())){
					//submit to server
					new UpdateGroupDetails().execute();
				}else{
					Toast.makeText(getApplicationContext(), "Network Unavailable!!",Toast.LENGTH_SHORT).show();
				}
				
			}
			break;
		}	
	}
	@SuppressWarnings("deprecation")
	private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

		// when a date is set in the dialog, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			// Stores the pick so the dialog's next start value and the shared fields stay in step.
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			// Show selected date
			selectedDate.setText(new StringBuilder().append(day)
					.append("-").append(month + 1)
					.append("-").append(year)
					.append(" "));

		}
	};
	/**
	 * Passed to showDialog and matched in onCreateDialog to choose the date picker.
	 */
	static final int DATE_PICKER_ID = 1111; 



	/**
	 * The framework calls this for an id given to showDialog and keeps the dialog it returns for
	 * reuse. The picker's start date is therefore taken from year, month and day only at the first
	 * opening. Any other id yields null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		@SuppressWarnings("deprecation")
		DatePickerDialog _date = null;
		switch (id) {
		case DATE_PICKER_ID:
			_date = new DatePickerDialog(this, pickerListener, year, month,day);
			break;
		}
		return _date;
	}

	/**
	 * These hold zero until a successful load or a pick sets them; month is zero-based, as
	 * DatePickerDialog expects.
	 */
	private int year;
	private int month;
	private int day;
	/**
	 * edit user group
	 * 
	 */
	public class UpdateGroupDetails extends AsyncTask<String, String, String> {
		ProgressDialog pDialog;
		/**
		 * Stays 0 unless the response is parsed, so any failure before the flag is read ends in
		 * the error toast.
		 */
		int success;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(UpdateGroup.this);
			pDialog.setMessage("Saving Your new Group ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tag", "updateGroup"));
			params.add(new BasicNameValuePair("name", groupName.getText().toString()));
			params.add(new BasicNameValuePair("dateOfCreation", selectedDate.getText().toString()));
			params.add(new BasicNameValuePair("noOfMembers", noOfMembers.getText().toString()));
			params.add(new BasicNameValuePair("duration", duration.getText().toString()));
			params.add(new BasicNameValuePair("commission", etCommission.getText().toString()));
			params.add(new BasicNameValuePair("perDayCollection", etDailyCollection.getText().toString()));
			params.add(new BasicNameValuePair("groupId", String.valueOf(selectedGroupId)));	
			params.add(new BasicNameValuePair("planId", String.valueOf(selectedPlanId)));
			try{
				// If makeHttpRequest returns null, json.toString() throws a NullPointerException,
				// which is caught below to report that the server gave no response.
				JSONObject json = jParser.makeHttpRequest(getResources().getString(R.string.url),"POST", params);
				Log.d("Add New Group",json.toString());
				success = json.getInt(TAG_SUCCESS);
				errorMsg = json.getString(TAG_MESSAGE);
			}catch (JSONException e) {
				e.printStackTrace();
			}catch (NullPointerException e) {
				errorMsg = "No Response from the Server";
			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			if(success==1){
				Toast.makeText(getApplicationContext(), "Updated Successfully!!",Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getApplicationContext(), "Error: "+errorMsg,Toast.LENGTH_LONG).show();
			}
		}

	}
	/**
	 * load data of current group
	 * 
	 */
	public class LoadGroupDetails extends AsyncTask<String, String, String>{
		ProgressDialog pDialog;
		JSONArray details = null;
		JSONObject json = null;
		/**
		 * Filled on the background thread and copied into the views in onPostExecute, since views
		 * are set only on the UI thread.
		 */
		String tmpname,date,tmpduration,tmpnomembers,tmpCommission,tmpDailyCollection;
		int success;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(UpdateGroup.this);
			pDialog.setMessage("Loading Group Details...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tag", "getGroupByGroupId"));
			params.add(new BasicNameValuePair("groupId", String.valueOf(selectedGroupId)));		
			JSONObject json = jParser.makeHttpRequest(getResources().getString(R.string.url),"POST", params);
			Log.d("Updating Group- Load Details","" + json);
			try {
				success = json.getInt(TAG_SUCCESS);
				if (success == 1) {
					details = json.getJSONArray(TAG_PARAMETERS);
					// Each array element overwrites the same fields, so when the server sends
					// several rows, the last one is shown.
					for(int i = 0; i < details.length(); i++){
						JSONObject c = details.getJSONObject(i);
						tmpname = c.getString(TAG_NAME);
						tmpduration = c.getString(TAG_DURATION);
						date = c.getString(TAG_DATE);
						tmpnomembers = c.getString(TAG_NO_OF_MEMBERS);
						tmpCommission = c.getString(TAG_COMMISSION);
						tmpDailyCollection = c.getString(TAG_DAILY_COLLECCTION);					
					}
				}else{
					System.out.println("No Group Details found");
				}
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}

			return null;
		}
		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			if(success == 1){
				groupName.setText(tmpname);
				selectedDate.setText(DateFormatter.formatDate(date));
				// the picker opens at the group's date (yyyy-MM-dd; month zero-based)
				String[] ymd = date.split("-");
				// The date is assumed to have three numeric dash-separated parts. A month part of
				// "03" parses to 3 and is stored as 2.
				year = Integer.parseInt(ymd[0]);
				month = Integer.parseInt(ymd[1]) - 1;
				day = Integer.parseInt(ymd[2]);
				noOfMembers.setText(tmpnomembers);
				duration.setText(tmpduration);
				etCommission.setText(tmpCommission);
				etDailyCollection.setText(tmpDailyCollection);
			}else{
				Toast.makeText(getApplicationContext(), "Failed to Load Group details! Try Again",Toast.LENGTH_SHORT).show();
			}
		}
	}
}
