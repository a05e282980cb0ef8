/*
 * Fragment form for changing an employee's password: the button checks that name, old password and
 * new password are filled, checks the network, and runs ChangeEmployeePass. The task posts the
 * three values with tag changePassword and shows the server's result in a toast. errorMsg lives on
 * the fragment, is written by the background task and read in onPostExecute.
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

public class ChangeEmpPassword extends SherlockFragment implements View.OnClickListener{
	EditText etEmpName, etOldPass, etNewPass;
	Button btChangePass;
	String errorMsg;
	JSONParser jParser = new JSONParser();
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_MESSAGE = "message";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		return inflater.inflate(R.layout.change_emp_password, container,
				false);
	}
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		etOldPass = (EditText) getView().findViewById(R.id.etOldPass);
		etNewPass = (EditText) getView().findViewById(R.id.etNewPass);
		etEmpName = (EditText) getView().findViewById(R.id.etEmpName);
		btChangePass = (Button) getView().findViewById(R.id.btChangePass);
		btChangePass.setOnClickListener(this);
	}
	/**
	 * The else-if chain marks only the first blank field and returns false; the result is true
	 * only when all three fields have text.
	 */
	public boolean validateFields()
	{
		boolean valid = false;
		if(etEmpName.getText().toString().equals(""))
		{
			etEmpName.setError("Name Cannot be empty");
			valid = false;
		}
		else if(etOldPass.getText().toString().equals(""))
		{
			etOldPass.setError("Old Password Cannot be empty");			
			valid = false;
		}
		else if(etNewPass.getText().toString().equals(""))
		{
			etNewPass.setError("New Password Cannot be empty");			
			valid = false;
		}
		else
			valid = true; 
		return valid;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btChangePass:
			if(validateFields())
			{
				if(NetworkAvailability.isNetworkAvailable(getActivity()))
				new ChangeEmployeePass().execute();
				else
				Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	public class ChangeEmployeePass extends AsyncTask<String, String, String> {
		ProgressDialog pDialog;
		/**
		 * 0 in each new task, so a failure before the success key is read falls through to the
		 * errorMsg toast.
		 */
		int success;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Changing Employee Password ...");
			pDialog.setIndeterminate(false);
			// Cancelling the dialog only hides it. The request still runs and its toast still
			// appears, unless the screen has been left by then.
			pDialog.setCancelable(true);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tag", "changePassword"));
			params.add(new BasicNameValuePair("username", etEmpName.getText().toString()));
			params.add(new BasicNameValuePair("oldPassword", etOldPass.getText().toString()));
			params.add(new BasicNameValuePair("newPassword", etNewPass.getText().toString()));
			JSONObject json = jParser.makeHttpRequest(getResources().getString(R.string.url), "POST", params);
			Log.d("Add New Employee", "" + json);
			try {
				// On a JSONException errorMsg is not written in this run, so the toast shows
				// whatever the fragment last held there, possibly null.
				success = json.getInt(TAG_SUCCESS);
				errorMsg = json.getString(TAG_MESSAGE);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				errorMsg = "No Response from the Server";
			}
			return null;
		}
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			// Once the fragment is no longer attached, getActivity() returns null, so the result
			// is dropped rather than building a toast without a context.
			if(!isAdded())
				return;
			if(success == 1)
			{
				Toast.makeText(getActivity(), "New Employee Password Changed Successfully!!", Toast.LENGTH_SHORT).show();
			}
			else
				Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
		}
	}
}
