package com.ixbeto.tracking;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.ixbeto.chitappdemo.R;
import com.ixbeto.global.JSONParser;
import com.ixbeto.plans.PlansListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the collection agents from the server into a list; tapping a row opens MapLocations for
 * that agent's employee id.
 */
public class ListEmpForTracking extends SherlockFragment implements AdapterView.OnItemClickListener {
	SharedPreferences.Editor editor;
	JSONParser jParser = new JSONParser();
	private ProgressDialog pDialog;
	JSONArray employees = null;
	JSONObject json = null;
	ListView empList;
	// Employee names, employee ID JSONArray
	private static final String TAG_PARAMETERS = "parameters";
	private static final String TAG_EMP_NAME = "name";
	private static final String TAG_EMP_ID = "employee_id";
	private static final String TAG_SUCCESS = "success";

	/**
	 * emplist and empId are parallel: index i of each is the same employee. They are static and
	 * replaced on every load.
	 */
	public static ArrayList<String> emplist;
	public static ArrayList<Integer> empId;

	/**
	 * The inflater is cloned with a Theme_Dialog wrapper so this layout inflates with dialog
	 * styling, whatever the host activity's theme is.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Context contextThemeWrapper = new ContextThemeWrapper(getActivity(),
				android.R.style.Theme_Dialog);
		LayoutInflater localinflater = inflater
				.cloneInContext(contextThemeWrapper);
		return localinflater.inflate(R.layout.report_list_all_emp, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Load Employee names into Listview
		empList = (ListView) getView().findViewById(R.id.lvAllEmp);
		empList.setOnItemClickListener(this);
		// The listener is set before the load starts, so onItemClick can only fire once rows
		// exist, which means the lists are already filled.
		new LoadAllEmpNames().execute();

	}

	class LoadAllEmpNames extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Fresh lists on each load, so a reload never appends to the previous result.
			emplist = new ArrayList<String>();
			empId = new ArrayList<Integer>();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Loading Employee Names. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting all collection agents from url
		 * */
		protected String doInBackground(String... args) {

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tag", "listAllCollectionAgents"));

			// getting JSON string from URL
			json = jParser.makeHttpRequest(
					getActivity().getResources().getString(R.string.url),
					"POST", params);

			Log.d("List All Emp Names: ", "" + json);

			try {
				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);

				// On any other value both lists stay empty and the ListView shows no rows.
				if (success == 1) {
					// employees found
					// Getting Array of employees
					employees = json.getJSONArray(TAG_PARAMETERS);

					// looping through All employees
					for (int i = 0; i < employees.length(); i++) {
						JSONObject c = employees.getJSONObject(i);

						// Storing each json item in variable
						String name = c.getString(TAG_EMP_NAME);
						// Name and id are added in the same pass, the id first, so an entry
						// without a readable id adds neither and the two lists stay index-aligned.
						empId.add(c.getInt(TAG_EMP_ID));
						emplist.add(name);

					}
				} else {
					// no employees found
					System.out.println("No Plans found");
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
			// dismiss the dialog after getting all employees
			pDialog.dismiss();
			// updating UI from Background Thread
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					/**
					 * Updating parsed JSON data into ListView
					 * */
					empList.setAdapter(new PlansListAdapter(
							getActivity(), emplist ));
				}
			});

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position is used as an index into empId, which was filled in the same order as the
		// emplist shown in the list.
		startActivity(new Intent(getSherlockActivity(), MapLocations.class).putExtra("empId", empId.get(position)));
	}

}
