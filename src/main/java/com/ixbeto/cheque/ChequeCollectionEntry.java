/*
 * Records one cheque payment for the customer chosen on an earlier screen. onCreate binds the
 * views, fills both date fields with today's date, reads the group, employee and customer ids from
 * shared preferences and starts LoadInstallments, which asks the server for the group's
 * installment numbers and fills the spinner. While the amount is typed, the TextWatcher methods
 * regroup it with commas. Submit checks for a network and the required fields, then
 * AddPaymentDetails posts every field as a "paymentEntry" request and shows a toast with the
 * result. The two static date picker fragments write their choice back into the static date
 * fields.
 */
package com.ixbeto.cheque;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.ixbeto.chitappdemo.R;
import com.ixbeto.global.JSONParser;
import com.ixbeto.global.MyFunctions;
import com.ixbeto.global.NetworkAvailability;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the TextWatcher for etNewAmount and the click listener for five views: both date
 * fields, both picker icons and the submit button.
 */
public class ChequeCollectionEntry extends SherlockFragmentActivity implements TextWatcher,
		View.OnClickListener {

	EditText etNewAmount, etChequeNo;
	// static so the date picker fragments can write into them
	static EditText etDateofStart, etChequeRealizationDate;
	// Progress Dialog
	ProgressDialog pDialog;
	/**
	 * jParser and json are shared by both background tasks; each task overwrites json with its own
	 * response.
	 */
	JSONParser jParser = new JSONParser();
	JSONObject json;
	SharedPreferences getprefs;
	/**
	 * df parses the typed amount and dfnd writes it back out. Java's DecimalFormat uses only the
	 * last grouping interval of a pattern, so both group by threes, e.g. 1234567 → "1,234,567".
	 */
	private DecimalFormat df, dfnd;
	/**
	 * onTextChanged sets this flag and afterTextChanged reads it for the same edit.
	 */
	private boolean hasFractionalPart;
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_PARAMETERS = "parameters";
	/**
	 * Loaded from shared preferences in onCreate and sent with both server requests.
	 */
	int employeeId, customerId, groupId;
	int success;
	TextView tvCustomerName;
	Button btPaySubmit;
	ImageButton imbtDatePicker, imbtDatePickerCheque;
	/**
	 * month is zero-based as Calendar returns it, which is why every date string adds 1 to it.
	 */
	private int year, month, day;
	static final int DATE_PICKER_ID = 1111;
	/**
	 * Replaced with a new list each time LoadInstallments starts, then filled from the server
	 * response.
	 */
	ArrayList<String> installmentList;
	Spinner spInstallmentNo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cheque_collection);
		spInstallmentNo=(Spinner)findViewById(R.id.spInstallmentNo);
		tvCustomerName=(TextView)findViewById(R.id.tvCustomerName);
		etNewAmount = (EditText) findViewById(R.id.etNewAmount);
		etDateofStart = (EditText) findViewById(R.id.etDateofStart);
		etChequeNo=(EditText)findViewById(R.id.etChequeNo);
		etChequeRealizationDate=(EditText)findViewById(R.id.etChequeRealizationDate);
		btPaySubmit = (Button) findViewById(R.id.btPaySubmit);
		imbtDatePicker = (ImageButton) findViewById(R.id.imbtDatePicker);
		imbtDatePickerCheque=(ImageButton)findViewById(R.id.imbtDatePickerCheque);
		imbtDatePicker.setOnClickListener(this);
		imbtDatePickerCheque.setOnClickListener(this);
		btPaySubmit.setOnClickListener(this);
		etDateofStart.setOnClickListener(this);
		etChequeRealizationDate.setOnClickListener(this);
		etNewAmount.addTextChangedListener(this);
		// df keeps at most two fraction digits.
		df = new DecimalFormat("##,##,###.##");
		// Because the separator is always shown, df would turn "12" into "12."; dfnd formats the
		// whole part instead, and a typed fraction is kept as typed.
		df.setDecimalSeparatorAlwaysShown(true);
		// No fraction digits, so it only formats the whole part of the amount.
		dfnd = new DecimalFormat("##,##,###");
		hasFractionalPart = false;
		// get current date time with Calendar()
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		// Day and month are not zero-padded, and this text ends with a space; day 5 of month index
		// 2 gives "5-3-" followed by the year and a space. That space is sent as typed unless a
		// picker replaces the text.
		etDateofStart.setText(new StringBuilder().append(day).append("-")
				.append(month + 1).append("-").append(year).append(" "));
		etChequeRealizationDate.setText(new StringBuilder().append(day).append("-")
				.append(month + 1).append("-").append(year).append(" "));
		// The list screens hand the chosen row over in the app's shared preferences file; absent
		// keys fall back to 1 and "Name".
		getprefs = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
		// Missing keys fall back to 1, so the request still carries an id.
		groupId = getprefs.getInt("groupId", 1);
		employeeId = getprefs.getInt("EmpUserId", 1);
		customerId=getprefs.getInt("customerId", 1);
		tvCustomerName.setText(getprefs.getString("CustomerName", "Name")+"- Cheque");
		// The spinner stays empty until this task returns; AddPaymentDetails falls back to
		// installment "1" if nothing is selected.
		new LoadInstallments().execute();
		
	}

	/**
	 * On each edit it strips grouping separators, parses the text, writes it back regrouped and
	 * moves the cursor by the change in length. Example: "1234" with the cursor at 4 becomes
	 * "1,234"; inilen 4, endlen 5, so sel = 4 + 1 = 5.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// remove this Listener, so it won't infinitely recurse
		etNewAmount.removeTextChangedListener(this);
		try {
			int inilen, endlen;
			// Length measured before setText, so endlen - inilen is the number of commas added or
			// removed.
			inilen = etNewAmount.getText().length();
			String v = s.toString().replace(
					String.valueOf(df.getDecimalFormatSymbols()
							.getGroupingSeparator()), "");
			// Empty text or text with no leading digit throws ParseException; the field is then
			// left unchanged.
			Number n = df.parse(v);
			int cp = etNewAmount.getSelectionStart();
			if (hasFractionalPart) {
				// The fraction stays as typed, up to two digits, so a zero typed in it is kept.
				int dot = v.indexOf(df.getDecimalFormatSymbols().getDecimalSeparator());
				// longValue drops the fraction, which is then copied from the typed text: the
				// separator plus at most two digits. "1234.567" becomes "1,234.56", and "12."
				// stays "12." so a separator can be typed.
				etNewAmount.setText(dfnd.format(n.longValue())
						+ v.substring(dot, Math.min(v.length(), dot + 3)));
			} else {
				etNewAmount.setText(dfnd.format(n));
			}
			endlen = etNewAmount.getText().length();
			// Keeps the cursor after the same digit once commas are inserted before it.
			int sel = (cp + (endlen - inilen));
			if (sel > 0 && sel <= etNewAmount.getText().length()) {
				etNewAmount.setSelection(sel);
			} else {
				// the edit was at the start, so the cursor stays there
				etNewAmount.setSelection(0);
			}
		} catch (NumberFormatException nfe) {
			// Shows the exception text as a toast.
			Toast.makeText(this, nfe.toString(), Toast.LENGTH_SHORT).show();
		} catch (ParseException e) {
			// do nothing?
		}

		// Re-added after both the success and catch paths, so formatting resumes on the next edit.
		etNewAmount.addTextChangedListener(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * Runs before afterTextChanged for the same edit, so the flag already matches the new text.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s.toString().contains(
				String.valueOf(df.getDecimalFormatSymbols()
						.getDecimalSeparator()))) {
			hasFractionalPart = true;
		} else {
			hasFractionalPart = false;
		}

	}

	/**
	 * Checks the fields in a fixed order and marks only the first empty one; it returns true only
	 * when all four have text. Both dates are prefilled in onCreate, so they fail only if cleared.
	 */
	public boolean validateFields() {
		boolean valid = false;
		if (etChequeNo.getText().toString().equals("")) {
			etChequeNo.setError("Cheque No Cannot be empty");
		} else if (etChequeRealizationDate.getText().toString().equals("")) {
			etChequeRealizationDate
					.setError("Cheque Reqlization Date Cannot be empty");
		} else if (etDateofStart.getText().toString().equals("")) {
			etDateofStart.setError("Date Cannot be empty");
		} else if (etNewAmount.getText().toString().equals("")) {
			etNewAmount.setError("Amount Cannot be empty");
		} else {
			valid = true;
		}
		return valid;
	}

	@Override
	public void onClick(View v) {
		// A date field and its icon share a case, so either one opens the same picker.
		switch (v.getId()) {
		case R.id.etDateofStart:
		case R.id.imbtDatePicker:
			DatePickerFragment newFragment = new DatePickerFragment();
			newFragment.show(getSupportFragmentManager(), "datePicker");

			break;
		case R.id.btPaySubmit:
			// The network is checked first, so with no connection the fields are not validated and
			// no errors are shown.
			if (NetworkAvailability.isNetworkAvailable(ChequeCollectionEntry.this)) {
				if (validateFields()) {
					new AddPaymentDetails().execute();
				}
			} else {
				Toast.makeText(this,"No Internet Connection!!",Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.etChequeRealizationDate:
		case R.id.imbtDatePickerCheque:
			DatePickerChequeFragment newFragmentCheque = new DatePickerChequeFragment();
			newFragmentCheque.show(getSupportFragmentManager(), "datePicker");

			break;
		}
	}

	/**
	 * Its own success and pDialog fields hide the activity's fields of the same names; success
	 * starts at 0, so any failure ends in the failure toast.
	 */
	public class AddPaymentDetails extends AsyncTask<String, String, String> {
		int success;
		String phoneNumber;
		ProgressDialog pDialog;

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ChequeCollectionEntry.this);
			pDialog.setMessage("Addding Payment...");
			pDialog.setIndeterminate(false);
			// Back can close this dialog, but nothing here cancels the task.
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Sending the cheque payment to the server
		 * */
		protected String doInBackground(String... args) {

			// getting updated data from EditTexts
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tag", "paymentEntry"));
			// Grouping commas are removed, so "1,234.5" is sent as "1234.5".
			params.add(new BasicNameValuePair("amount", etNewAmount
					.getText().toString().replace(",", "")));
			params.add(new BasicNameValuePair("payDate", etDateofStart
					.getText().toString()));

			params.add(new BasicNameValuePair("employeeId", String.valueOf(employeeId)));

			params.add(new BasicNameValuePair("customerId", String.valueOf(customerId)));
			params.add(new BasicNameValuePair("groupId", String.valueOf(groupId)));
			try{
				// getSelectedItem returns null when the spinner has no items, and the NPE leads to
				// installment "1".
				params.add(new BasicNameValuePair("installment", spInstallmentNo.getSelectedItem().toString()));	
			}
			catch(NullPointerException e){
				params.add(new BasicNameValuePair("installment", "1"));
			}
			params.add(new BasicNameValuePair("payType","2"));		
			params.add(new BasicNameValuePair("number",etChequeNo.getText().toString()));
			params.add(new BasicNameValuePair("realisationDate",etChequeRealizationDate.getText().toString()));
			MyFunctions.sop(params.toString());

			// check json success tag
			try {
				// A null response makes json.toString throw NPE, which is caught with
				// JSONException; success stays 0.
				json = jParser.makeHttpRequest(
						getResources().getString(R.string.url), "POST", params);

				// check your log for json response
				Log.d("Add Payment Details", json.toString());

				// json success tag
				success = json.getInt(TAG_SUCCESS);
				if (success == 1) {
					// The "parameters" value is stored only on success.
					phoneNumber = json.getString(TAG_PARAMETERS);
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
			if (success == 1) {
				Toast.makeText(ChequeCollectionEntry.this,
						"Payment Added Successfully!!", Toast.LENGTH_SHORT)
						.show();

			} else {
				Toast.makeText(ChequeCollectionEntry.this,
						"Failed to Add Payment! Try Again", Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	/**
	 * Static nested class so the fragment manager can recreate it; it reaches the activity only
	 * through the static etChequeRealizationDate.
	 */
	public static class DatePickerChequeFragment extends SherlockDialogFragment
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
			// Unlike the onCreate default, this text has no trailing space.
			etChequeRealizationDate.setText(new StringBuilder().append(day).append("-")
					.append(month + 1).append("-").append(year).toString());
		}

	}
	
	/**
	 * Same as DatePickerChequeFragment, but writes into etDateofStart.
	 */
	public static class DatePickerFragment extends SherlockDialogFragment
			implements DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		public void onDateSet(DatePicker view, int year, int month, int day) {
			// Same day-month-year format, no zero padding and no trailing space.
			etDateofStart.setText(day + "-" + (month + 1) + "-" + year);
		}

	}

	/**
	 * Fills installmentList from the server; msg holds the text toasted when success is not 1.
	 */
	class LoadInstallments extends AsyncTask<String, String, String> {
		String msg;
		int success;
		private static final String TAG_INSTALLMENT = "installment";

		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new list on each run, so a repeated load does not append to the old entries.
			installmentList = new ArrayList<String>();
			pDialog = new ProgressDialog(ChequeCollectionEntry.this);
			pDialog.setMessage("Loading List of Installments. Please wait...");
			pDialog.setIndeterminate(false);
			// Not cancelable, so the screen waits until the list loads or the request fails.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting all installments of the group from url
		 * */
		protected String doInBackground(String... args) {
			// Building Parameters
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("tag", "listInstallmentsByGroupId"));
			parameters.add(new BasicNameValuePair("groupId", String.valueOf(groupId)));
			System.out.println(parameters);
			// If the request returns null, json.getInt below throws NPE and msg becomes "No
			// Response from the Server".
			json = jParser.makeHttpRequest(
					getResources().getString(R.string.url), "POST", parameters);
			// Check your log cat for JSON reponse
			Log.d("All Installemts: ", "" + json);

			try {
				// Checking for SUCCESS TAG
				success = json.getInt(TAG_SUCCESS);

				if (success == 1) {
					// installments found
					JSONArray installments = json.getJSONArray(TAG_PARAMETERS);

					for (int i = 0; i < installments.length(); i++) {
						JSONObject c = installments.getJSONObject(i);

						// Each array element must hold an "installment" string; a missing key
						// throws JSONException and stops the loop, keeping the entries already
						// added.
						installmentList.add(c.getString(TAG_INSTALLMENT));

					}
				} else {
					// no installments found
					msg = json.getString("message");
					System.out.println("No installments found");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				msg = "No Response from the Server";
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after getting all installments
			pDialog.dismiss();
			// updating UI from Background Thread
			if (success == 1) {
				// An empty but successful reply still shows one choice, "1".
				if (installmentList.size() == 0)
					installmentList.add("1");
				// onPostExecute already runs on the UI thread, so runOnUiThread runs this Runnable
				// at once.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						/**
						 * Updating parsed JSON data into the Spinner
						 * */
						spInstallmentNo.setAdapter(new ArrayAdapter<String>(ChequeCollectionEntry.this, R.layout.simple_spinner_item,
								installmentList));
					}
				});
			} else {
				// Shows the server's "message", or that there was no reply, when success is not 1.
				Toast.makeText(ChequeCollectionEntry.this, msg, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
