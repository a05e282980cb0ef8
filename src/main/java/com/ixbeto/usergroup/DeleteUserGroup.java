package com.ixbeto.usergroup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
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

/**
 * Lists the groups of one plan with checkboxes and deletes the checked ones in a single request
 * after a Yes/No confirmation.
 */
public class DeleteUserGroup extends Activity implements View.OnClickListener{
	
	ImageButton close;
	ListView listOfGroups;
	Button submit;
	Integer selectedPlanId;
	/**
	 * Set to 1 when the plan has no groups; the delete button is then disabled.
	 */
	int disableBtn = 0;
	
	// Global variables needed for Network operations
	JSONParser jParser = new JSONParser();
	private ProgressDialog pDialog;
	JSONArray groups = null;
	JSONObject json = null;

	private static final String TAG_PARAMETERS = "parameters";
	private static final String TAG_INDIVIDUAL = "name";
	private static final String TAG_GROUP_ID = "group_id";
	private static final String TAG_SUCCESS = "success";
	
	ArrayList<String> groupslist;
	ArrayList<Integer> groupsId;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_user_group);
		
		close = (ImageButton) findViewById(R.id.imbtClose);
		submit = (Button)findViewById(R.id.btDeleteGroups);
		
		// Adding Click Listeners
		close.setOnClickListener(this);
		submit.setOnClickListener(this);
		
		// Get Selected Plan Id
		selectedPlanId = getIntent().getExtras().getInt("planid");
		
		// Populate the Group listview
		listOfGroups = (ListView) findViewById(R.id.lvListDeleteGroups);
		// Without this, focusable child views in a row could take the click instead of toggling
		// the check.
		listOfGroups.setItemsCanFocus(false);
		listOfGroups.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		new LoadAllGroups().execute();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.imbtClose:
			finish();
			break;
		case R.id.btDeleteGroups:
			/**
			 * Alert before deleting
			 * **/
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        switch (which){
			        case DialogInterface.BUTTON_POSITIVE:
			        	 // Get selected groups Id
			        	 SparseBooleanArray selIds = listOfGroups.getCheckedItemPositions();
			        	 String selecedIds = "";
			        	 for(int i = 0; i < listOfGroups.getAdapter().getCount(); i++) {
			        		 // Ids are joined with a trailing comma. Checked positions 0 and 2
			        		 // holding ids 7 and 9 give "7,9,". With nothing checked, "" is sent.
			        		 if (selIds.get(i)) selecedIds = selecedIds + groupsId.get(i) + ",";
			        	 }
			        	 new DeleteSelectedGroups().execute(selecedIds);
			            break;

			        case DialogInterface.BUTTON_NEGATIVE:
			            //No button clicked
			            break;
			        }
			    }
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Are you sure You want to delete these items?").setPositiveButton("Yes", dialogClickListener)
			    .setNegativeButton("No", dialogClickListener).setIcon(android.R.drawable.ic_delete).show();
			break;
		}
	}
	
	class LoadAllGroups extends AsyncTask<String, String, String> {

		// Set when the groups could not be loaded, and shown to the user.
		String msg;

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// groupslist and groupsId are parallel and rebuilt on each load.
			groupslist = new ArrayList<String>();
			groupsId = new ArrayList<Integer>();
			pDialog = new ProgressDialog(DeleteUserGroup.this);
			pDialog.setMessage("Loading Group Names. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		/**
		 * getting all groups of the selected plan from url
		 * */
		protected String doInBackground(String... args) {

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tag", "getGroupByPlanId"));
			params.add(new BasicNameValuePair("planId",""+selectedPlanId));
			// getting JSON string from URL
			json = jParser.makeHttpRequest(getResources().getString(R.string.url),"POST", params);

					
			try {
				// The log is inside the try so that a null json is caught by the
				// NullPointerException handler below rather than ending the task.
				Log.d("Delete Groups: ", json.toString());
				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);

				if (success == 1) {
					// groups found
					// Getting Array of groups
					
					groups = json.getJSONArray(TAG_PARAMETERS);
						
					// looping through All groups
					for (int i = 0; i < groups.length(); i++) {
						JSONObject c = groups.getJSONObject(i);
							
						// Storing each json item in variable
						String name = c.getString(TAG_INDIVIDUAL);
						groupslist.add(name);
						// Name and id are added together, keeping both lists index-aligned.
						groupsId.add(c.getInt(TAG_GROUP_ID));
					}

				} else {
					// no records found
					disableBtn = 1;
					System.out.println("No Groups found");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				disableBtn = 1;
				msg = "Groups could not be loaded";
			}catch (NullPointerException e) {
				e.printStackTrace();
				disableBtn = 1;
				msg = "No Response from the Server";
			}
			return null;
		}
		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after getting all groups
			pDialog.dismiss();
			if(disableBtn == 1) {
				// Disabled on a non-1 success, and when there was no reply or it could not be read.
				submit.setEnabled(false);
			}
			if (msg != null) {
				Toast.makeText(DeleteUserGroup.this, msg, Toast.LENGTH_SHORT).show();
			}
			// updating UI from Background Thread
			runOnUiThread(new Runnable() {
				public void run() {
					/**
					 * Get the data and put it into Listview
					 * */
					listOfGroups.setAdapter(new ArrayAdapter<String>(DeleteUserGroup.this, R.layout.simple_list_item_multiple_choice,groupslist));
                  
				}
			});
			}
	}
	
	class DeleteSelectedGroups extends AsyncTask<String, String, Integer> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// pDialog is shared with LoadAllGroups and is simply replaced here.
			pDialog = new ProgressDialog(DeleteUserGroup.this);
			pDialog.setMessage("Deleting Plans. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * deleting the selected groups through url
		 * */
		protected Integer doInBackground(String... args) {

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tag", "deleteGroup"));
			params.add(new BasicNameValuePair("groupId", args[0]));
			
			// getting JSON string from URL
			json = jParser.makeHttpRequest( getResources().getString(R.string.url),"POST", params);
			System.out.println(params);
			Log.d("Delete Selected Groups: ", "" + json);

			Integer result;
			try {
				// Checking for SUCCESS TAG
				result = json.getInt(TAG_SUCCESS);

			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
				// No response, or one without a readable "success", counts as a failure, so the
				// toast reports failure.
				result = 0;
			}

			return result;
		}

		/** After completing background task Dismiss the progress dialog **/
		@Override
		protected void onPostExecute(Integer success) {
			super.onPostExecute(success);
			// dismiss the dialog after deleting the groups
			pDialog.dismiss();
			// success is unboxed here. doInBackground always returns a value, either the server's
			// code or 0.
			if (success == 1) {
				Toast.makeText(DeleteUserGroup.this, "Groups Deleted Successfully",
						Toast.LENGTH_SHORT).show();
			} else
				Toast.makeText(DeleteUserGroup.this, "Groups Deleting Failed",
						Toast.LENGTH_SHORT).show();
		}

	}

}
