/*
 * Loads one collection entry by collectionId, then the group's installment numbers. The order is
 * fixed because the spinner selection needs the installment read by the first request. The pay
 * date is held in year, month and day, which the loader, the picker dialog and the text field
 * share; month is zero-based, as DatePickerDialog expects. Update sends the amount without commas,
 * the date text as shown and the chosen installment, and closes the screen on success.
 */
package com.ixbeto.collection;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.ixbeto.chitappdemo.R;
import com.ixbeto.global.JSONParser;
import com.ixbeto.global.NetworkAvailability;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits one collection entry: amount, pay date and installment. Loads the entry, then the group's
 * installments, and saves with updateCollection.
 */
public class EditCollection extends Activity implements View.OnClickListener {
	EditText addamt;
	EditText date;
	Spinner spInstallmentNo;
	ImageButton dateSelector;
	Button update;

	private static final String TAG_SUCCESS = "success";
	private static final String TAG_PARAMETERS = "parameters";
	private static final String TAG_AMOUNT = "amount";
	private static final String TAG_INSTALLMENT = "installment";
	private static final String TAG_PAY_DATE = "pay_date";

	ProgressDialog pDialog;
	JSONParser jParser = new JSONParser();
	JSONObject json;

	/**
	 * Both ids arrive as string extras. installment is written by LoadCollection and read by
	 * LoadInstallments to preselect the spinner.
	 */
	String collectionId, groupId, installment;
	ArrayList<String> installmentList;

