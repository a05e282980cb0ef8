/*
 * Lets the user pick a start date and an end date, checks their order, and fetches every
 * collection recorded between them. The two Calendar fields hold the picked dates; only pickDate
 * changes them, and it also rewrites the matching text field. On the button, the dates are sent in
 * year-month-day form to LoadCollectionsByDate. That task fills four parallel lists and a running
 * total, which onPostExecute hands to ReportByDateAdapter and the total label.
 */
package com.ixbeto.reports;

import android.app.DatePickerDialog;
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
import android.widget.ListView;
import android.widget.TextView;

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

/**
 * All collections, by any employee, between a start date and an end date picked by the user.
 */
public class ReportBwDates extends SherlockFragment implements View.OnClickListener {
	private ProgressDialog pDialog;
	JSONParser jParser = new JSONParser();
	JSONObject json = null;
	/**
	 * Parallel to amount: index i of each list describes one collection row.
	 */
	ArrayList<String> payDates, customerName, employeeName;
	ArrayList<Integer> amount;
	/**
	 * Sum of amount. It is reset before each fetch, so repeated reports do not add together.
	 */
	int totalAmt = 0;

	private static final String TAG_SUCCESS = "success";
	private static final String TAG_PARAMETERS = "parameters";
	private static final String TAG_PAY_DATE = "pay_date";
	private static final String TAG_AMOUNT = "amount";
	private static final String TAG_CUSTOMER_NAME = "customer_name";
	private static final String TAG_EMPLOYEE_NAME = "employee_name";

	EditText etDateofStart, etDateofEnd;
	Calendar startDateCalendar, endDateCalendar;
	Button btGetReportByDate;
	ListView lvCollection;
	TextView tvTotal;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.report_bw_dates, container, false);
		lvCollection = (ListView) v.findViewById(R.id.lvCollectionBwDates);
		tvTotal = (TextView) v.findViewById(R.id.tvTotal);
		etDateofStart = (EditText) v.findViewById(R.id.etDateofStart);
		etDateofEnd = (EditText) v.findViewById(R.id.etDateofEnd);
		btGetReportByDate = (Button) v.findViewById(R.id.btGetReportByDate);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both calendars start at the current moment, and start is created first. So its time of
		// day is never later than the end's.
		startDateCalendar = Calendar.getInstance();
		updateDisplay(etDateofStart, startDateCalendar);
		endDateCalendar = Calendar.getInstance();
		updateDisplay(etDateofEnd, endDateCalendar);

		etDateofStart.setOnClickListener(this);
		etDateofEnd.setOnClickListener(this);
		btGetReportByDate.setOnClickListener(this);
	}

	/**
	 * Writes day/Mon/year, as ReportByEmp does.
	 */
	private static void updateDisplay(EditText dateDisplay, Calendar date) {
		// Calendar.MONTH is zero-based, so it indexes months directly: MONTH 0 shows Jan, and the
		// 5th of March shows 5/Mar/ followed by the year.
		String[] months = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
				"Aug", "Sep", "Oct", "Nov", "Dec" };
		dateDisplay.setText(date.get(Calendar.DAY_OF_MONTH) + "/"
				+ months[date.get(Calendar.MONTH)] + "/" + date.get(Calendar.YEAR));
	}

	// return true if the start date is not after end date
	private Boolean validateDates(Calendar sDate, Calendar eDate) {
		// Calendar.compareTo returns 1 only when the start instant is after the end instant, so
		// equal dates pass. Picking the same day for both still keeps start first, because its
		// time of day came from the earlier getInstance call.
		return sDate.compareTo(eDate) != 1;
	}

	private String toMysqlDateFromat(Calendar cal) {
		// MONTH is zero-based, hence the +1. Fields are not zero-padded, so the 5th of March
		// becomes the year followed by -3-5.
		return (cal.get(Calendar.YEAR)) + "-" + (cal.get(Calendar.MONTH) + 1)
				+ "-" + (cal.get(Calendar.DATE));
	}

	/**
	 * Opens a picker on the calendar's date and writes the picked date back into it and its field.
	 */
	private void pickDate(final EditText dateDisplay, final Calendar cal) {
		new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
			// month arrives zero-based, matching Calendar.MONTH, so it is stored unchanged. The
			// time of day already in cal is kept.
			public void onDateSet(DatePicker view, int year, int month, int day) {
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, month);
				cal.set(Calendar.DAY_OF_MONTH, day);
				updateDisplay(dateDisplay, cal);
			}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.etDateofStart:
			pickDate(etDateofStart, startDateCalendar);
			break;
		case R.id.etDateofEnd:
			pickDate(etDateofEnd, endDateCalendar);
			break;
		case R.id.btGetReportByDate:
			if (validateDates(startDateCalendar, endDateCalendar)) {
				// The dates are formatted now, so later picks do not change a task that has
				// already started.
				new LoadCollectionsByDate().execute(
						toMysqlDateFromat(startDateCalendar),
						toMysqlDateFromat(endDateCalendar));
			} else {
				// The start is after the end, so no request is sent.
				MyFunctions.toastShort(getActivity(), "Invalid date");
			}
			break;
		}
	}

	class LoadCollectionsByDate extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			payDates = new ArrayList<String>();
			amount = new ArrayList<Integer>();
			customerName = new ArrayList<String>();
			employeeName = new ArrayList<String>();
			totalAmt = 0;

			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Loading Collection Details. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("tag", "collectionHistoryByDate"));
			parameters.add(new BasicNameValuePair("sDate", args[0]));
			parameters.add(new BasicNameValuePair("eDate", args[1]));
			json = jParser.makeHttpRequest(getActivity().getResources()
					.getString(R.string.url), "POST", parameters);
			Log.d("Collections By Date: ", "" + json);
			try {
				// A null reply throws NullPointerException at getInt, which is caught below. The
				// report then shows no rows and a total of 0.
				if (json.getInt(TAG_SUCCESS) == 1) {
					JSONArray rows = json.getJSONArray(TAG_PARAMETERS);
					for (int i = 0; i < rows.length(); i++) {
						JSONObject c = rows.getJSONObject(i);
						// read all four first, so the lists stay the same length
						String date = c.getString(TAG_PAY_DATE);
						int amt = c.getInt(TAG_AMOUNT);
						String customer = c.getString(TAG_CUSTOMER_NAME);
						String emp = c.getString(TAG_EMPLOYEE_NAME);
						payDates.add(date);
						amount.add(amt);
						customerName.add(customer);
						employeeName.add(emp);
						// Added only after all four lists, so the total always matches the rows
						// shown.
						totalAmt += amt;
					}
				} else {
					System.out.println("No Details found");
				}
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// The total label becomes visible with the first report and stays visible, even when
			// the total is 0.
			tvTotal.setVisibility(View.VISIBLE);
			tvTotal.setText("Total Amount Collected: Rs. "
					+ CommaFormater.IndianNumberFormat(totalAmt));
			// The four lists are passed as they are, in step, to build one row per collection.
			lvCollection.setAdapter(new ReportByDateAdapter(getActivity(),
					payDates, amount, customerName, employeeName));
		}
	}

}
