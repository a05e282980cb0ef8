/*
 * Lets the user tick members of one group in a checklist and remove them from that group, using
 * two POST requests to the server URL held in resources. onCreate reads the group id and starts
 * LoadAllCustomers, which fills two parallel lists: customerslist feeds the ListView and
 * customersId holds the id at the same position. The delete button asks for confirmation, then
 * turns the checked positions into an id string for DeleteSelectedCustomerFromGroups. Both tasks
 * share pDialog, json and selectedGroupId with the activity, and positions map to ids only once
 * the load task has filled both lists.
 */
package com.ixbeto.customers;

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
import android.widget.ImageView;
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

public class DeleteCustomerFromGroup extends Activity implements View.OnClickListener{
	Button submit;
	ImageView close;
	/**
	 * Set to 1 by the load task when the server does not report success, and onPostExecute then
	 * disables the delete button; a JSON or null-response failure leaves it at 0.
	 */
	int disableBtn = 0;	
	private ProgressDialog pDialog;
	JSONParser jParser = new JSONParser();
	/**
	 * Parallel lists: index i of customerslist is the name shown at list position i, and index i
	 * of customersId is that customer's id.
	 */
	ArrayList<String> customerslist;
	ArrayList<Integer> customersId;
	JSONArray members = null;	
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_INDIVIDUAL = "name";
	private static final String TAG_PARAMETERS = "parameters";
	private static final String TAG_CUSTOMER_ID = "customer_id";
	JSONObject json = null;
	ListView listOfMembers;
	Integer selectedGroupId;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_user);	
		close = (ImageView) findViewById(R.id.imbtClose);
		submit = (Button) findViewById(R.id.btDeleteUser);
		close.setOnClickListener(this);
		submit.setOnClickListener(this);
		listOfMembers = (ListView)findViewById(R.id.lvListDeleteMember);
		// Precondition: the starting intent must carry extras, or getExtras() returns null and
		// this line throws; a missing groupId key reads as 0.
		selectedGroupId = getIntent().getExtras().getInt("groupId");	
		listOfMembers.setItemsCanFocus(false);	
		// Multiple choice mode is what lets getCheckedItemPositions return the ticked rows used by
		// the confirmation handler.
		listOfMembers.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		new LoadAllCustomers().execute();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imbtClose:
			finish();
			break;
		case R.id.btDeleteUser:
			
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						SparseBooleanArray sparseBooleanArray = listOfMembers.getCheckedItemPositions();	
						// Comma-separated ids of the checked customers
						String selecedIds = "";
						// Walks every adapter position and appends the id of each checked one; for
						// example ids 7, 4, 9 with rows 0 and 2 checked give "7,9,", the trailing
						// comma is sent as is, and with nothing checked an empty string is sent.
						for(int i = 0; i < listOfMembers.getAdapter().getCount(); i++)
						{
							if(sparseBooleanArray.get(i)) {
								System.out.println(sparseBooleanArray.get(i));	
								selecedIds= selecedIds + customersId.get(i) +",";
							}						
						}		
						new DeleteSelectedCustomerFromGroups().execute(selecedIds);						
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						break;
					}
				}
			};
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Are you sure You want to delete these members?").setPositiveButton("Yes", dialogClickListener)
			.setNegativeButton("No", dialogClickListener).setIcon(android.R.drawable.ic_delete).show(); 
			break;
		default:
			break;
		}
	}

	class LoadAllCustomers extends AsyncTask<String, String, String> {		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Both lists are recreated together at the start of each load, so names and ids cannot
			// drift out of step from an earlier run.
			customerslist = new ArrayList<String>();
			customersId = new ArrayList<Integer>();
			pDialog = new ProgressDialog(DeleteCustomerFromGroup.this);
			pDialog.setMessage("Loading Customer Names. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		@SuppressWarnings("static-access")
		protected String doInBackground(String... args) {
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();		
			parameters.add(new BasicNameValuePair("tag", "getCustomerByGroupId"));
			parameters.add(new BasicNameValuePair("groupId", selectedGroupId + ""));			
			json = jParser.makeHttpRequest(getResources().getString(R.string.url), "POST", parameters);

			try {
				// A null response makes json.toString() throw NullPointerException, caught below,
				// which leaves both lists empty.
				Log.d("Delete Groups: ", json.toString());
				int success = json.getInt(TAG_SUCCESS);
				if (success == 1) {
					members = json.getJSONArray(TAG_PARAMETERS);
					for (int i = 0; i < members.length(); i++) {
						
						JSONObject c = members.getJSONObject(i);
						String name = c.getString(TAG_INDIVIDUAL);
						customerslist.add(name);
						// Name and id are added in the same iteration, so the row at position i
						// maps to customersId.get(i).
						customersId.add(c.getInt(TAG_CUSTOMER_ID));                         
					}
				}
				else{
					disableBtn =1;
					System.out.println("No Customers found");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			catch (NullPointerException e) {
				e.printStackTrace();
			}
			return null;
		}
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			if(disableBtn == 1)
			{
				submit.setEnabled(false);								
			}
			runOnUiThread(new Runnable() {
				public void run() {
					// The adapter wraps customerslist, so the list shows exactly what
					// doInBackground collected, or no rows after a failure.
					listOfMembers.setAdapter(new ArrayAdapter<String>(DeleteCustomerFromGroup.this, R.layout.simple_list_item_multiple_choice, customerslist));
				}
			});
		}
	}	
	class DeleteSelectedCustomerFromGroups  extends AsyncTask<String, String, Integer> {
		String msg;
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(DeleteCustomerFromGroup.this);
			pDialog.setMessage("Deleting Customer(s) from Group. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}
		@Override
		protected Integer doInBackground(String... params) {
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("tag", "deleteCustomerFromGroup"));
			// params[0] is the comma-joined id string built in the confirmation handler.
			parameters.add(new BasicNameValuePair("customerId", params[0]));
			parameters.add(new BasicNameValuePair("groupId", selectedGroupId + ""));
			Integer result;
			System.out.print(parameters);
			json = jParser.makeHttpRequest(getResources().getString(R.string.url), "POST", parameters);
			System.out.println(parameters);
			Log.d("Delete Customers from Groups: ", "" + json);
			try {
				// success is copied into result only after message is also read, so a reply with
				// success 1 but no message is reported as a failure with result 0.
				int success = json.getInt(TAG_SUCCESS);
				msg = json.getString("message");
				result = success;
			} catch (JSONException e) {
				e.printStackTrace();
				result = 0;
			} catch (NullPointerException e) {
				msg = "No Response from the Server";
				result = 0;
			}
			return result;
		}
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			// Any result other than 1, including 0 from a failed parse, shows the server's message
			// or the no-response text instead.
			if(result == 1)
			{
				Toast.makeText(DeleteCustomerFromGroup.this, "Customers Deleted from Group Successfully", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(DeleteCustomerFromGroup.this, msg, Toast.LENGTH_SHORT).show();
			}						
		}
	}
}
