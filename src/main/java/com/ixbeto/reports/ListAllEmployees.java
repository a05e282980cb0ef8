/*
 * Lists every employee fetched from the server and opens ReportByEmp for the one tapped.
 * onActivityCreated starts LoadAllEmpNames, which resets the static emplist and empId, posts tag
 * listAllEmployee, and fills both lists by index in the background. It then shows the names
 * through PlansListAdapter. A tap stores the matching employee id in the activity's private
 * preferences under selectedEmpId, then replaces the content frame with ReportByEmp.
 */
package com.ixbeto.reports;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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

public class ListAllEmployees extends SherlockFragment implements AdapterView.OnItemClickListener{
	
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_PARAMETERS = "parameters";
	private static final String TAG_EMP_NAME = "name";
	private static final String TAG_EMP_ID = "employee_id";
	ListView empList;
	private ProgressDialog pDialog;
	JSONParser jParser = new JSONParser();                                
	/**
	 * Static, so both lists are shared by every instance and outlive the fragment. emplist and
	 * empId stay parallel: position i names the employee whose id is empId.get(i).
	 */
	public static ArrayList<String> emplist;
	public static ArrayList<Integer> empId;
	
	SharedPreferences.Editor editor;
	
	JSONArray employees = null;
    JSONObject json = null;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflater is cloned onto a Theme_Dialog context, so the layout is inflated with that
        // theme's styling while the host activity keeps its own.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Dialog);
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);

        return localInflater.inflate(R.layout.report_list_all_emp, container, false);
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		empList = (ListView) getView().findViewById(R.id.lvAllEmp);
		empList.setOnItemClickListener(this);
        new LoadAllEmpNames().execute();
	}
	class LoadAllEmpNames extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The lists are recreated on the UI thread before each load, so a repeat visit does
			// not append a second copy of the names.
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
			parameters.add(new BasicNameValuePair("tag","listAllEmployee"));
			
			// A null reply makes json.getInt throw NullPointerException, which the catch absorbs,
			// so the list simply stays empty.
			json = jParser.makeHttpRequest(getActivity().getResources().getString(R.string.url), "POST", parameters);
			Log.d("List All Emp Names: ", "" + json);
			try {
				int success = json.getInt(TAG_SUCCESS);
				if (success == 1) {
					employees = json.getJSONArray(TAG_PARAMETERS);

					for (int i = 0; i < employees.length(); i++) {
						JSONObject c = employees.getJSONObject(i);
						String name = c.getString(TAG_EMP_NAME);
						emplist.add(name);
						empId.add(c.getInt(TAG_EMP_ID));
					}
				} else {
					System.out.println("No Plans found");
				}
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// The screen was left while loading.
			if (getActivity() == null)
				return;
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// PlansListAdapter receives only the names; ids are looked up by position in
					// onItemClick.
					empList.setAdapter(new PlansListAdapter(
							getActivity(), emplist));
				}
			});
		}
	}   
	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position,
			long arg3) {
		SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
		editor = prefs.edit();
		// The tapped position indexes empId directly, since the list shows emplist unfiltered;
		// commit() writes the id before the transaction starts.
		editor.putInt("selectedEmpId", empId.get(position));
		editor.commit();
		
		FragmentManager fm = getFragmentManager();
    	FragmentTransaction ft = fm.beginTransaction();
    	ReportByEmp llf = new ReportByEmp();
    	ft.replace(R.id.content_frame, llf);
    	ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    	// The back stack entry lets Back return to the employee list.
    	ft.addToBackStack("listEmp");
    	ft.commit();
	}
}
