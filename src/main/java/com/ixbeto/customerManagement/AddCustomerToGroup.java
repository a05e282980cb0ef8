/*
 * Loads the groups of one plan from the server and adds one customer to a chosen group with a
 * chosen payment mode. The plan and customer ids come from the launching intent. onCreate starts
 * LoadAllGroups, which fills the parallel groupslist and groupsId lists and shows the names in a
 * single-choice list. Confirming the dialog maps the checked row to its group id and starts
 * AddCustomerToSelGroup, which posts that id with the customer id and selectedMode. Both tasks
 * share the pDialog and json fields.
 */
package com.ixbeto.customerManagement;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ixbeto.chitappdemo.R;
import com.ixbeto.global.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCustomerToGroup extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * Reassigned by each task's onPreExecute and dismissed in that task's onPostExecute.
	 */
	private ProgressDialog pDialog;

	JSONParser jParser = new JSONParser();

	JSONArray groups = null;
	/**
	 * Holds the latest server response, overwritten by whichever task made the last request.
	 */
	JSONObject json=null;
	/**
	 * Holds a group id, not a list position; it is set at confirm time and read by
	 * AddCustomerToSelGroup.doInBackground.
	 */
	int selectedGroup;
	Integer selectedPlanId;
	Integer selectedCustomerId;
	Button submit;
	/**
	 * Parallel to groupslist: row i shows groupslist[i] and stands for groupsId[i]. Both lists are
	 * recreated at the start of each load.
	 */
	ArrayList<Integer> groupsId;
	ArrayList<String> groupslist;

	private static final String TAG_PARAMETERS = "parameters";
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_INDIVIDUAL = "name";
	private static final String TAG_GROUP_ID = "group_id";

	ListView listOfGroups;
	ImageButton close;
	/**
	 * Holds the index of the checked payment radio button as a string, "0" to "2". It stays "0" if
	 * the user never changes the selection.
	 */
	String selectedMode = "0";

	RadioGroup modeOfPayment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_customer_to_group);

		// Both ids come from the launching screen's extras; a missing key reads as 0.
		selectedPlanId=getIntent().getExtras().getInt("planid");
		selectedCustomerId=getIntent().getExtras().getInt("customerId");
		modeOfPayment = (RadioGroup) findViewById(R.id.rgModeOfPayment);
		modeOfPayment.setOnCheckedChangeListener(this);
		close=(ImageButton)findViewById(R.id.imbtClose);
		submit = (Button)findViewById(R.id.btAddCustomerToGrp);
		close.setOnClickListener(this);
		submit.setOnClickListener(this);

		listOfGroups=(ListView)findViewById(R.id.lvListDeleteGroups);
		listOfGroups.setItemsCanFocus(false);
		// Single choice lets getCheckedItemPosition name exactly one row when the user confirms.
		listOfGroups.setChoiceMode(ListView.CHOICE_MODE_SINGLE);


		// execute runs onPreExecute at once on this thread, so groupsId exists but stays empty
		// until the load finishes.
		new LoadAllGroups().execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.add_customer_to_group, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imbtClose:
			finish();
			break;

		case R.id.btAddCustomerToGrp:
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						try{
							// getCheckedItemPosition returns -1 when no row is checked, so get
							// throws and the catch shows the toast. For example, with three groups
							// and row 1 checked, selectedGroup becomes groupsId.get(1).
							selectedGroup=groupsId.get(listOfGroups.getCheckedItemPosition());
							new AddCustomerToSelGroup().execute();;
						}catch (Exception x){
							Toast.makeText(getApplicationContext(), "You must select a group before adding customer to a group", Toast.LENGTH_SHORT).show();
						}




						break;

					}
				}
			};
			AlertDialog.Builder builder= new AlertDialog.Builder(this);
			// The "No" button shares the listener, but only BUTTON_POSITIVE is handled, so "No"
			// just closes the dialog.
			builder.setMessage("Are you sure You want to add these customers to Group?").setPositiveButton("Yes", dialogClickListener)
			.setNegativeButton("No", dialogClickListener).show();
			break;

		}
	}

	class AddCustomerToSelGroup extends AsyncTask<String, String, Integer> {  
		String error;

		/** 
		 * Before starting background thread Show Progress Dialog* 
		 */
		@Override  
		protected void onPreExecute() {  
			super.onPreExecute();  
			pDialog = new ProgressDialog(AddCustomerToGroup.this);

			pDialog.setMessage("Adding Customer to Group. Please wait...");  
			pDialog.setIndeterminate(false);  
			pDialog.setCancelable(true);  
			pDialog.show();  
		}  

		/** 
		 * Adding the customer to the selected group 
		 * */
		protected Integer doInBackground(String... args) {  
			// Building Parameters  
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("tag", "addCustomerToGroup"));  
			// Ids are sent as decimal strings through string concatenation.
			params.add(new BasicNameValuePair("groupId", selectedGroup+""));
			params.add(new BasicNameValuePair("customerId", selectedCustomerId+""));
			params.add(new BasicNameValuePair("modeOfPayment", selectedMode));
			
			System.out.println(params);
			// getting JSON Object  
			json = jParser.makeHttpRequest(getResources().getString(R.string.url), "POST", params);
			// check log cat fro response  
			Log.d("Add Customers to Group: ", "" + json);  

			// check for success tag  
			try {  
				// Returns the server's success code; onPostExecute treats only 1 as success. A
				// response without "message" throws here and returns 0, even when success was 1.
				int success = json.getInt(TAG_SUCCESS);  
				error=json.getString("message");
				return success;
			} catch (JSONException e) {  
				e.printStackTrace();  
				return 0;
			} catch (NullPointerException e) {
				// json is null when the server gave no response, so getInt throws
				// NullPointerException, which is reported with this message.
				error = "No Response from the Server";
				return 0;
			}  
		}  

		/** 
		 * After completing background task Dismiss the progress dialog  
		 * **/
		protected void onPostExecute(Integer result) {  
			super.onPostExecute(result);
			// dismiss the dialog  
			pDialog.dismiss();  
			if (result == 1) {
				Toast.makeText(AddCustomerToGroup.this, "Added Customer Successfully",Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(AddCustomerToGroup.this, "Failed! " + error, Toast.LENGTH_SHORT).show();
			}  
		}

	}

	class LoadAllGroups extends AsyncTask<String, String, String> {  
		/* 
		 * getting Groups based on planId
		 */
		/** 
		 * Before starting background thread Show Progress Dialog 
		 * 
		 */
		@Override  
		protected void onPreExecute() {  
			super.onPreExecute();
			// Fresh lists on each load keep rows from being added twice.
			groupslist = new ArrayList<String>();
			groupsId = new ArrayList<Integer>();
			pDialog = new ProgressDialog(AddCustomerToGroup.this);  
			pDialog.setMessage("Loading Group Names. Please wait...");  
			pDialog.setIndeterminate(false);  
			pDialog.setCancelable(false);  
			pDialog.show();  
		}  

		/** 
		 * getting All Groups from url 
		 * */
		protected String doInBackground(String... args) {  
			// Building Parameters  
			List<NameValuePair> params = new ArrayList<NameValuePair>();  
			params.add(new BasicNameValuePair("tag", "getGroupByPlanId"));
			params.add(new BasicNameValuePair("planId",selectedPlanId+""));
			// getting JSON string from URL  
			json = jParser.makeHttpRequest(getResources().getString(R.string.url), "POST", params);  

			// Check your log cat for JSON reponse  
			try{
				// A null response throws here, and the catch below leaves both lists empty, so an
				// empty list is shown.
				Log.d("Delete Groups: ", json.toString());
				// Checking for SUCCESS TAG  
				int success = json.getInt(TAG_SUCCESS);  
				if (success == 1) {  
					// groups found  
					groups = json.getJSONArray(TAG_PARAMETERS);  
					// looping through all groups  
					for (int i = 0; i < groups.length(); i++) {  
						JSONObject c = groups.getJSONObject(i);  

						// Storing each json item in variable  
						String groupName = c.getString(TAG_INDIVIDUAL);  
						groupslist.add(groupName);
						// Name and id are appended in the same pass, so position i in the list
						// maps to groupsId[i].
						groupsId.add(c.getInt(TAG_GROUP_ID));


					}  
				} else {  
					System.out.println("No Groups found");  
				}
			} catch (JSONException e) {  
				e.printStackTrace();  
			} catch (NullPointerException e) {  
				e.printStackTrace();  
			}
			return null;  
		}  

		/** 
		 * After completing background task Dismiss the progress dialog 
		 * **/
		protected void onPostExecute(String file_url) {  
			// dismiss the dialog after getting all groups  
			pDialog.dismiss();  
			// updating UI  
			runOnUiThread(new Runnable() {  
				// The adapter is built over groupslist itself, so list positions line up with
				// groupsId.
				public void run() {  
					/** 
					 * Updating parsed JSON data into ListView 
					 * */
					listOfGroups.setAdapter(new ArrayAdapter<String>(AddCustomerToGroup.this,R.layout.simple_list_item_multiple_choice,groupslist));

				}  
			});  

		}  

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps the position of the checked button to the mode; for example, the second button
		// gives index 1 and mode "1". A cleared group or a non-child id gives -1, which falls to
		// default and keeps the previous mode.
		switch (modeOfPayment.indexOfChild(findViewById(checkedId))) {
		case 0:
			selectedMode="0";
			break;
		case 1:
			selectedMode="1";
			break;

		case 2:
			selectedMode="2";
			break;

		default:
			break;
		}			
	}



}
