/*
 * Reads the selected customer and group ids from the host activity's private preferences and fills
 * the form from a getCustomerByCustomerId request. On save it posts every field plus the chosen
 * payment mode as updateCustomer. The mode travels as the radio button's child index, 0 to 2, both
 * when loading and when saving. The name comes from preferences before the load, and a successful
 * save writes the new name back to the same key. Ids missing from preferences are sent as 0.
 */
package com.ixbeto.customerManagement;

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
import android.widget.RadioGroup;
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

/**
 * Edits the customer chosen by "selectedCustomerId" (name from "selectedCustomerName") and the
 * mode of payment of that customer in "selectedGroupId". Opened from ManageCustomers,
 * CustomerListFragment and CustomerDetailsFragment, all in the same host activity.
 */
public class UpdateCustomerDetails extends SherlockFragment implements View.OnClickListener {

	EditText etName, etMobile, etEmail, etAddress;
	RadioGroup rgModeOfPayment;
	Button btUpdateCustomer;
	/**
	 * The host activity's getPreferences store, shared with the screens that set the selected ids
	 * and name.
	 */
	SharedPreferences prefs;
	/**
	 * Set by UpdateCustomer from the server message, or from a no-response text, and shown when
	 * the update fails.
	 */
	String errorMsg;
	JSONParser jParser = new JSONParser();
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_PARAMETERS = "parameters";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.update_customer_details, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
		etName = (EditText) getView().findViewById(R.id.etCustomerName);
		etMobile = (EditText) getView().findViewById(R.id.etCustomerMobile);
		etEmail = (EditText) getView().findViewById(R.id.etCustomerEmail);
		etAddress = (EditText) getView().findViewById(R.id.etCustomerAddress);
		rgModeOfPayment = (RadioGroup) getView().findViewById(R.id.rgModeOfPayment);
		btUpdateCustomer = (Button) getView().findViewById(R.id.btUpdateCustomer);
		btUpdateCustomer.setOnClickListener(this);

		// The name comes from preferences, not the server; "Name" shows only if the key was never
		// written.
		etName.setText(prefs.getString("selectedCustomerName", "Name"));
		// With no network nothing loads, so mobile, email and address stay as the layout leaves
		// them.
		if (NetworkAvailability.isNetworkAvailable(getActivity()))
			new LoadCustomerDetails().execute();
		else
			Toast.makeText(getActivity(), "No Internet Connection Available", Toast.LENGTH_SHORT).show();
	}

	public boolean validateFields() {
		boolean b = false;
		// Checks stop at the first empty field, so one error shows per click.
		if (etName.getText().toString().equals(""))
			etName.setError("Name Cannot be empty");
		else if (etMobile.getText().toString().equals(""))
			etMobile.setError("Mobile Number Cannot be empty");
		else if (etEmail.getText().toString().equals(""))
			etEmail.setError("Email Cannot be empty");
		else if (etAddress.getText().toString().equals(""))
			etAddress.setError("Address Cannot be empty");
		else
			b = true;
		return b;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btUpdateCustomer:
			// Validation runs before the network check, so empty fields are flagged even when
			// offline.
			if (validateFields()) {
				if (NetworkAvailability.isNetworkAvailable(getActivity()))
					new UpdateCustomer().execute();
				else
					Toast.makeText(getActivity(), "No Internet Connection Available", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	class LoadCustomerDetails extends AsyncTask<String, String, String> {
		ProgressDialog pDialog;
		String email, address, mobile, mode;
		int success;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Loading Customer Details. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("tag", "getCustomerByCustomerId"));
			// With no customer selected, the 0 default is sent as "0".
			parameters.add(new BasicNameValuePair("customerId", Integer.toString(prefs.getInt("selectedCustomerId", 0))));
			parameters.add(new BasicNameValuePair("groupId", Integer.toString(prefs.getInt("selectedGroupId", 0))));
			JSONObject json = jParser.makeHttpRequest(getActivity().getResources().getString(R.string.url), "POST", parameters);
			Log.d("Update Customer- Load: ", "" + json);
			try {
				success = json.getInt(TAG_SUCCESS);
				if (success == 1) {
					JSONArray details = json.getJSONArray(TAG_PARAMETERS);
					// With several rows, the last row's values are kept.
					for (int i = 0; i < details.length(); i++) {
						JSONObject c = details.getJSONObject(i);
						email = c.getString("email_id");
						address = c.getString("address");
						mobile = c.getString("mobile");
						// JSON null (not in this group) arrives as "null" and leaves Monthly checked.
						mode = c.getString("mode_of_payment");
					}
				}
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// Stops if the fragment was detached during the request, so no views are filled and no
			// toast is made without an activity.
			if (!isAdded())
				return;
			if (success == 1) {
				etMobile.setText(mobile);
				etEmail.setText(email);
				etAddress.setText(address);
				// Radio buttons are Monthly, Weekly, Daily, so the child index is the mode code.
				if ("0".equals(mode) || "1".equals(mode) || "2".equals(mode))
					rgModeOfPayment.check(rgModeOfPayment.getChildAt(Integer.parseInt(mode)).getId());
			} else
				Toast.makeText(getActivity(), "Failed to Load Customer details! Try Again", Toast.LENGTH_SHORT).show();
		}
	}

	class UpdateCustomer extends AsyncTask<String, String, String> {
		ProgressDialog pDialog;
		int success, mode;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Read on the UI thread before the request. With nothing checked the id is -1,
			// findViewById gives null, and indexOfChild returns -1, which is sent as
			// modeOfPayment.
			mode = rgModeOfPayment.indexOfChild(getView().findViewById(rgModeOfPayment.getCheckedRadioButtonId()));
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Updating Customer Details...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tag", "updateCustomer"));
			params.add(new BasicNameValuePair("customerId", Integer.toString(prefs.getInt("selectedCustomerId", 0))));
			params.add(new BasicNameValuePair("groupId", Integer.toString(prefs.getInt("selectedGroupId", 0))));
			params.add(new BasicNameValuePair("name", etName.getText().toString()));
			params.add(new BasicNameValuePair("mobile", etMobile.getText().toString()));
			params.add(new BasicNameValuePair("email", etEmail.getText().toString()));
			params.add(new BasicNameValuePair("address", etAddress.getText().toString()));
			params.add(new BasicNameValuePair("modeOfPayment", String.valueOf(mode)));
			JSONObject json = jParser.makeHttpRequest(getActivity().getResources().getString(R.string.url), "POST", params);
			Log.d("Update Customer: ", "" + json);
			try {
				success = json.getInt(TAG_SUCCESS);
				// success is set before message is read, so a reply without a message key still
				// counts as success.
				errorMsg = json.getString("message");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				errorMsg = "No Response from the Server";
			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// prefs was captured earlier, so the name is saved even if the fragment was detached;
			// only the toasts need isAdded.
			if (success == 1) {
				// The details screen shows the name from this key, so keep it in step.
				prefs.edit().putString("selectedCustomerName", etName.getText().toString()).commit();
				if (isAdded())
					Toast.makeText(getActivity(), "Customer Updated Successfully!!", Toast.LENGTH_SHORT).show();
			} else if (isAdded())
				Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
		}
	}
}
