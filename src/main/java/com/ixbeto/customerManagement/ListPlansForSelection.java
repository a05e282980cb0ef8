package com.ixbeto.customerManagement;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixbeto.chitappdemo.R;
import com.ixbeto.global.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists every plan. Tapping one opens AddCustomerToGroup for that plan and the customer passed in,
 * then closes this screen.
 */
public class ListPlansForSelection extends Activity implements AdapterView.OnItemClickListener {

	/** 
	 * Progress Dialog 
	 */
	private ProgressDialog pDialog;

	/**
	 * Parallel to planId: row i shows planslist[i] and stands for planId[i]. Each screen has its
	 * own pair, replaced at the start of each load.
	 */
	public ArrayList<String> planslist;
	public ArrayList<Integer> planId;

	JSONParser jParser = new JSONParser();

	JSONArray plans = null;
	JSONObject json=null;
	ListView plansListView;
	int selectedCustomerId;

	private static final String TAG_PARAMETERS = "parameters";
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_INDIVIDUAL = "name";
	private static final String TAG_PLAN_ID = "plan_id";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list_plans_for_selection);
		plansListView=(ListView)findViewById(R.id.lvPlans);
		// The starting intent must carry extras. A missing "customerId" gives 0.
		selectedCustomerId=getIntent().getExtras().getInt("customerId");

		plansListView.setOnItemClickListener(this);
		new LoadAllPlans().execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.list_plans_for_selection, menu);
		return true;
	}

	class LoadAllPlans extends AsyncTask<String, String, String> { 

		/** 
		 * Before starting background thread Show Progress Dialog 
		 */
		@Override  
		protected void onPreExecute() {  
			super.onPreExecute();
			planslist = new ArrayList<String>();
			planId = new ArrayList<Integer>();
			pDialog = new ProgressDialog(ListPlansForSelection.this);  
			pDialog.setMessage("Loading Plan Names. Please wait...");  
			pDialog.setIndeterminate(false);  
			pDialog.setCancelable(false);  
			pDialog.show();  
		}  

		/** 
		 * getting All Plans from url 
		 * */
		protected String doInBackground(String... args) {  
			// Building Parameters  
			List<NameValuePair> params = new ArrayList<NameValuePair>();  
			params.add(new BasicNameValuePair("tag", "listAllPlans"));  
			// getting JSON string from URL  
			json = jParser.makeHttpRequest(getResources().getString(R.string.url), "POST", params);  

			// Check your log cat for JSON reponse  
			Log.d("All Plans: ", "" + json);  
			// Checking for SUCCESS TAG  
			try {
				int success = json.getInt(TAG_SUCCESS);  
				if (success == 1) {
					// plans found  
					plans = json.getJSONArray(TAG_PARAMETERS);  
					// looping through all plans  
					for (int i = 0; i < plans.length(); i++) {  
						JSONObject c = plans.getJSONObject(i);  

						// Storing each json item in variable  
						String plan = c.getString(TAG_INDIVIDUAL);  
						planslist.add(plan);
						// Added right after its name, so the tapped position indexes planId
						// directly.
						planId.add(c.getInt(TAG_PLAN_ID));

					}  
				} else {  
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
			// dismiss the dialog after getting all plans  
			pDialog.dismiss();  
			// updating UI  
			runOnUiThread(new Runnable() {  
				public void run() {  
					/** 
					 * Updating parsed JSON data into ListView 
					 * */
					plansListView.setAdapter(new ArrayAdapter<String>(ListPlansForSelection.this,R.layout.simple_list_item_1,planslist));

				}  
			});  

		}  

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Key names must match the getInt calls in AddCustomerToGroup: "planid" in lower case, and
		// "customerId".
		startActivity(new Intent(ListPlansForSelection.this,AddCustomerToGroup.class).putExtra("planid", planId.get(position)).putExtra("customerId", selectedCustomerId));
		// Finishing here means Back from the group screen skips this plan list.
		finish();
	}

}
