/*
 * Fragment form for creating an employee account: the button handler first compares the two
 * password fields, then validateFields checks the required fields, then the network is checked,
 * and only then does SaveNewEmployeeDetails post the form with tag addEmployee. The task reads the
 * EditTexts and the selected account type directly, and on success clears the form so another
 * employee can be entered. errorMsg is shared between the task and the fragment and carries either
 * the server's message or a local fallback text to the failure toast.
 */
package com.ixbeto.employee;

import android.app.ProgressDialog;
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
import org.json.JSONException;
import org.json.JSONObject;

public class AddNewEmployee extends SherlockFragment implements View.OnClickListener{

	EditText etNewEmpName, etNewEmpPass, etNewEmpCnfPass, etDesignation, etPhone, etEmail, etAddress;
	Spinner spAccType;
	Button btAddNewEmp;
	String errorMsg;
	private static final String TAG_SUCCESS = "success";
	JSONParser jParser = new JSONParser();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.add_new_employee, container,
				false);
	}
	/**
	 * Views are looked up here because getView() returns the layout only after onCreateView has
	 * returned it.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		etNewEmpName = (EditText) getView().findViewById(R.id.etNewEmpName);
		etNewEmpPass = (EditText) getView().findViewById(R.id.etNewEmpPass);
		etNewEmpCnfPass = (EditText) getView().findViewById(R.id.etNewEmpCnfPass);
		etDesignation = (EditText) getView().findViewById(R.id.etDesignation);
		etPhone = (EditText) getView().findViewById(R.id.etPhone);
		etEmail = (EditText) getView().findViewById(R.id.etEmail);
		etAddress = (EditText) getView().findViewById(R.id.etAddress);
		spAccType = (Spinner) getView().findViewById(R.id.spAccType);
		btAddNewEmp = (Button) getView().findViewById(R.id.btAddNewEmp);
		btAddNewEmp.setOnClickListener(this);
	}
	/**
	 * Fields are checked top to bottom and the else-if chain marks only the first empty one; with
	 * name and phone both empty, only the name field gets an error. A password mismatch marks the
	 * password field but does not by itself make the result false, since onClick rejects
	 * mismatches before calling this.
	 */
	public boolean validateFields()
	{
		boolean valid = false;
		if(!etNewEmpPass.getText().toString().equals(etNewEmpCnfPass.getText().toString()))
			etNewEmpPass.setError("Passwords did not match");		
		if(etNewEmpName.getText().toString().equals(""))
		{
			etNewEmpName.setError("Name Cannot be empty");
			valid = false;
		}
		else if(etNewEmpPass.getText().toString().equals(""))
		{
			etNewEmpPass.setError("Password Cannot be empty");			
			valid = false;
		}
		else if(etDesignation.getText().toString().equals(""))
		{
			etDesignation.setError("Designation Cannot be empty");			
			valid = false;
		}
		else if(etPhone.getText().toString().equals(""))
		{
			etPhone.setError("Mobile Number Cannot be empty");			
			valid = false;
		}
		else if(etEmail.getText().toString().equals(""))
		{
			etEmail.setError("Email Cannot be empty");			
			valid = false;
		}
		else if(etAddress.getText().toString().equals(""))
		{
			etAddress.setError("Address Cannot be empty");			
			valid = false;
		}
		else
		valid = true; 
		return valid;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btAddNewEmp:
			// The mismatch check runs before validation, and the confirm field is only compared,
			// never sent; just the first password goes to the server.
			if(etNewEmpPass.getText().toString().equals(etNewEmpCnfPass.getText().toString()))
			{
				if(validateFields())
				{
					if(NetworkAvailability.isNetworkAvailable(getActivity()))
						new SaveNewEmployeeDetails().execute();
					else
						Toast.makeText(getActivity(), "No Internet Connection Available", Toast.LENGTH_SHORT).show();
				}
			}
			else
				Toast.makeText(getActivity(), "Passwords did not match", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}
	public class SaveNewEmployeeDetails extends AsyncTask<String, String, String> {
		ProgressDialog pDialog;
		/**
		 * Starts at 0 in each new task instance, so any path that fails before success is read
		 * ends in the failure toast.
		 */
		int success;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Saving Your new Employee ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tag", "addEmployee"));
			params.add(new BasicNameValuePair("username", etNewEmpName.getText().toString()));
			params.add(new BasicNameValuePair("password", etNewEmpPass.getText().toString()));
			params.add(new BasicNameValuePair("designation", etDesignation.getText().toString()));
			// The selected spinner item is sent as its text, so the spinner's entries are the
			// accessType values the server receives.
			params.add(new BasicNameValuePair("accessType", spAccType.getSelectedItem().toString()));
			params.add(new BasicNameValuePair("mobile", etPhone.getText().toString()));
			params.add(new BasicNameValuePair("email", etEmail.getText().toString()));
			params.add(new BasicNameValuePair("address", etAddress.getText().toString()));
			JSONObject json = jParser.makeHttpRequest(getResources().getString(R.string.url), "POST", params);
			Log.d("Add New Employee", "" + json);
			try {
				// success is stored before message is read: a reply with success 1 but no message
				// still counts as success, and the fallback errorMsg set below is not shown.
				success = json.getInt(TAG_SUCCESS);
				errorMsg = json.getString("message");
			} catch (JSONException e) {
				e.printStackTrace();
				errorMsg = "Unreadable Response from the Server";
			} catch (NullPointerException e) {
				errorMsg = "No Response from the Server";
			}
			return null;
		}
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			// On success every field, including the confirm field, is cleared; on failure the
			// entries stay so the user can correct them.
			if(success == 1)
			{
				Toast.makeText(getActivity(), "New Employee Added Successfully!!", Toast.LENGTH_SHORT).show();
				etNewEmpName.setText("");
				etNewEmpPass.setText("");
				etNewEmpCnfPass.setText("");
				etDesignation.setText("");
				etPhone.setText("");
				etEmail.setText("");
				etAddress.setText("");
			}
			else
				Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
		}
	}
}
