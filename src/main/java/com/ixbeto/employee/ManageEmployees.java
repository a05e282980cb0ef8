/*
 * Fetches the full employee list from the server on a background task, shows the names, and opens
 * the update screen for the tapped employee. LoadAllEmployees fills two parallel lists in server
 * order: emplist with names and empId with ids. So list position i maps to empId.get(i).
 * onItemClick passes that id on through the activity's private preferences, then replaces the
 * content frame.
 */
package com.ixbeto.employee;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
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
 * Lists every employee. A tap stores the employee's id as "selectedEmployeeForUpdateId" in the
 * host activity's preferences (where UpdateEmp reads it) and opens UpdateEmp.
 */
public class ManageEmployees extends SherlockFragment implements AdapterView.OnItemClickListener {

	private static final String TAG_SUCCESS = "success";
	private static final String TAG_PARAMETERS = "parameters";
	ListView empList;
	private ProgressDialog pDialog;
	JSONParser jParser = new JSONParser();
	/**
	 * Parallel to empId. Both are replaced in onPreExecute, so a new run never appends to old
	 * rows.
	 */
	ArrayList<String> emplist;
	ArrayList<Integer> empId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.manage_employees, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		empList = (ListView) getView().findViewById(R.id.lvEmployees);
		empList.setOnItemClickListener(this);
		// Started here, after the list view exists, because onPostExecute sets the list's adapter.
		new LoadAllEmployees().execute();
	}

	class LoadAllEmployees extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			emplist = new ArrayList<String>();
			empId = new ArrayList<Integer>();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Loading Employee Names. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("tag", "listAllEmployee"));
			// A null reply (no answer, or a body that is not JSON) makes json.getInt throw
			// NullPointerException. The catch below takes it, so both lists stay empty and the
			// list shows nothing.
			JSONObject json = jParser.makeHttpRequest(getActivity().getResources().getString(R.string.url), "POST", parameters);
			Log.d("Manage Employees: ", "" + json);
			try {
				if (json.getInt(TAG_SUCCESS) == 1) {
					JSONArray emps = json.getJSONArray(TAG_PARAMETERS);
					for (int i = 0; i < emps.length(); i++) {
						JSONObject c = emps.getJSONObject(i);
						emplist.add(c.getString("name"));
						empId.add(c.getInt("employee_id"));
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
			// PlansListAdapter shows the names only. The ids stay in empId for onItemClick.
			empList.setAdapter(new PlansListAdapter(getActivity(), emplist));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SharedPreferences.Editor editor = getActivity().getPreferences(Context.MODE_PRIVATE).edit();
		// commit() writes synchronously, so the id is stored before UpdateEmp is created below.
		editor.putInt("selectedEmployeeForUpdateId", empId.get(position));
		editor.commit();

		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.content_frame, new UpdateEmp());
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// The back stack entry lets Back return to this list instead of leaving the activity.
		ft.addToBackStack("manageEmp");
		ft.commit();
	}
}