	/**
	 * Kept in picker form: month runs from 0 to 11, so the third month is stored as 2.
	 */
	private int year;
	private int month;
	private int day;
	/**
	 * Id passed to showDialog and matched in onCreateDialog.
	 */
	static final int DATE_PICKER_ID = 1111;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_collection);
		addamt = (EditText) findViewById(R.id.etNewAmount);
		date = (EditText) findViewById(R.id.etDateofStart);
		spInstallmentNo = (Spinner) findViewById(R.id.spInstallmentNo);
		dateSelector = (ImageButton) findViewById(R.id.imbtDatePicker);
		update = (Button) findViewById(R.id.btUpdate);
		dateSelector.setOnClickListener(this);
		update.setOnClickListener(this);

		collectionId = getIntent().getExtras().getString("collectionId");
		groupId = getIntent().getExtras().getString("groupId");

		new LoadCollection().execute();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imbtDatePicker:
			// Managed dialogs are built through onCreateDialog on the first call and reused on
			// later calls.
			showDialog(DATE_PICKER_ID);
			break;
		case R.id.btUpdate:
			// The network check comes before validation, so an offline click shows a toast without
			// marking empty fields.
			if (NetworkAvailability.isNetworkAvailable(getApplicationContext())) {
				if (validateFields()) {
					new UpdateCollection().execute();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						"No Internet Connection!!", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	public boolean validateFields() {
		boolean go = false;
		// Checks stop at the first empty field, so only one error appears per click.
		if (addamt.getText().toString().equals("")) {
			addamt.setError("Amount Cannot be empty");
		} else if (date.getText().toString().equals("")) {
			date.setError("Date Cannot be empty");
		} else {
			go = true;
		}
		return go;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_PICKER_ID:
			// opens on the stored pay date
			return new DatePickerDialog(this, pickerListener, year, month, day);
		}
		return null;
	}

	private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			// Shows day-month-year with month turned back to 1-based. Day 5 with month index 2
			// gives text starting "5-3-", and the trailing space is part of the payDate that gets
			// sent.
			date.setText(day + "-" + (month + 1) + "-" + year + " ");
		}
	};

	/**
	 * Loads the collection entry, then starts LoadInstallments.
	 */
	class LoadCollection extends AsyncTask<String, String, String> {
		int success;
		String amount, payDate;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(EditCollection.this);
			pDialog.setMessage("Loading Collection. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tag", "getCollectionById"));
			params.add(new BasicNameValuePair("collectionId", collectionId));
			json = jParser.makeHttpRequest(getResources().getString(R.string.url),
					"POST", params);
			Log.d("Collection: ", "" + json);
			try {
				success = json.getInt(TAG_SUCCESS);
				if (success == 1) {
					JSONArray arr = json.getJSONArray(TAG_PARAMETERS);
					for (int i = 0; i < arr.length(); i++) {
						JSONObject c = arr.getJSONObject(i);
						// With several rows, each iteration overwrites these values, so the last
						// row's values are kept.
						amount = c.getString(TAG_AMOUNT);
						installment = c.getString(TAG_INSTALLMENT);
						payDate = c.getString(TAG_PAY_DATE);
					}
				}
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// payDate is null when the request failed or returned an empty array.
			if (success == 1 && payDate != null) {
				// pay_date comes as yyyy-MM-dd and is shown as d-M-yyyy
				String[] parts = payDate.split("-");
				// parts[1] of "07" gives month 6, the picker's zero-based form; trim strips
				// whitespace around the day part before parsing.
				year = Integer.parseInt(parts[0]);
				month = Integer.parseInt(parts[1]) - 1;
				day = Integer.parseInt(parts[2].trim());
				date.setText(day + "-" + (month + 1) + "-" + year + " ");
				addamt.setText(amount);
			} else {
				Toast.makeText(getApplicationContext(), "Collection Not Found",
						Toast.LENGTH_SHORT).show();
			}
			// Runs whether or not the entry loaded, so the spinner is filled either way; if the
			// load failed, installment may be null and nothing is preselected.
			new LoadInstallments().execute();
		}
	}

	/**
	 * Fills the installment spinner and selects the entry's installment.
	 */
	class LoadInstallments extends AsyncTask<String, String, String> {
		int success;
		String msg;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			installmentList = new ArrayList<String>();
			pDialog = new ProgressDialog(EditCollection.this);
			pDialog.setMessage("Loading List of Installments. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tag", "listInstallmentsByGroupId"));
			params.add(new BasicNameValuePair("groupId", groupId));
			json = jParser.makeHttpRequest(getResources().getString(R.string.url),
					"POST", params);
			Log.d("All Installments: ", "" + json);
			try {
				success = json.getInt(TAG_SUCCESS);
				if (success == 1) {
					JSONArray arr = json.getJSONArray(TAG_PARAMETERS);
					for (int i = 0; i < arr.length(); i++) {
						installmentList.add(arr.getJSONObject(i).getString(TAG_INSTALLMENT));
					}
				} else {
					// On failure the server's message is toasted; a null response takes the fixed
					// text in the catch below instead.
					msg = json.getString("message");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				msg = "No Response from the Server";
			}
			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			if (success == 1) {
				if (installmentList.size() == 0) {
					// An empty list still gets "1", so the spinner always has an item to send.
					installmentList.add("1");
				}
				spInstallmentNo.setAdapter(new ArrayAdapter<String>(
						EditCollection.this, R.layout.simple_spinner_item,
						installmentList));
				// indexOf compares strings with equals, so "3" matches only an entry written
				// exactly "3".
				if (installmentList.indexOf(installment) != -1) {
					spInstallmentNo.setSelection(installmentList.indexOf(installment));
				}
			} else {
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	class UpdateCollection extends AsyncTask<String, String, String> {
		int success;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(EditCollection.this);
			pDialog.setMessage("Updating Collection...");
			pDialog.setIndeterminate(false);
			// Unlike the loaders, this dialog can be dismissed with back; the request keeps
			// running and onPostExecute still toasts and may finish.
			pDialog.setCancelable(true);
			pDialog.show();
		}

		protected String doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tag", "updateCollection"));
			params.add(new BasicNameValuePair("collectionId", collectionId));
			params.add(new BasicNameValuePair("amount", addamt.getText()
					.toString().replace(",", "")));
			params.add(new BasicNameValuePair("payDate", date.getText().toString()));
			// getSelectedItem is null while the spinner has no adapter, for example before
			// installments load or after they fail; the catch then sends "1".
			try {
				params.add(new BasicNameValuePair("installment", spInstallmentNo
						.getSelectedItem().toString()));
			} catch (NullPointerException e) {
				params.add(new BasicNameValuePair("installment", "1"));
			}
			json = jParser.makeHttpRequest(getResources().getString(R.string.url),
					"POST", params);
			Log.d("Update Collection: ", "" + json);
			try {
				// success stays 0 on a null response or a missing key, which leads to the failure
				// toast.
				success = json.getInt(TAG_SUCCESS);
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			if (success == 1) {
				Toast.makeText(getApplicationContext(),
						"Collection Updated Successfully!!", Toast.LENGTH_SHORT).show();
				// finish runs only on success, so a failed update keeps the edits on screen for
				// another try.
				finish();
			} else {
				Toast.makeText(getApplicationContext(),
						"Failed to Update Collection! Try Again", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
