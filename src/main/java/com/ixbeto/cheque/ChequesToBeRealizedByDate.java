/*
 * Lets the user pick a date, posts it to the server with the tag "chequesToBeRealized" and lists
 * the cheques returned for that date. onActivityCreated binds the views and fills the date field
 * with today's date. The image button opens DatePickerStartFragment, which writes the picked date
 * into the shared static date field. The fetch button checks that the field is filled and that a
 * network is available, then runs LoadAllChequesByDate. That task resets three parallel lists
 * before it starts, fills them off the UI thread and hands them to ChequeDetailsAdapter when it
 * finishes.
 */
package com.ixbeto.cheque;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragment;
import com.ixbeto.chitappdemo.R;
import com.ixbeto.global.JSONParser;
import com.ixbeto.global.NetworkAvailability;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChequesToBeRealizedByDate extends SherlockFragment implements
		View.OnClickListener {
	ImageButton imDatePicker;
	/**
	 * Static so the static nested dialog fragment can write the picked date here without a
	 * reference to the outer fragment; it points at whichever instance last ran onActivityCreated.
	 */
	static EditText etDateofCheque;
	Button btGetChequesByDate;
	/**
	 * Calendar months are zero-based, so month is shown as month + 1.
	 */
	private int year;
	private int month;
	private int day;
	ListView lvChequeHistory;
	/**
	 * Parallel lists: index i in chequeNo, customerName and amount all come from the same JSON
	 * object in the response.
	 */
	ArrayList<String> chequeNo, customerName;
	ArrayList<Integer> amount;

	private ProgressDialog pDialog;

	// Creating JSON Parser object
	JSONParser jParser = new JSONParser();

	JSONArray cheques = null;
	JSONObject json = null;

	/**
	 * Keys read from the server's JSON response.
	 */
	private static class TagName {
		private static final String TAG_SUCCESS = "success";
		private static final String TAG_PARAMETERS = "parameters";
		private static final String TAG_AMOUNT = "amount";
		private static final String TAG_CHEQUE_NO = "number";
		private static final String TAG_CUSTOMER_NAME = "name";

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.chques_by_date, container, false);
	}

	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		imDatePicker = (ImageButton) getView().findViewById(R.id.imDatePicker);
		etDateofCheque = (EditText) getView().findViewById(R.id.etDateofCheque);
		btGetChequesByDate = (Button) getView().findViewById(
				R.id.btGetChequesByDate);
		lvChequeHistory = (ListView) getView().findViewById(
				R.id.lvChequeHistory);

		imDatePicker.setOnClickListener(this);
		btGetChequesByDate.setOnClickListener(this);

		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		// For day 5 and Calendar month 2 this shows "5-3-<year> " with a trailing space, which the
		// picker's format omits; the server receives whichever form is shown.
		etDateofCheque.setText(day + "-" + (month + 1) + "-" + year + " ");

	}

	/**
	 * Only an empty string fails, so a field holding just spaces passes.
	 */
	public boolean validateFeilds() {
		boolean tf = true;
		if (etDateofCheque.getText().toString().equals("")) {
			etDateofCheque.setError("Date Cannot be Empty");
			tf = false;
		}
		return tf;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imDatePicker: {
			DatePickerStartFragment newFragment = new DatePickerStartFragment();
			newFragment.show(getFragmentManager(), "datePicker");
			break;
		}
		case R.id.btGetChequesByDate:
			// Validation runs first, then the network check, and only then the background task.
			if (validateFeilds()) {
				if (NetworkAvailability.isNetworkAvailable(getActivity())) {
					new LoadAllChequesByDate().execute();
				} else {
					Toast.makeText(getActivity(), "No Internet",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}

	}

	/**
	 * Static so the fragment manager can recreate it; it reaches the date field only through the
	 * static field.
	 */
	public static class DatePickerStartFragment extends SherlockDialogFragment
			implements DatePickerDialog.OnDateSetListener {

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
			// Show the chosen date in the date field
			etDateofCheque.setText(day + "-" + (month + 1) + "-" + year);
		}
	}

	class LoadAllChequesByDate extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Fresh lists on each run, so a second fetch does not append to the first fetch's
			// rows.
			chequeNo = new ArrayList<String>();
			customerName = new ArrayList<String>();
			amount = new ArrayList<Integer>();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Loading Cheques. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting the cheques to be realized on the chosen date from url
		 * */
		protected String doInBackground(String... args) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tag", "chequesToBeRealized"));
			// The date is sent exactly as the field shows it, day-month-year with no zero padding.
			params.add(new BasicNameValuePair("date", etDateofCheque.getText()
					.toString()));
			// getting JSON string from URL
			json = jParser.makeHttpRequest(getActivity()
					.getResources().getString(R.string.url), "POST", params);

			// Check your log cat for JSON reponse
			Log.d("Cheques By Date: ", "" + json);
			// A failed request leaves json null; the NullPointerException is caught below and the
			// list is shown empty. Rows parsed before a bad entry stay in the lists.
			try {
				int i;
				// Checking for SUCCESS TAG
				int success = json.getInt(TagName.TAG_SUCCESS);

				// Any value other than 1 leaves the lists empty, so an empty list is displayed.
				if (success == 1) {
					// cheques found
					cheques = json.getJSONArray(TagName.TAG_PARAMETERS);
					for (i = 0; i < cheques.length(); i++) {
						JSONObject c = cheques.getJSONObject(i);

						chequeNo.add(c.getString(TagName.TAG_CHEQUE_NO));
						customerName.add(c
								.getString(TagName.TAG_CUSTOMER_NAME));
						amount.add(c.getInt(TagName.TAG_AMOUNT));
					}
				} else {
					System.out.println("No Reports found");

				}
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// The dialog is dismissed before this check so it closes even when the fragment has
			// been detached.
			if (!isAdded())
				return;
			// onPostExecute already runs on the UI thread, so this Runnable runs at once.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					lvChequeHistory
							.setAdapter(new ChequeDetailsAdapter(getActivity(),
									amount, customerName, chequeNo));
				}
			});
		}
	}
}
