/*
 * Records a collection payment for one customer in one group and shows that customer's payment
 * history, the amount still due and the amount to collect per installment. Every server call is a
 * POST to the URL in the string resources, made by an AsyncTask; the tasks run as a chain:
 * LoadPaymentHistory fills the list, then GetMaximumAmount appends a total row and sets the
 * pending due, then LoadInstallments fills the spinner, whose selection starts GetAmtToCollect.
 * Adding or deleting a payment restarts the chain from LoadPaymentHistory. The tasks share
 * activity fields: the list rows, the collection ids, the running total paid, the last JSON reply
 * and one progress dialog. The amount field formats itself with commas as the user types.
 */
package com.ixbeto.collection;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.ixbeto.chitappdemo.R;
import com.ixbeto.global.CommaFormater;
import com.ixbeto.global.DateFormatter;
import com.ixbeto.global.JSONParser;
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
 * The activity is its own TextWatcher for the amount field and its own click listener for the pay
 * and date buttons.
 */
public class AddAmountPerson extends Activity implements TextWatcher,
		View.OnClickListener {
	EditText addamt;
	EditText date;
	Button pay;
	TextView tvNoRecords;
	TextView tvAmtToCollect;
	Spinner spInstallmentNo;
	ImageButton dateSelector;
	private static final String TAG_PLAN_MAX_AMOUNT = "planAmount";
	private static final String TAG_SUM_OF_DIVIDEND = "sumOfDividend";
	private static final String TAG_AMOUNT = "amount";
	private static final String TAG_PAY_DATE = "pay_date";
	private static final String TAG_COLLECTION_ID = "collection_id";
	private static final String TAG_COLLECTIONLIST_ARRAY = "collectionList";
	private static final String TAG_SUMINSTALLMENTS_ARRAY = "SumInstallment";
	private static final String TAG_DIVIDENDLIST_ARRAY = "dividendList";
	private static final String TAG_DIVIDEND = "discount";
	private static final String TAG_INSTALLMENT_COLLECTION = "installment";
	private static final String TAG_PAYMENT = "payment";
	private static final String TAG_MODE_OF_PAYMENT = "modeOfPayment";
	private static final String TAG_PARAMETERS = "parameters";
	private static final String TAG_SUCCESS = "success";

	// Progress Dialog
	ProgressDialog pDialog;

	// Creating JSON Parser object
	JSONParser jParser = new JSONParser();

	// Payment history JSONArray
	JSONArray paymentHistory = null;

	/**
	 * Rows shown in the history list: one row per payment, one summary row per installment total,
	 * then one grand total row.
	 */
	ArrayList<String> paidList;
	ArrayAdapter<String> paidListAdapter;
	ArrayList<String> installmentList;
	/**
	 * Runs parallel to paidList: a collection id for each payment row and null for each
	 * installment summary row; the grand total row has no entry.
	 */
	ArrayList<String> collectionIds;
	/**
	 * Per-element working lists used only inside LoadPaymentHistory to pair each installment's
	 * collected sum with its dividend.
	 */
	ArrayList<String> sumCollectionList;
	ArrayList<String> sumDividendList;

	/**
	 * Reset before each history load, summed from every payment amount, then read by
	 * GetMaximumAmount for the total row and the pending due.
	 */
	double totalAmtPaid = 0;
	int employeeId, customerId, groupId, success;

	/**
	 * Shared by the tasks that assign it; GetMaximumAmount and GetAmtToCollect declare their own
	 * local reply instead.
	 */
	JSONObject json;
	JSONArray payments;
	JSONArray dividends;
	JSONArray sumCollection;
	JSONObject sumColl;

	/**
	 * Written by GetMaximumAmount with the plan maximum and later overwritten by GetAmtToCollect
	 * with the per-installment payment.
	 */
	String returnedMaxAmt, sumOfDividend;

	/**
	 * df formats amounts for display; dfnd formats the whole part of the amount being typed. A
	 * pattern with several grouping separators groups by the last interval, three digits here.
	 */
	private DecimalFormat df, dfnd;
	String commissonPercent;

	ListView paidListView;
	TextView dueAmount, tvCustomerName;

	SharedPreferences getprefs;

	/**
	 * Set by onTextChanged when the text holds a decimal separator, and read by afterTextChanged
	 * in the same edit.
	 */
	private boolean hasFractionalPart;

	/**
	 * Reports this activity's start and stop to the analytics library's EasyTracker.
	 */
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which is why it is the first call after super.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_amount_person);
		paidListView = (ListView) findViewById(R.id.lvPaymentHistory);
		addamt = (EditText) findViewById(R.id.etNewAmount);
		date = (EditText) findViewById(R.id.etDateofStart);
		pay = (Button) findViewById(R.id.btPaySubmit);
		dateSelector = (ImageButton) findViewById(R.id.imbtDatePicker);
		tvNoRecords = (TextView) findViewById(R.id.tvNoRecords);
		tvAmtToCollect = (TextView) findViewById(R.id.tvAmtToCollect);
		dueAmount = (TextView) findViewById(R.id.tvDueAmount);
		tvCustomerName = (TextView) findViewById(R.id.tvCustomerName);
		spInstallmentNo = (Spinner) findViewById(R.id.spInstallmentNo);
		// The amount to collect follows the chosen installment, including the first selection.
		spInstallmentNo
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					// Runs again whenever LoadInstallments sets a new adapter, so every history
					// reload also refreshes the amount to collect.
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						new GetAmtToCollect().execute();
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		pay.setOnClickListener(this);
		dateSelector.setOnClickListener(this);

		// get All details of User
		employeeId = getIntent().getExtras().getInt("employeeId");
		customerId = getIntent().getExtras().getInt("customerId");
		groupId = getIntent().getExtras().getInt("groupId");
		tvCustomerName
				.setText(getIntent().getExtras().getString("CustomerName"));
		addamt.addTextChangedListener(this);
		df = new DecimalFormat("##,##,###.##");
		// Always shows the decimal separator, so the amounts shown read like "4,250."; the amount
		// field formats its whole part with dfnd and keeps a typed fraction as typed.
		df.setDecimalSeparatorAlwaysShown(true);
		dfnd = new DecimalFormat("##,##,###");
		hasFractionalPart = false;

		// ----------
		// for date picker
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		// Calendar months count from 0, hence the +1; the pay-date text is day-month-year with a
		// trailing space, as the picker listener also writes it.
		date.setText(day + "-" + (month + 1) + "-" + year + " ");
		// ----------
		getprefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Sent as the commission value with every calculatePayment request; "5" is used when the
		// preference was never set.
		commissonPercent = getprefs.getString("percentageCommission", "5");

		registerForContextMenu(paidListView);
		// Starts the load chain; the spinner stays empty, and no amount to collect is fetched,
		// until the chain reaches LoadInstallments.
		new LoadPaymentHistory().execute();
	}

	// Context menu for listview
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		// Only payment rows have a collection to edit or delete; summary rows have none.
		int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
		// The grand total row sits past the end of collectionIds, so the size check stops an index
		// error for it.
		if (position < collectionIds.size() && collectionIds.get(position) != null)
			inflater.inflate(R.menu.context_collection, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// Both actions use the long-pressed position to look up the collection id in
		// collectionIds.
		switch (item.getItemId()) {
		case R.id.context_editCollection:
			startActivity(new Intent(getApplicationContext(),
					EditCollection.class)
					.putExtra("collectionId", collectionIds.get(info.position))
					.putExtra("groupId", groupId + ""));
			break;
		case R.id.context_deleteCollection:
			new AlertDialog.Builder(this)
					.setTitle("Delete Collection")
					.setMessage("Are you sure you want to delete this entry?")
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Network availability is checked when the user confirms, not
									// when the menu opens.
									if (NetworkAvailability
											.isNetworkAvailable(getApplicationContext())) {
										new DeleteCollection()
												.execute(collectionIds
														.get(info.position));
									} else {
										Toast.makeText(
												getApplicationContext(),
												"No Internet", Toast.LENGTH_SHORT)
												.show();
									}
								}
							})
					.setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).setIcon(android.R.drawable.ic_dialog_alert)
					.show();
			break;
		default:
			break;
		}

		// Handled items still fall through to the superclass call, whose result is returned.
		return super.onContextItemSelected(item);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// setText below fires this watcher again; detaching it first stops the edit from
		// recursing.
		addamt.removeTextChangedListener(this); // Remove listener

		try {
			// The comma in the format specifier does the trick
			int inilen, endlen;
			inilen = addamt.getText().length();
			// Grouping separators are removed before parsing so that "1,234" parses as 1234.
			String v = s.toString().replace(
					String.valueOf(df.getDecimalFormatSymbols()
							.getGroupingSeparator()), "");
			// Clearing the field gives an empty string, which throws ParseException; the catch
			// below leaves the empty text as it is.
			Number n = df.parse(v);
			int cp = addamt.getSelectionStart();
			if (hasFractionalPart) {
				// The fraction stays as typed, up to two digits, so a zero typed in it is kept.
				int dot = v.indexOf(df.getDecimalFormatSymbols().getDecimalSeparator());
				// For "1234.567" the dot is at index 4, the whole part 1234 formats as "1,234" and
				// the substring runs from 4 to 7, so the field becomes "1,234.56".
				addamt.setText(dfnd.format(n.longValue())
						+ v.substring(dot, Math.min(v.length(), dot + 3)));
			} else {
				// Without a separator the parsed number formats whole, so typing the fifth digit
				// of "12345" gives "12,345".
				addamt.setText(dfnd.format(n));
			}
			endlen = addamt.getText().length();
			// The cursor moves by the number of characters the reformat added: cursor 5, length 5
			// before and 6 after gives 6, after the new comma.
			int sel = (cp + (endlen - inilen));
			if (sel > 0 && sel <= addamt.getText().length()) {
				addamt.setSelection(sel);
			} else {
				// the edit was at the start, so the cursor stays there
				addamt.setSelection(0);
			}
		} catch (NumberFormatException nfe) {
			// A NumberFormatException is shown as a toast, and the listener is still reattached
			// after it.
			Toast.makeText(this, nfe.toString(), Toast.LENGTH_SHORT).show();
		} catch (ParseException e) {
			// surpress toast
		}

		// Reattached on every path, including both catches, so later typing is still formatted.
		addamt.addTextChangedListener(this); // Reattach listener
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// TextWatcher calls this before afterTextChanged, so the flag always reflects the text
		// about to be formatted.
		if (s.toString().contains(
				String.valueOf(df.getDecimalFormatSymbols()
						.getDecimalSeparator())))
			hasFractionalPart = true;
		else
			hasFractionalPart = false;
	}

	// onCLick Function
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imbtDatePicker: {
			// The dialog is built by onCreateDialog with this id.
			showDialog(DATE_PICKER_ID);
		}
			break;
		case R.id.btPaySubmit: {
			if (NetworkAvailability.isNetworkAvailable(getApplicationContext())) {
				// The network check comes first; validation errors appear only when a connection
				// is available.
				if (validateFields()) {
					new AddPaymentDetails().execute();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						"No Internet Connection!!", Toast.LENGTH_SHORT).show();
			}
		}
			break;
		default: {

		}
			break;
		}

	}

	/**
	 * Checks the amount, then the date, and marks only the first empty field, so at most one error
	 * shows per tap.
	 */
	public boolean validateFields() {
		boolean go = false;
		if (addamt.getText().toString().equals("")) {
			addamt.setError("Amount Cannot be empty");
		} else if (date.getText().toString().equals("")) {
			date.setError("Date Cannot be empty");
		} else {
			go = true;
		}
		return go;
	}

	/*
	 * -----------------------------FOR DATE PICKER
	 * ------------------------------------------------
	 */
	private int year;
	private int month;
	private int day;

	/**
	 * Request id passed to showDialog and matched in onCreateDialog.
	 */
	static final int DATE_PICKER_ID = 1111;

	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog calls this only the first time for an id and reuses the dialog after that;
		// other ids get null.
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
	 * Stores the chosen date in year, month and day, so a dialog built later from these fields
	 * opens on it.
	 */
	private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			// Same day-month-year format with a trailing space as onCreate, and sent as payDate
			// unchanged.
			date.setText(day + "-" + (month + 1) + "-" + year + " ");
		}
	};

	// Send SMS
	public void sendSms(String phNumber, String amt) {
		// The message goes out with no sent or delivery intents, so the toast below reports only
		// that the send was requested.
		SmsManager smsmanager = SmsManager.getDefault();
		smsmanager.sendTextMessage(
				phNumber,
				null,
				"Dear Customer, This is to acknowledge that our collection agent has collected Rs."
						+ amt + " from you.", null, null);
		Toast.makeText(getApplicationContext(), "SMS Sent to " + phNumber,
				Toast.LENGTH_LONG).show();
	}

	// -------------------------------------------- TASK
	// -------------------------------------------

	public class AddPaymentDetails extends AsyncTask<String, String, String> {
		/**
		 * Keeps its own dialog, unlike the other tasks, which share the activity's pDialog.
		 */
		ProgressDialog pDialog;
		String phoneNumber;
		/**
		 * Stays 0 when the request or parse fails, which onPostExecute treats as failure.
		 */
		int success;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(AddAmountPerson.this);
			pDialog.setMessage("Addding Payment...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tag", "paymentEntry"));
			// Commas from the live formatting are removed, so "1,234.5" is sent as "1234.5".
			params.add(new BasicNameValuePair("amount", addamt.getText()
					.toString().replace(",", "")));
			params.add(new BasicNameValuePair("payDate", date.getText()
					.toString()));
			params.add(new BasicNameValuePair("employeeId", employeeId + ""));
			params.add(new BasicNameValuePair("customerId", customerId + ""));
			params.add(new BasicNameValuePair("groupId", groupId + ""));
			params.add(new BasicNameValuePair("payType", "1"));
			// With no adapter on the spinner there is no selected item, and the
			// NullPointerException falls back to installment "1".
			try {
				params.add(new BasicNameValuePair("installment",
						spInstallmentNo.getSelectedItem().toString()));
			} catch (NullPointerException e) {
				params.add(new BasicNameValuePair("installment", "1"));
			}
			System.out.println(params);

			// getting JSON string from URL
			try {
				// A null reply makes json.toString throw NullPointerException, which the catch
				// below absorbs with success still 0.
				json = jParser.makeHttpRequest(getResources().getString(
						R.string.url), "POST", params);

				Log.d("Add Payment Details", json.toString());
				success = json.getInt(TAG_SUCCESS);
				if (success == 1) {
					// On success the reply's parameters value is the phone number that receives
					// the acknowledgment SMS.
					phoneNumber = json.getString(TAG_PARAMETERS);
				}

			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// Only success == 1 sends the acknowledgment SMS, clears the amount and reloads the
			// history. Any other value,
			// including a failed parse, leaves the field as it was.
			if (success == 1) {
				// The SMS is sent before the field is cleared, since its text, commas included, is
				// the amount quoted in the message.
				sendSms(phoneNumber, addamt.getText().toString());
				// Clearing fires afterTextChanged with an empty string, whose ParseException is
				// swallowed there.
				addamt.setText("");
				Toast.makeText(AddAmountPerson.this,
						"Payment Added Successfully!!", Toast.LENGTH_SHORT)
						.show();
				// Rebuilds the history, which in turn refreshes the due amount, the installments
				// and the amount to collect.
				new LoadPaymentHistory().execute();

			} else {
				Toast.makeText(AddAmountPerson.this,
						"Failed to Add Payment! Try Again", Toast.LENGTH_SHORT)
						.show();
			}

		}
	}

	/**
	 * Deletes one collection by the id passed to execute and reloads the history on success.
	 */
	class DeleteCollection extends AsyncTask<String, String, String> {
		int success = 0;
		String error;

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Assigns the shared activity dialog field, which the history task's onPreExecute
			// later replaces with its own.
			pDialog = new ProgressDialog(AddAmountPerson.this);
			pDialog.setMessage("Deleting Collection. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Deleting the collection through the server
		 * */
		protected String doInBackground(String... params) {
			// Building Parameters
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("tag", "deleteCollection"));
			// The single argument is the collection id taken from collectionIds at the
			// long-pressed row.
			parameters.add(new BasicNameValuePair("collectionId", params[0]));
			System.out.println(parameters);
			// getting JSON string from URL
			json = jParser
					.makeHttpRequest(
							getResources().getString(R.string.url), "POST",
							parameters);
			// Check your log cat for JSON reponse
			try {
				Log.d("Delete Collection: ", json.toString());
				success = json.getInt(TAG_SUCCESS);
				// Holds the server's message for the failure toast. It stays null if the reply
				// has no readable message; with no reply it says so.
				error = json.getString("message");
			} catch (JSONException e) {
				e.printStackTrace();
				success = 0;
			} catch (NullPointerException e) {
				error = "No Response from the Server";
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog **
		 */
		@Override
		protected void onPostExecute(String results) {
			super.onPostExecute(results);
			// dismiss the dialog after deleting
			pDialog.dismiss();
			if (success == 1) {
				Toast.makeText(getApplicationContext(),
						"Collection Deleted Successfully", Toast.LENGTH_SHORT)
						.show();
				// The reload rebuilds paidList and collectionIds together, so context menu
				// positions stay aligned.
				new LoadPaymentHistory().execute();
			} else {
				Toast.makeText(getApplicationContext(),
						"Collection Deleting Failed: " + error, Toast.LENGTH_SHORT).show();
			}

		}

	}

	// --------------------------Task for Load Payment
	// History----------------------------------------
	class LoadPaymentHistory extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Fresh lists are made here, so the adapter built in onPostExecute wraps the new
			// paidList rather than the old one.
			totalAmtPaid = 0;
			paidList = new ArrayList<String>();
			collectionIds = new ArrayList<String>();
			sumCollectionList = new ArrayList<String>();
			sumDividendList = new ArrayList<String>();

			pDialog = new ProgressDialog(AddAmountPerson.this);
			pDialog.setMessage("Loading Payment History. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			// Building Parameters
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("tag",
					"getPaymentHistoryAndDividend"));
			parameters.add(new BasicNameValuePair("customerId", customerId + ""));
			parameters.add(new BasicNameValuePair("groupId", groupId + ""));
			// getting JSON string from URL
			json = jParser.makeHttpRequest(getResources().getString(R.string.url),
					"POST", parameters);
			// Check your log cat for JSON reponse
			Log.d("All Payment History: ", "" + json);
			try {
				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);

				if (success == 1) {
					// payment history found
					paymentHistory = json.getJSONArray(TAG_PARAMETERS);
					// The leading "0" shifts dividends by one, so the first installment total
					// pairs with zero dividend and the next with the first dividend.
					sumDividendList.add("0");
					for (int i = 0; i < paymentHistory.length(); i++) {
						JSONObject c = paymentHistory.getJSONObject(i);

						// Storing each json item in variable
						payments = c.getJSONArray(TAG_COLLECTIONLIST_ARRAY);
						dividends = c.getJSONArray(TAG_DIVIDENDLIST_ARRAY);
						sumCollection = c.getJSONArray(TAG_SUMINSTALLMENTS_ARRAY);
						// Each payment adds to totalAmtPaid and gets a row such as "3) date :
						// amount", with its id added to collectionIds at the same index.
						for (int j = 0; j < payments.length(); j++) {
							JSONObject inst = payments.getJSONObject(j);
							totalAmtPaid += Double.parseDouble(inst
									.getString(TAG_AMOUNT));
							paidList.add(inst.getString(TAG_INSTALLMENT_COLLECTION)
									+ ") "
									+ DateFormatter.formatDate(inst.getString(TAG_PAY_DATE))
									+ " : "
									+ CommaFormater.IndianNumberFormat(inst
											.getString(TAG_AMOUNT)));
							// One id is added per payment row, and a null per summary row below,
							// so the context menu position indexes this list directly.
							collectionIds.add(inst
									.getString(TAG_COLLECTION_ID));
						}

						// collection sum of each installment
						for (int j = 0; j < sumCollection.length(); j++) {
							sumColl = sumCollection.getJSONObject(j);
							// Each element of the SumInstallment array holds its collected total
							// under a key of the same name.
							sumCollectionList.add(sumColl
									.getString(TAG_SUMINSTALLMENTS_ARRAY));
						}

						// divdend in each of the plans
						for (int j = 0; j < dividends.length(); j++) {
							JSONObject disc = dividends.getJSONObject(j);
							sumDividendList.add(disc.getString(TAG_DIVIDEND));
						}

						// pad the shorter list with zeros
						if (sumCollectionList.size() > sumDividendList.size()) {
							int k = 0, diff;
							diff = sumCollectionList.size()
									- sumDividendList.size();
							for (k = 0; k < diff; k++) {
								sumDividendList.add("0");
							}
						} else {
							int k = 0, diff;
							diff = sumDividendList.size()
									- sumCollectionList.size();
							for (k = 0; k < diff; k++) {
								sumCollectionList.add("0");
							}
						}
						System.out.print("Size of " + sumCollectionList.size()
								+ "--" + sumDividendList.size());
						// Runs only over this element's totals, so padding entries beyond that
						// count are ignored.
						for (int k = 0; k < sumCollection.length(); k++) {

							Double dividend = Double.parseDouble(sumDividendList
									.get(k));
							Double totalCollection = Double
									.parseDouble(sumCollectionList.get(k));
							sumColl = sumCollection.getJSONObject(k);
							paidList.add("Coll.+Divi. of "
									+ sumColl
											.getString(TAG_INSTALLMENT_COLLECTION)
									+ ":"
									+ CommaFormater
											.IndianNumberFormat(totalCollection)
									+ "+"
									+ CommaFormater
											.IndianNumberFormat(dividend)
									+ "="
									+ CommaFormater
											.IndianNumberFormat(dividend
													+ totalCollection));
							// Summary rows get a null id so the context menu offers no actions for
							// them.
							collectionIds.add(null);
						}
						// The next element's totals pair with its own dividends, from index 0 again.
						sumCollectionList.clear();
						sumDividendList.clear();
						sumDividendList.add("0");
					}
				} else {
					System.out.println("No Payment history found");
				}
			} catch (JSONException | NullPointerException e) {
				// Parsing stops at the first bad or missing field; rows added before that stay and
				// are still shown.
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			// dismiss dialog after getting the history
			pDialog.dismiss();

			// Checked before GetMaximumAmount adds its total row, so this reflects payment and
			// summary rows only.
			if (paidList.size() == 0) {
				tvNoRecords.setVisibility(View.VISIBLE);
			} else {
				tvNoRecords.setVisibility(View.GONE);
			}
			// The adapter is set before GetMaximumAmount starts, so that task's
			// notifyDataSetChanged has an adapter over the same paidList to refresh.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// updating UI from Background Thread
					paidListAdapter = new ArrayAdapter<String>(
							AddAmountPerson.this,
							R.layout.simple_list_item_1, paidList);
					paidListView.setAdapter(paidListAdapter);
					// Continues the load chain only after the list adapter exists.
					new GetMaximumAmount().execute();
				}
			});
		}
	}

	/**
	 * Background Async Task to Load all installments of the group
	 * */
	class LoadInstallments extends AsyncTask<String, String, String> {
		/**
		 * Loads the group's installment numbers into the spinner; the shared success field is not
		 * used here, since this task declares its own.
		 */
		int success;
		String msg;

		// JSON Node names

		private static final String TAG_INSTALLMENT = "installment";

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Replaced before each load, so the spinner never shows stale installments after a
			// reload.
			installmentList = new ArrayList<String>();
			pDialog = new ProgressDialog(AddAmountPerson.this);
			pDialog.setMessage("Loading List of Installments. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting All installments from url
		 * */
		protected String doInBackground(String... arg0) {
			// Building Parameters
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("tag",
					"listInstallmentsByGroupId"));
			parameters.add(new BasicNameValuePair("groupId", groupId + ""));
			System.out.println(parameters);
			// getting JSON string from URL
			json = jParser.makeHttpRequest(getResources().getString(R.string.url),
					"POST", parameters);
			// Check your log cat for JSON reponse
			Log.d("All Installemts: ", "" + json);
			try {
				// Checking for SUCCESS TAG
				success = json.getInt(TAG_SUCCESS);

				if (success == 1) {
					// installments found
					JSONArray installments = json.getJSONArray(TAG_PARAMETERS);
					// Each element's installment value becomes one spinner entry, in server order.
					for (int i = 0; i < installments.length(); i++) {
						JSONObject c = installments.getJSONObject(i);
						// Storing each json item in variable
						installmentList.add(c.getString(TAG_INSTALLMENT));
					}
				} else {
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

		protected void onPostExecute(String file_url) {
			// dismiss the dialog after getting all installments
			pDialog.dismiss();
			if (success == 1) {
				// updating UI from Background Thread
				if (installmentList.size() == 0) {
					// With no installments the spinner still gets "1", so a selection exists and
					// the amount to collect is fetched.
					installmentList.add("1");
				}
				runOnUiThread(new Runnable() {

					public void run() {

						// Setting the adapter selects position 0, which fires onItemSelected and
						// starts GetAmtToCollect.
						spInstallmentNo.setAdapter(new ArrayAdapter<String>(
								getApplicationContext(),
								R.layout.simple_spinner_item, installmentList));

					}
				});
			} else {
				// no installments found
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	// ################Task to get the Maximum
	// Amount#############################
	public class GetMaximumAmount extends AsyncTask<String, String, String> {
		/**
		 * Reads the plan maximum and the dividend total, appends the grand total row and shows the
		 * pending due.
		 */
		int success;
		String totalRow;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(AddAmountPerson.this);
			pDialog.setMessage("Getting Maximum Amount for the group...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tag", "getPlanMaxAmount"));
			params.add(new BasicNameValuePair("groupId", groupId + ""));
			// getting JSON string from URL
			try {
				// A local reply, so this task does not overwrite the activity's json field.
				JSONObject json = jParser.makeHttpRequest(getResources()
						.getString(R.string.url), "POST", params);

				Log.d("Add Auction Get Max Amt", json.toString());
				success = json.getInt(TAG_SUCCESS);

				if (success == 1) {
					JSONArray allArrays = json.getJSONArray(TAG_PARAMETERS);

					for (int i = 0; i < allArrays.length(); i++) {
						JSONObject c = allArrays.getJSONObject(i);
						// Storing each json item in variable
						returnedMaxAmt = c.getString(TAG_PLAN_MAX_AMOUNT);
						sumOfDividend = c.getString(TAG_SUM_OF_DIVIDEND);
						System.out.println("Max Amt: " + returnedMaxAmt
								+ "Sum of Dividend: " + sumOfDividend);

					}
					// The summary row is appended in onPostExecute, on the UI thread, just before the
					// adapter is notified. sumOfDividend is whatever the last array element held.
					totalRow = ("Tot Paid+Divi.="
							+ new DecimalFormat("#.##").format(totalAmtPaid) + "+"
							+ sumOfDividend
							+ "="
							+ CommaFormater
									.IndianNumberFormat((totalAmtPaid + Double
											.parseDouble(sumOfDividend))));

				} else {
					System.out.println("No Amount Returned");
				}

			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			// dismiss dialog after getting the amount
			pDialog.dismiss();
			if (totalRow != null)
				paidList.add(totalRow);
			paidListAdapter.notifyDataSetChanged();
			// The due is shown only when the maximum reads as something other than the text
			// "null"; otherwise a toast is shown.
			if (success == 1 && !returnedMaxAmt.equals("null")) {
				// With maximum "10000", 4250 paid and dividend "90", the due is 10000 − 4340 =
				// 5660, shown by df as "5,660.".
				dueAmount.setText("Pending Due is :"
						+ (df.format(Double.parseDouble(returnedMaxAmt)
								- (totalAmtPaid + Double
										.parseDouble(sumOfDividend)))));
			} else {
				Toast.makeText(AddAmountPerson.this, "No Maximum Amount Found",
						Toast.LENGTH_SHORT).show();
			}
			// Started whether or not a maximum was found, so the spinner is always filled after a
			// history load.
			new LoadInstallments().execute();
		}

	}

	// Task to Calculate the Amount to be paid by a person
	public class GetAmtToCollect extends AsyncTask<String, String, String> {
		/**
		 * Asks the server for the amount this customer pays for the selected installment and how
		 * often it is collected.
		 */
		int success, modeOfPayment;
		String msg;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(AddAmountPerson.this);
			pDialog.setMessage("Getting Amount to Collect for the Person...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tag", "calculatePayment"));
			params.add(new BasicNameValuePair("groupId", groupId + ""));
			params.add(new BasicNameValuePair("customerId", customerId + ""));
			// The commission percentage from preferences is part of the calculation request.
			params.add(new BasicNameValuePair("commission", commissonPercent));
			try {
				// Same fallback to installment "1" as when adding a payment, for when the spinner
				// has no selected item.
				params.add(new BasicNameValuePair("installment", spInstallmentNo
						.getSelectedItem().toString()));
			} catch (NullPointerException e) {
				params.add(new BasicNameValuePair("installment", "1"));
			}
			System.out.println(params);
			// getting JSON string from URL
			try {
				JSONObject json = jParser.makeHttpRequest(getResources()
						.getString(R.string.url), "POST", params);

				Log.d("Amt to Collect per person", json.toString());
				success = json.getInt(TAG_SUCCESS);

				if (success == 1) {
					JSONArray arr = json.getJSONArray(TAG_PARAMETERS);

					for (int i = 0; i < arr.length(); i++) {
						JSONObject c = arr.getJSONObject(i);
						// Storing each json item in variable
						returnedMaxAmt = c.getString(TAG_PAYMENT);
						modeOfPayment = c.getInt(TAG_MODE_OF_PAYMENT);

					}

				} else {
					msg = json.getString("message");
					System.out.println("No Amount Returned");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				msg = "No Response from the Server";
			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			// dismiss dialog after getting the amount
			pDialog.dismiss();
			if (success == 1 && !returnedMaxAmt.equals("null")) {
				// Mode of Payment: 2- Daily, 1- Weekly, otherwise Monthly
				if (modeOfPayment == 2) {
					tvAmtToCollect.setText("Collect Daily Rs."
							+ df.format(Double
									.parseDouble(returnedMaxAmt)));
				} else if (modeOfPayment == 1) {
					tvAmtToCollect.setText("Collect Weekly Rs."
							+ df.format(Double
									.parseDouble(returnedMaxAmt)));
				} else {
					tvAmtToCollect.setText("Collect Monthly Rs."
							+ df.format(Double
									.parseDouble(returnedMaxAmt)));
				}

			} else {
				Toast.makeText(AddAmountPerson.this, msg, Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

}
