/*
 * Lets the user pick a start and end date, then lists the collections recorded in that range by
 * the employee whose id is stored in the activity's preferences, with a formatted total. Two
 * static date-picker dialog fragments share static Calendar and EditText fields with the enclosing
 * fragment; picking a date changes the calendar in place and rewrites its text field. The report
 * button checks the order of the two calendars and converts them to year-month-day strings. It
 * then starts a background task that posts them to the server, fills three parallel lists and a
 * total, and builds the list adapter on the UI thread.
 */
package com.ixbeto.reports;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragment;
import com.ixbeto.chitappdemo.R;
import com.ixbeto.global.CommaFormater;
import com.ixbeto.global.JSONParser;
import com.ixbeto.global.MyFunctions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportByEmp extends SherlockFragment implements View.OnClickListener {
	private ProgressDialog pDialog;
	JSONParser jParser = new JSONParser();
	ArrayList<String> payDates;
	ArrayList<String> amount;
	ArrayList<String> customerName;
	ListView lvEmpCollection;
	SharedPreferences prefs;

	private static final String TAG_SUCCESS = "success";
	private static final String TAG_PAY_DATE = "pay_date";
	private static final String TAG_AMOUNT = "amount";
	private static final String TAG_CUSTOMER_NAME = "customer_name";
	private static final String TAG_PARAMETERS = "parameters";


	// setting up for date picker
	static EditText etDateofStart;
	/**
	 * These fields are static so the static picker fragments below can reach them; they point at
	 * the views and calendars of the most recently created instance.
	 */
	static EditText etDateofEnd;
	static Calendar startDateCalendar;
	static Calendar endDateCalendar;
	Button btGetReportByDate;
	
	// parameters JSONArray
	JSONArray collections = null;

	/**
	 * Sum of the amounts from the last load, reset in onPreExecute and shown through
	 * CommaFormater.IndianNumberFormat.
	 */
	int totalAmt = 0;
	TextView planName,tvTotal;

	// Details JSONObject
	JSONObject json = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v;
		v = inflater.inflate(R.layout.report_emp_collection, container, false);

		lvEmpCollection = (ListView) v.findViewById(R.id.lvEmpCollection);
		tvTotal=(TextView)v.findViewById(R.id.tvTotal);

		// for date picker
		etDateofStart = (EditText) v.findViewById(R.id.etDateofStart);
		etDateofEnd = (EditText) v.findViewById(R.id.etDateofEnd);
		btGetReportByDate=(Button)v.findViewById(R.id.btGetReportByDate);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// handle shared preferences
		prefs = getActivity().getPreferences(Context.MODE_PRIVATE);

		// setting the calander at start date
		startDateCalendar = Calendar.getInstance();
		// Both calendars start at the current moment, so the fields first show today, and each
		// calendar keeps the time of day from its creation.
		updateDisplay(etDateofStart, startDateCalendar);

		// setting the calendar at end date
		endDateCalendar = Calendar.getInstance();
		updateDisplay(etDateofEnd, endDateCalendar);


		// Tapping a date field opens its picker; onClick tells the three views apart by id.
		etDateofStart.setOnClickListener(this);
		etDateofEnd.setOnClickListener(this);
		
		btGetReportByDate.setOnClickListener(this);
	}

	/**
	 * Writes day/month-abbreviation/year; Calendar.MONTH counts from 0, matching the array index,
	 * so March (2) gives 5/Mar/ followed by the year, with the day unpadded.
	 */
	private static void updateDisplay(EditText dateDisplay, Calendar date) {

		String[] months = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
				"Aug", "Sep", "Oct", "Nov", "Dec" };

		dateDisplay.setText(new StringBuilder()
				.append(date.get(Calendar.DAY_OF_MONTH)).append("/")
				.append(months[date.get(Calendar.MONTH)]).append("/")
				.append(date.get(Calendar.YEAR))

		);

	}

	/**
	 * Checks the end field before the start field, so when both are empty only the end field gets
	 * an error; returns true only when both hold text.
	 */
	public boolean validateFeilds() {
		boolean f = false;
		if (etDateofEnd.getText().toString().equals("")) {
			etDateofEnd.setError("End Date Cannot be Empty");
		} else if (etDateofStart.getText().toString().equals("")) {
			etDateofStart.setError("Start Date Cannot be Empty");
		} else {

			f = true;
		}
		return f;
	}

	// return true if the start date is not after end date
	private Boolean validateDates(Calendar sDate, Calendar eDate) {

		// comparing the dates for validation
		if (sDate.compareTo(eDate) != 1) {
			// Reached unless compareTo returns 1, meaning start is after end; it compares full
			// instants, including the time of day each calendar kept from creation.
			return true;
		} else {
			return false;
		}

	}

	private String toMysqlDateFromat(Calendar cal) {
		// Month gets 1 added because Calendar months count from 0, and no part is zero-padded: the
		// 5th of March gives the year followed by -3-5.
		return (cal.get(Calendar.YEAR)) + "-" + (cal.get(Calendar.MONTH) + 1)
				+ "-" + (cal.get(Calendar.DATE));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {


		case R.id.etDateofStart:
			DialogFragment newFragment = new DatePickerStartFragment();
			newFragment.show(getFragmentManager(), "datePickerStart");
			break;

		case R.id.etDateofEnd:
			DialogFragment newFragment1 = new DatePickerEndFragment();
			newFragment1.show(getFragmentManager(), "datePickerEnd");
			break;

		case R.id.btGetReportByDate:

			// Only the calendars are checked here, not the text fields; each press with a valid
			// range starts a new task, which resets the shared lists.
			if (validateDates(startDateCalendar, endDateCalendar)) {

				new LoadAllEmpCollections(
						toMysqlDateFromat(startDateCalendar),
						toMysqlDateFromat(endDateCalendar)).execute();

			} else {

				MyFunctions.toastShort(getActivity(), "Invalid date");
			}

			break;
		}
	}

	public static class DatePickerStartFragment extends SherlockDialogFragment
			implements DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current start date as the default date in the picker
			final Calendar c = startDateCalendar;
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		public void onDateSet(DatePicker view, int year, int month, int day) {

			// Changes the shared calendar in place, so the report button and the next opening of
			// this picker see the new date.
			startDateCalendar.set(Calendar.YEAR, year);
			startDateCalendar.set(Calendar.MONTH, month);
			startDateCalendar.set(Calendar.DAY_OF_MONTH, day);
			updateDisplay(etDateofStart, startDateCalendar);
		}
	}

	public static class DatePickerEndFragment extends SherlockDialogFragment
			implements DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current end date as the default date in the picker
			final Calendar eDate = endDateCalendar;
			int year = eDate.get(Calendar.YEAR);
			int month = eDate.get(Calendar.MONTH);
			int day = eDate.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		public void onDateSet(DatePicker view, int year, int month, int day) {

			// Same as the start picker, for the end calendar and its field.
			endDateCalendar.set(Calendar.YEAR, year);
			endDateCalendar.set(Calendar.MONTH, month);
			endDateCalendar.set(Calendar.DAY_OF_MONTH, day);
			updateDisplay(etDateofEnd, endDateCalendar);
		}
	}

	class LoadAllEmpCollections extends AsyncTask<String, String, String> {

		String sdate;
		String edate;

		/**
		 * Keeps the two formatted dates for doInBackground, since execute is called without
		 * arguments.
		 */
		public LoadAllEmpCollections(String _sdate, String _edate) {
			sdate = _sdate;
			edate = _edate;
			
		}

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Fresh lists and total for each load; index i of the three lists describes one
			// collection.
			payDates= new ArrayList<String>();
			amount= new ArrayList<String>();
			customerName=new ArrayList<String>();
			totalAmt = 0;
			
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Loading Collection Details. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting the employee's collections between the dates from url
		 * */
		protected String doInBackground(String... args) {

			// getting JSON string from URL

			// Building Parameters
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();

			parameters.add(new BasicNameValuePair("tag",
					"employeeCollectionHistoryByDate"));
			// Falls back to employee id 3 when none is stored; the dates are sent as the strings
			// built by toMysqlDateFromat.
			parameters.add(new BasicNameValuePair("employeeId", prefs
					.getInt("selectedEmpId", 3) + ""));
			parameters.add(new BasicNameValuePair("sDate", sdate));
			parameters.add(new BasicNameValuePair("eDate", edate));

			MyFunctions.sop(parameters.toString());

			json = jParser.makeHttpRequest(getActivity().getResources()
					.getString(R.string.url), "POST", parameters);

			// Check your log cat for JSON reponse
			Log.d("Emp Collection Details: ", "" + json);

			// A null response throws NullPointerException at getInt and is caught with JSON
			// errors; rows parsed before a failure remain, and the UI still updates.
			try {
				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);
				// Any other success value leaves the lists empty and the total at 0.
				if (success == 1) {

					collections = json.getJSONArray(TAG_PARAMETERS);

					// looping through all collections
					for (int i = 0; i < collections.length(); i++) {
						JSONObject c = collections.getJSONObject(i);

						// Storing the data
						payDates.add(c.getString(TAG_PAY_DATE));
						// The amount is read twice: as a string for the list, and as an int for
						// the total just below.
						amount.add(c.getString(TAG_AMOUNT));
						customerName.add(c.getString(TAG_CUSTOMER_NAME));
						
						// adding the amount to total amount
						totalAmt += c.getInt(TAG_AMOUNT);	
						

					}
				} else {

					// no details found
					System.out.println("No Details found");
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

					
					// The total label is made visible only after a load, then the list gets a new
					// adapter built from the fresh lists.
					tvTotal.setVisibility(View.VISIBLE);
					tvTotal.setText("Total Amount Collected: Rs. "+CommaFormater.IndianNumberFormat(totalAmt));
					
					lvEmpCollection.setAdapter(new EmpReportAdapter(getActivity(), payDates, amount, customerName));
					
				}
			});
		}
	}

}
