/*
 * Lists the customers of the group stored under selectedGroupId. The user can open, edit or remove
 * a customer, edit or clean up the group, refresh, or log out. onActivityCreated binds the views
 * and starts LoadAllCustomers, which fills three parallel lists of names, ids and winner flags in
 * reply order. The adapter is built from names and flags, so a list position indexes all three
 * lists. Tapping a row or picking a context menu item stores the chosen id and name in the
 * activity's preferences before replacing this fragment, and the next screen reads them from
 * there.
 */
package com.ixbeto.customers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.ixbeto.chitappdemo.R;
import com.ixbeto.customerManagement.UpdateCustomerDetails;
import com.ixbeto.global.JSONParser;
import com.ixbeto.global.MyFunctions;
import com.ixbeto.main.LoginFragment;
import com.ixbeto.usergroup.UpdateGroup;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerListFragment extends SherlockFragment implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	ImageButton imbtEdit,remove,update;
	ListView customersListView;
	ArrayAdapter<String> myadapter;
	ArrayList<String> userslist;
	/**
	 * Parallel to userslist by index; both are replaced with new lists on every load.
	 */
	ArrayList<Integer> usersId,isWinner;
	JSONParser jParser = new JSONParser();
	/**
	 * Shared by both tasks; each onPreExecute assigns a new dialog here.
	 */
	private ProgressDialog pDialog;
	JSONArray users = null;
	JSONObject json = null;
	View myview;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	TextView selectedUserGrp,logout;
    /**
     * Keys of the server reply: success must be 1 and parameters holds one object per customer
     * with the three fields named below.
     */
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_PARAMETERS = "parameters";
    private static final String TAG_USER_ID = "customer_id";
    private static final String TAG_USER_NAME = "name";
    private static final String TAG_IS_WINNER = "isWinner";
    
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		myview = inflater.inflate(R.layout.users_list, container, false);
		return myview;		
	}
	public void onActivityCreated (Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
		imbtEdit = (ImageButton) myview.findViewById(R.id.imbtEdit);
		remove = (ImageButton) myview.findViewById(R.id.imbtRemove);
		update = (ImageButton) myview.findViewById(R.id.imbtUpdate);
		selectedUserGrp = (TextView) myview.findViewById(R.id.tvUserGroup);
		// Falls back to Plan Name when no group name has been stored.
		selectedUserGrp.setText(prefs.getString("selectedGroupName", "Plan Name"));
		logout = (TextView) myview.findViewById(R.id.tvLogout);
		logout.setOnClickListener(this);
		imbtEdit.setOnClickListener(this);
		remove.setOnClickListener(this);
		update.setOnClickListener(this);
		
		customersListView = (ListView) myview.findViewById(R.id.lvListUser);
		customersListView.setOnItemClickListener(this);

		// Long-pressing a row opens customer_context, and the chosen item reaches
		// onContextItemSelected with that row's position.
		registerForContextMenu(customersListView);
		
		new LoadAllCustomers().execute();		
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    MenuInflater inflater = getActivity().getMenuInflater();
	    inflater.inflate(R.menu.customer_context, menu);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    // info.position is the long-pressed row and indexes userslist and usersId alike.
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    switch (item.getItemId()) {
	        case R.id.context_deleteCustomer:
	        	// Both dialog buttons share this listener and which tells them apart. Only Yes
	        	// starts the delete, passing the row's customer id as a string, since the task
	        	// takes String arguments.
	        	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	        	    @Override
	        	    public void onClick(DialogInterface dialog, int which) {
	        	        switch (which){
	        	        case DialogInterface.BUTTON_POSITIVE:
	        	            new DeleteSelectedCustomerFromGroups().execute(String.valueOf(usersId.get(info.position)));
	        	            break;
	        	        case DialogInterface.BUTTON_NEGATIVE:
	        	            //No button clicked
	        	            break;
	        	        }
	        	    }
	        	};

	        	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	        	builder.setMessage("Are you sure, you want to delete this customer from this group?").setPositiveButton("Yes", dialogClickListener)
	        	    .setNegativeButton("No", dialogClickListener).show();
	            
	            break;
	        case R.id.context_updateCustomer:
	        	// Unlike a plain tap, this path also rewrites selectedGroupId, copying its current
	        	// value, or 0 if absent, along with the row's id and name.
	        	editor = getActivity().getPreferences(Context.MODE_PRIVATE).edit();
				editor.putInt("selectedCustomerId", usersId.get(info.position));  
				editor.putInt("selectedGroupId", prefs.getInt("selectedGroupId", 0)); 
				editor.putString("selectedCustomerName", userslist.get(info.position));
				editor.commit();
				FragmentManager fm1 = getFragmentManager();
				FragmentTransaction ft1 = fm1.beginTransaction();
				UpdateCustomerDetails llf1 = new UpdateCustomerDetails();
				ft1.replace(R.id.content_frame, llf1);
			    ft1.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft1.addToBackStack("userslist");
				ft1.commit();
	            break;
	        default:
	            break;
	    }
	    return super.onContextItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// Stores the tapped row's id and name, leaving selectedGroupId as already stored;
			// CustomerDetailsFragment reads all three keys when it loads. Tapping position 2
			// stores usersId.get(2) and userslist.get(2).
			editor = getActivity().getPreferences(Context.MODE_PRIVATE).edit();
			editor.putInt("selectedCustomerId", usersId.get(position));  
			editor.putString("selectedCustomerName", userslist.get(position));
			editor.commit();
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			CustomerDetailsFragment llf = new CustomerDetailsFragment();
			ft.replace(R.id.content_frame, llf);
		    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack("userslist");
			ft.commit();
		}	

	/**
	 * Asks the server to remove one customer from the current group. args[0] is the customer id as
	 * a string, and the result is the reply's success value, or 0 when the reply could not be read
	 * in full.
	 */
	class DeleteSelectedCustomerFromGroups extends AsyncTask<String, String, Integer> {
		String msg;
		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Deleting Customer(s) from Group. Please wait...");
			pDialog.setIndeterminate(false);
			// Cancelable: Back dismisses the dialog, but the request keeps running and
			// onPostExecute still shows a toast, unless the screen has been left by then.
			pDialog.setCancelable(true);
			pDialog.show();
		}
		
		// deleting the customer from the group on the server

		@Override
		protected Integer doInBackground(String... args) {		
			
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			// Building Parameters
			parameters.add(new BasicNameValuePair("tag", "deleteCustomerFromGroup"));  
			parameters.add(new BasicNameValuePair("customerId", args[0]));
			// The group comes from preferences, so a missing key sends 0.
			parameters.add(new BasicNameValuePair("groupId", Integer.toString(prefs.getInt("selectedGroupId", 0))));
			System.out.print(parameters);
			// getting JSON string from URL
			json = jParser.makeHttpRequest(getResources().getString(R.string.url), "POST", parameters);
			System.out.println(parameters);
			// Check your log cat for JSON reponse
			Log.d("Delete Customers from Groups: ", "" + json);
			// Starts at 0 so that a missing or malformed reply counts as a failure in
			// onPostExecute.
			int success = 0;
			try {
				int status = json.getInt(TAG_SUCCESS);
				msg = json.getString("message");
				// only report the status once the message was read as well
				success = status;
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (NullPointerException e1) {
				// A null json lands here and gives the failure toast its text.
				msg = "No Response from the Server";
			}
			return success;
	}
		
		
		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(Integer result) {
			// dismiss the dialog after the request
			super.onPostExecute(result);
			// Dismissed before the isAdded check so the dialog closes even after the fragment has
			// left its activity. The toasts need getActivity, so they are skipped then.
			pDialog.dismiss();
			if (!isAdded())
				return;
			// Any result other than 1 shows the server's message, or that there was no reply. If
			// "message" could not be read, msg is still null.
			if(result==1){
				Toast.makeText(getActivity(), "Customers Deleted from Group Successfully", Toast.LENGTH_SHORT).show();
			}
			else{
				Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();					
			}
	}
	}
	
	
	/**
	 * Loads the current group's customers and shows them in the list view.
	 */
	class LoadAllCustomers extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// New lists on each run, so a refresh replaces the rows rather than appending copies
			// of them.
			userslist = new ArrayList<String>();
			usersId =  new ArrayList<Integer>();
			isWinner =  new ArrayList<Integer>();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Loading Customer Names. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting All customers from url
		 * */
		@Override
		protected String doInBackground(String... arg0) { 		
			
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			// Building Parameters
			parameters.add(new BasicNameValuePair("tag", "listAllCustomersByGroupIdWithWinnerDetails"));
			// groupId 0 is sent when no group is stored.
			parameters.add(new BasicNameValuePair("groupId", Integer.toString(prefs.getInt("selectedGroupId", 0))));
			// getting JSON string from URL
			json = jParser.makeHttpRequest(getActivity().getResources().getString(R.string.url), "POST", parameters);

			// Check your log cat for JSON reponse
			Log.d("All Groups: ", "" + json);

			try {	
				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);

				if (success == 1) {
					// customers found
					// Getting Array of customers
					users = json.getJSONArray(TAG_PARAMETERS); 
					// looping through all customers
					for (int i = 0; i < users.length(); i++) {
						// For entries read in full, the three lists grow together, so index i in
						// each holds the i-th entry of the reply. A JSONException ends the loop
						// and keeps what was added before it.
						JSONObject c = users.getJSONObject(i);
						
						// Storing each json item in variable
						String name = c.getString(TAG_USER_NAME);
						userslist.add(name);
						usersId.add(c.getInt(TAG_USER_ID));
						isWinner.add(c.getInt(TAG_IS_WINNER));
					}
				} else {
					// no customers found
					System.out.println("No Groups found");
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
			// dismiss the dialog after getting all users
			
			pDialog.dismiss();
			// Once the fragment is detached, getActivity returns null, so the adapter step is
			// skipped.
			if (!isAdded())
				return;

			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// The adapter gets only names and winner flags. The ids stay in usersId for
					// the click and context menu handlers, which rely on the same positions.
					customersListView.setAdapter(new CustomerListAdapter(
				 			getActivity(), userslist, isWinner));
				}
			});
	}
}

	@Override
	public void onClick(View v) {
		switch(v.getId()){  
        case R.id.tvLogout: 
        	// Asks for confirmation first. Yes passes signInStatus 0 to MyFunctions.setSharedPrefs
        	// and swaps in LoginFragment without adding a back stack entry. No only closes the
        	// dialog.
        	new AlertDialog.Builder(getActivity())
            .setTitle("Log Out?")
            .setMessage("Are you sure you want to Log Out?")
            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) { 
                    dialog.dismiss();
					MyFunctions.setSharedPrefs(getActivity(), "signInStatus", 0);
					FragmentManager fm = getFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					LoginFragment llf = new LoginFragment();
					ft.replace(R.id.content_frame, llf);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.commit();
                }
            })
            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .setIcon(android.R.drawable.ic_dialog_alert)
            .show();
            break;
		case R.id.imbtEdit:
			// groupId falls back to 0 and planid to 3 when the keys are absent from preferences.
			Intent intent = new Intent(getActivity(), UpdateGroup.class).putExtra("groupId", prefs.getInt("selectedGroupId", 0)).putExtra("planid", prefs.getInt("selectedPlanId", 3));
			startActivity(intent);
			break;
		case R.id.imbtRemove:
			// Opens DeleteCustomerFromGroup as a separate activity for the stored group id.
			intent = new Intent(getActivity(), DeleteCustomerFromGroup.class).putExtra("groupId", prefs.getInt("selectedGroupId", 0));
			startActivity(intent);
			break;
		case R.id.imbtUpdate:
			Toast.makeText(getActivity(), "Refreshed", Toast.LENGTH_SHORT).show();
			// Reruns the whole setup: views are looked up and listeners set again, the context
			// menu is re-registered, and a new LoadAllCustomers replaces the list contents. null
			// is passed because there is no saved state to restore.
			onActivityCreated(null);
			break;
		}
	}

}
