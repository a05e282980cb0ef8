/*
 * Loads one employee's details from the server into an edit form, then sends the edited values
 * back. onActivityCreated binds the views, reads the employee id from the activity's preferences
 * and, when a network is up, starts LoadEmployeeDetails. That task fills its own fields off the UI
 * thread and copies them into the views in onPostExecute. A click on the update button runs
 * validateFields and then UpdateEmployeeDetails, which posts the form and toasts either success or
 * errorMsg. Both tasks share jParser, prefs and TAG_SUCCESS, and both post to the URL held in the
 * string resource R.string.url.
 */
package com.ixbeto.employee;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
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

//UpdateEmployee fragment
public class UpdateEmp extends SherlockFragment implements View.OnClickListener {

	Button btUpdateEmp;

	EditText etNewEmpName;
	EditText etDesignation;
	EditText etPhone;
	EditText etEmail;
	EditText etAddress;

	Spinner spAccType;

	SharedPreferences prefs;
	/**
	 * One parser instance is reused by both background tasks.
	 */
	JSONParser jParser = new JSONParser();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.update_emp, container, false);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getView() returns the layout built in onCreateView, so the view lookups happen here and
		// not before.
		etNewEmpName = (EditText) getView().findViewById(R.id.etNewEmpName);

		// This is the activity's own preference file, not the app-wide
		// file MyFunctions uses, so "selectedEmployeeForUpdateId" must be written here.
		prefs = getActivity().getPreferences(Context.MODE_PRIVATE);

		etDesignation = (EditText) getView().findViewById(R.id.etDesignation);
		etPhone = (EditText) getView().findViewById(R.id.etPhone);
		etEmail = (EditText) getView().findViewById(R.id.etEmail);
		etAddress = (EditText) getView().findViewById(R.id.etAddress);

		spAccType = (Spinner) getView().findViewById(R.id.spAccType);

		btUpdateEmp = (Button) getView().findViewById(R.id.btUpdateEmp);

		// The fragment handles its own clicks, and onClick dispatches them by view id.
		btUpdateEmp.setOnClickListener(this);

		// The details load only when a network is up. Otherwise the form stays empty and nothing
		// retries the load.
		if (NetworkAvailability.isNetworkAvailable(getActivity())) {
			new LoadEmployeeDetails().execute();
		} else
			Toast.makeText(getActivity(), "No Internet Connection Available",
					Toast.LENGTH_SHORT).show();

	}

	/**
	 * Checks run in order and stop at the first empty field, which alone gets an error. For
	 * example, with a name but no designation, only etDesignation is marked and the phone is not
	 * checked. Only the exact empty string fails, so a field holding spaces passes.
	 */
	public boolean validateFields() {
		boolean b = false;

		if (etNewEmpName.getText().toString().equals("")) {
			etNewEmpName.setError("Name Cannot be empty");
		} else if (etDesignation.getText().toString().equals("")) {
			etDesignation.setError("Designation Cannot be empty");
		} else if (etPhone.getText().toString().equals("")) {
			etPhone.setError("Mobile Number Cannot be empty");
		} else if (etEmail.getText().toString().equals("")) {
			etEmail.setError("Email Cannot be empty");
		} else if (etAddress.getText().toString().equals("")) {
			etAddress.setError("Address Cannot be empty");
		} else {
			b = true;
		}

		return b;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only btUpdateEmp is wired to this listener, so other ids fall through and do nothing.
		case R.id.btUpdateEmp:
			if (validateFields()) {
				if (NetworkAvailability.isNetworkAvailable(getActivity()))
					new UpdateEmployeeDetails().execute();
				else
					Toast.makeText(getActivity(),
							"No Internet Connection Available",
							Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Both tasks read this key, and the server reports 1 for success.
	 */
	private static final String TAG_SUCCESS = "success";

	/**
	 * The background step only stores values in this task's fields. onPostExecute writes them to
	 * the views on the UI thread.
	 */
	class LoadEmployeeDetails extends AsyncTask<String, String, String> {

		private static final String TAG_PARAMETERS = "parameters";
		private static final String TAG_NAME = "name";
		private static final String TAG_DESIGNATION = "designation";
		private static final String TAG_USER_EMAIL = "email";
		private static final String TAG_USER_ADDRESS = "address";
		private static final String TAG_USER_MOBILE = "mobile";
		private static final String TAG_ACCESS_TYPE = "access_type_id";

		/**
		 * The dialog is not cancelable, so the form stays blocked until the load finishes.
		 */
		ProgressDialog pDialog;

		String name;
		String designation;
		String email;
		String address;
		String phone;
		/**
		 * This stays 0 when access_type_id is missing or not numeric.
		 */
		int accountType;
		JSONArray details = null;

		int success;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Loading Employee Details. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();

			parameters.add(new BasicNameValuePair("tag", "getEmployee"));

			// If the preference key was never written, employee id 0 is sent.
			parameters.add(new BasicNameValuePair("employeeId", prefs.getInt(
					"selectedEmployeeForUpdateId", 0) + ""));

			// Making a request to url and getting response
			JSONObject json = jParser.makeHttpRequest(getActivity()
					.getResources().getString(R.string.url), "POST", parameters);

			Log.d("Update Employee: ", "" + json);

			// Check for success tag
			try {

				// A null response throws NullPointerException here, which the catch below takes,
				// so every field stays null.
				if (json.getInt(TAG_SUCCESS) == 1) {

					// Getting JSON Array node
					details = json.getJSONArray(TAG_PARAMETERS);

					// looping through the employee details
					for (int i = 0; i < details.length(); i++) {
						// Each element overwrites the same fields, so when the array holds several
						// entries the last one wins.
						JSONObject c = details.getJSONObject(i);

						// Storing each json item in variable
						name = c.getString(TAG_NAME);
						email = c.getString(TAG_USER_EMAIL);
						address = c.getString(TAG_USER_ADDRESS);
						phone = c.getString(TAG_USER_MOBILE);
						designation = c.getString(TAG_DESIGNATION);
						try {
							// A non-numeric value is ignored and accountType keeps its earlier
							// value.
							accountType = Integer.parseInt(c
									.getString(TAG_ACCESS_TYPE));
						} catch (Exception e) {
						}

					}
				} else {
					System.out.println("No Details found");
					// The result is null on every path, and onPostExecute does not use it.
					return null;
				}

			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			// After a failed load, the fields set here may still be null.
			pDialog.dismiss();
			etNewEmpName.setText(name);
			etEmail.setText(email);
			etAddress.setText(address);
			etPhone.setText(phone);
			etDesignation.setText(designation);
			try {
				// access_type_id starts at 1 and spinner positions start at 0, so "2" selects
				// position 1. Any exception from setSelection is ignored.
				spAccType.setSelection(accountType - 1);
			} catch (Exception e) {

			}

		}

	}

	/**
	 * UpdateEmployeeDetails writes this in the background and reads it in onPostExecute.
	 */
	String errorMsg;

	/**
	 * Posts the current form values as an update for the employee id stored in prefs.
	 */
	public class UpdateEmployeeDetails extends
			AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		ProgressDialog pDialog;
		/**
		 * This stays 0 unless the server answers with success, so every failure ends in the
		 * errorMsg toast.
		 */
		int success;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Updating Employee Details...");
			pDialog.setIndeterminate(false);
			// Dismissing this dialog does not stop the task, so the result toast still appears
			// while the screen is shown.
			pDialog.setCancelable(true);
			pDialog.show();

		}

		/**
		 * Sending the updated employee details
		 * */
		protected String doInBackground(String... args) {

			// The form's text is read when the task runs, not when the button was clicked.
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// Adding Parameters
			params.add(new BasicNameValuePair("tag", "updateEmployee"));

			params.add(new BasicNameValuePair("employeeId", prefs.getInt(
					"selectedEmployeeForUpdateId", 0) + ""));

			params.add(new BasicNameValuePair("name", etNewEmpName.getText()
					.toString()));

			params.add(new BasicNameValuePair("designation", etDesignation
					.getText().toString()));

			// This sends the spinner item's text, while the load reads a numeric access_type_id.
			params.add(new BasicNameValuePair("accessType", spAccType
					.getSelectedItem().toString()));

			params.add(new BasicNameValuePair("mobile", etPhone.getText()
					.toString()));
			params.add(new BasicNameValuePair("email", etEmail.getText()
					.toString()));
			params.add(new BasicNameValuePair("address", etAddress.getText()
					.toString()));

			JSONObject json;

			json = jParser.makeHttpRequest(getResources()
					.getString(R.string.url), "POST", params);

			// check log cat for response
			Log.d("Add New Employee", "" + json);

			// check for success tag
			try {

				// success is read before message, so if "message" is absent the JSONException
				// leaves errorMsg as it was.
				success = json.getInt(TAG_SUCCESS);
				errorMsg = json.getString("message");

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				// A null response fails at json.getInt and ends up here, which sets a fixed
				// message.
				errorMsg = "No Response from the Server";
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once done
			pDialog.dismiss();
			// Once the fragment is detached, getActivity() returns null, so no toast is attempted.
			if (!isAdded())
				return;
			if (success == 1) {
				Toast.makeText(getActivity(), "Employee Updated Successfully!!",
						Toast.LENGTH_SHORT).show();

			} else {
				Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

}
