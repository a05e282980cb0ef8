/*
 * Loads one plan's current name and amount into two fields, then sends the edited values back.
 * onCreate starts LoadPlanDetails when the network is up; the button runs validateFields and then
 * UpdatePlanDetails. Both tasks post to the same server URL, with a tag naming the action and the
 * plan id from selectedPlanId. Each task keeps its own success flag, which starts at 0, so any
 * failed or empty reply ends in the error toast.
 */
package com.ixbeto.plans;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the name and amount of the plan given by the int extra "planid" (ListUserGroupFragment).
 */
public class UpdatePlan extends Activity implements View.OnClickListener {
	EditText etPlanName, etPlanAmount;
	Button btUpdatePlan;
	int selectedPlanId;
	String errorMsg = "";
	JSONParser jParser = new JSONParser();
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_MESSAGE = "message";
	private static final String TAG_PARAMETERS = "parameters";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_plan);
		// A missing "planid" key gives 0, which both requests would then send as planId.
		selectedPlanId = getIntent().getExtras().getInt("planid");
		etPlanName = (EditText) findViewById(R.id.etPlanName);
		etPlanAmount = (EditText) findViewById(R.id.etPlanAmount);
		btUpdatePlan = (Button) findViewById(R.id.btUpdatePlan);
		btUpdatePlan.setOnClickListener(this);

		// With no network no load starts, so the fields stay empty until the user types.
		if (NetworkAvailability.isNetworkAvailable(this))
			new LoadPlanDetails().execute();
		else
			Toast.makeText(this, "No Internet Connection Available", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Checks the name first and stops at the first empty field, so only one error shows at a time.
	 * For example, when both fields are empty, only the name is marked. Text made only of spaces
	 * passes.
	 */
	public boolean validateFields() {
		boolean result = false;
		if (etPlanName.getText().toString().equals(""))
			etPlanName.setError("Plan Name Cannot be empty");
		else if (etPlanAmount.getText().toString().equals(""))
			etPlanAmount.setError("Amount Cannot be empty");
		else
			result = true;
		return result;
	}

	@Override
	public void onClick(View v) {
		// Only btUpdatePlan is registered with this listener.
		switch (v.getId()) {
		case R.id.btUpdatePlan:
			if (validateFields()) {
				if (NetworkAvailability.isNetworkAvailable(this))
					new UpdatePlanDetails().execute();
				else
					Toast.makeText(this, "No Internet Connection Available", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	public class LoadPlanDetails extends AsyncTask<String, String, String> {
		ProgressDialog pDialog;
		String name, amount;
		/**
		 * Stays 0 unless the reply carries success. A null reply throws NullPointerException at
		 * getInt, which is caught below, so onPostExecute shows the failure toast.
		 */
		int success;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(UpdatePlan.this);
			pDialog.setMessage("Loading Plan Details...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tag", "getPlanByPlanId"));
			params.add(new BasicNameValuePair("planId", String.valueOf(selectedPlanId)));
			JSONObject json = jParser.makeHttpRequest(getResources().getString(R.string.url), "POST", params);
			Log.d("Update Plan- Load Details", "" + json);
			try {
				success = json.getInt(TAG_SUCCESS);
				if (success == 1) {
					JSONArray plans = json.getJSONArray(TAG_PARAMETERS);
					// Each row overwrites name and amount, so when there are several rows the last
					// one is shown.
					for (int i = 0; i < plans.length(); i++) {
						JSONObject c = plans.getJSONObject(i);
						name = c.getString("name");
						amount = c.getString("amount");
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
			if (success == 1) {
				etPlanName.setText(name);
				etPlanAmount.setText(amount);
			} else
				Toast.makeText(getApplicationContext(), "Failed to Load Plan details! Try Again", Toast.LENGTH_SHORT).show();
		}
	}

	public class UpdatePlanDetails extends AsyncTask<String, String, String> {
		ProgressDialog pDialog;
		int success;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(UpdatePlan.this);
			pDialog.setMessage("Updating Plan ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tag", "updatePlan"));
			params.add(new BasicNameValuePair("planId", String.valueOf(selectedPlanId)));
			// The field text is read here, when the task runs, not at the moment the button was
			// pressed.
			params.add(new BasicNameValuePair("name", etPlanName.getText().toString()));
			params.add(new BasicNameValuePair("amount", etPlanAmount.getText().toString()));
			JSONObject json = jParser.makeHttpRequest(getResources().getString(R.string.url), "POST", params);
			Log.d("Update Plan", "" + json);
			try {
				success = json.getInt(TAG_SUCCESS);
				// errorMsg belongs to the activity and is read by onPostExecute. It is shown only
				// when success is not 1.
				errorMsg = json.getString(TAG_MESSAGE);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				// A null reply reaches here from json.getInt, so success stays 0 and this text is
				// shown.
				errorMsg = "No Response from the Server";
			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			if (success == 1)
				Toast.makeText(getApplicationContext(), "Plan Updated Successfully!!", Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(getApplicationContext(), "Error: " + errorMsg, Toast.LENGTH_LONG).show();
		}
	}
}
