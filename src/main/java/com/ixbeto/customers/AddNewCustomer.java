/*
 * Collects name, mobile, email and address, checks that none is empty and that the network is up,
 * then posts them from a background task. On success the form is cleared so the next customer can
 * be entered at once. On failure the server's message, or a no-response text, is shown and the
 * entries stay.
 */
package com.ixbeto.customers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixbeto.chitappdemo.R;
import com.ixbeto.global.JSONParser;
import com.ixbeto.global.NetworkAvailability;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form that posts an "addCustomer" request. Group membership is added later from Manage Customers.
 */
public class AddNewCustomer extends Activity implements View.OnClickListener {

	EditText etName, etMobile, etEmail, etAddress;
	Button btAddCustomer;
	/**
	 * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on the
	 * UI thread.
	 */
	String errorMsg;
	private static final String TAG_SUCCESS = "success";
	JSONParser jParser = new JSONParser();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_new_customer);
		etName = (EditText) findViewById(R.id.etCustomerName);
		etMobile = (EditText) findViewById(R.id.etCustomerMobile);
		etEmail = (EditText) findViewById(R.id.etCustomerEmail);
		etAddress = (EditText) findViewById(R.id.etCustomerAddress);
		btAddCustomer = (Button) findViewById(R.id.btAddCustomer);
		btAddCustomer.setOnClickListener(this);
	}

	/**
	 * Checks stop at the first empty field, so only one error shows per click.
	 */
	public boolean validateFields() {
		boolean valid = false;
		if (etName.getText().toString().equals(""))
			etName.setError("Name Cannot be empty");
		else if (etMobile.getText().toString().equals(""))
			etMobile.setError("Mobile Number Cannot be empty");
		else if (etEmail.getText().toString().equals(""))
			etEmail.setError("Email Cannot be empty");
		else if (etAddress.getText().toString().equals(""))
			etAddress.setError("Address Cannot be empty");
		else
			valid = true;
		return valid;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btAddCustomer:
			// Validation comes first, so empty fields are marked even when offline; the task
			// starts only when both checks pass.
			if (validateFields()) {
				if (NetworkAvailability.isNetworkAvailable(this))
					new SaveNewCustomer().execute();
				else
					Toast.makeText(this, "No Internet Connection Available", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	public class SaveNewCustomer extends AsyncTask<String, String, String> {
		ProgressDialog pDialog;
		/**
		 * Stays 0 unless the server reports success, so a null response or a missing key counts as
		 * failure.
		 */
		int success;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(AddNewCustomer.this);
			pDialog.setMessage("Saving Your new Customer ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tag", "addCustomer"));
			// Values are sent as typed, with no trimming; validation rejects only a field that is
			// exactly empty.
			params.add(new BasicNameValuePair("name", etName.getText().toString()));
			params.add(new BasicNameValuePair("mobile", etMobile.getText().toString()));
			params.add(new BasicNameValuePair("email", etEmail.getText().toString()));
			params.add(new BasicNameValuePair("address", etAddress.getText().toString()));
			JSONObject json = jParser.makeHttpRequest(getResources().getString(R.string.url), "POST", params);
			Log.d("Add New Customer", "" + json);
			try {
				// success is set before message is read, so a reply without a message key still
				// counts as success.
				success = json.getInt(TAG_SUCCESS);
				errorMsg = json.getString("message");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				// A null json makes getInt throw NullPointerException, which ends up here as this
				// text.
				errorMsg = "No Response from the Server";
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			if (success == 1) {
				Toast.makeText(AddNewCustomer.this, "New Customer Added Successfully!!", Toast.LENGTH_SHORT).show();
				// All four fields are cleared and the activity stays open, ready for the next
				// customer.
				etName.setText("");
				etMobile.setText("");
				etEmail.setText("");
				etAddress.setText("");
			} else
				Toast.makeText(AddNewCustomer.this, errorMsg, Toast.LENGTH_SHORT).show();
		}
	}
}
