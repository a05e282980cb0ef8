/*
 * Shows the customers fetched from a server in an indexable list, filters them as the user types,
 * and starts detail, update, plan-selection and delete actions from taps and long presses. Each
 * time the fragment resumes, it empties six parallel lists and runs LoadAllCustomers, which fills
 * them on a background thread and binds them to the list. Typing rebuilds a filtered copy in the
 * temp lists, and isSearchEnabled decides which set a row position indexes. A selection is written
 * to the activity's private preferences before this fragment is replaced in content_frame.
 * DeleteCustomer posts the id and then reloads the list.
 */
package com.ixbeto.customerManagement;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.ixbeto.chitappdemo.R;
import com.ixbeto.collection.PersonAdapter;
import com.ixbeto.customers.CustomerDetailsFragment;
import com.ixbeto.global.JSONParser;
import com.ixbeto.global.NetworkAvailability;
import com.woozzu.indexablelistview.IndexableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageCustomers extends SherlockFragment implements
		AdapterView.OnItemClickListener, TextWatcher {

	/**
	 * Keys read from each object of the server's "parameters" array in LoadAllCustomers.
	 */
	private static final String TAG_GROUP_NAME = "group_name";
	private static final String TAG_CUSTOMER_NAME = "customer_name";
	private static final String TAG_PLAN_NAME = "plan_name";
	private static final String TAG_CUSTOMER_ID = "customer_id";
	private static final String TAG_GROUP_ID = "group_id";
	private static final String TAG_PLAN_ID = "plan_id";

	private static final String TAG_PARAMETERS = "parameters";
	/**
	 * In both tasks, a "success" value of 1 is the only result treated as success.
	 */
	private static final String TAG_SUCCESS = "success";

	// Customer data loaded from the server
	 ArrayList<String> groupName;
	 /**
	  * Entry i of each list describes the same customer, because the loader appends to all six for
	  * each array element; row positions index these lists while search is off.
	  */
	 ArrayList<String> planName;
	 ArrayList<String> customerName;
	 ArrayList<Integer> customerId;
	 ArrayList<Integer> groupId;
	 ArrayList<Integer> planId;
	 /**
	  * Reassigned on each selection; it stores the chosen customer's id, group id and name before
	  * this fragment is replaced.
	  */
	 SharedPreferences.Editor editor;

	// Temporary array for search functionality
	 ArrayList<String> tempGroupList;
	 /**
	  * Rebuilt on every keystroke, parallel to the filtered rows; there is no filtered plan-id
	  * list.
	  */
	 ArrayList<String> tempPlanList;
	 ArrayList<String> tempCustomerList;
	 ArrayList<Integer> tempCustomerId;
	 ArrayList<Integer> tempGroupId;

	// Utility Variables/Objects
	EditText search;
	IndexableListView persons;
	JSONParser jParser = new JSONParser();
	private ProgressDialog pDialog;
	/**
	 * Holds the latest server response; both tasks overwrite this one field.
	 */
	JSONObject json = null;
	JSONArray allArrays = null;
	/**
	 * True while the search box holds text; it decides whether a row position reads the temp lists
	 * or the full lists.
	 */
	Boolean isSearchEnabled = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Views are looked up in onActivityCreated, because getView() returns this inflated layout
		// only after this method returns.
		return inflater.inflate(R.layout.manage_customers, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		search = (EditText) getView().findViewById(R.id.etCustomerSearch);

		persons = (IndexableListView) getView().findViewById(R.id.lvPersons);

		search.addTextChangedListener(this);

		persons.setOnItemClickListener(this);
		persons.setFastScrollEnabled(true);
		// Long-pressing a row then calls onCreateContextMenu, and info.position in
		// onContextItemSelected is that row's position.
		registerForContextMenu(persons);
	}

	@Override
	public void onResume() {
		super.onResume();

		isSearchEnabled = false;
		try {
			// Clearing the text fires onTextChanged with empty text, which turns search off before
			// the reload; any exception here is ignored.
			search.setText("");
		} catch (Exception e) {
		}

		// LoadAllCustomers only appends, so each resume starts from new empty lists to keep a
		// reload from duplicating entries.
		groupName = new ArrayList<String>();
		planName = new ArrayList<String>();
		customerName = new ArrayList<String>();
		customerId = new ArrayList<Integer>();
		groupId = new ArrayList<Integer>();
		planId = new ArrayList<Integer>();

		// Runs on every resume, so returning from the details or update screen shows fresh data.
		new LoadAllCustomers().execute();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		getActivity().getMenuInflater().inflate(R.menu.listcontextmenu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The position refers to the adapter currently shown, which is the filtered one while
		// search is on.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		switch (item.getItemId()) {
		case R.id.context_deleteCustomer:

			new AlertDialog.Builder(getActivity())

			.setTitle("Delete Customer?")
			.setMessage(
					"This will delete the customer details permanently. Sure you want to continue?")

			.setPositiveButton(android.R.string.yes,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The id is passed as a string because the task's parameters are
							// Strings; with no network, only a toast is shown.
							if (NetworkAvailability
									.isNetworkAvailable(getActivity())) {
								System.out.println(isSearchEnabled);
								if (isSearchEnabled) {
									new DeleteCustomer()
											.execute(""
													+ tempCustomerId
															.get(info.position));
								} else {
									new DeleteCustomer()
											.execute(""
													+ customerId
															.get(info.position));
								}
							} else {
								Toast.makeText(getActivity(),
										"No Internet Connection",
										Toast.LENGTH_SHORT).show();
							}
						}
					})
			.setNegativeButton(android.R.string.no,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
						}
					})
			.setIcon(android.R.drawable.ic_dialog_alert).show();

			break;

		case R.id.context_addUser:
			if (isSearchEnabled) {
				// The id is put as an Integer extra under "customerId".
				startActivity(new Intent(getActivity(),
						ListPlansForSelection.class).putExtra("customerId",
						tempCustomerId.get(info.position)));
			} else {
				startActivity(new Intent(getActivity(),
						ListPlansForSelection.class).putExtra("customerId",
						customerId.get(info.position)));
			}
			break;

		case R.id.context_viewDetails:

			// The selection is committed before the transaction, so it is stored by the time the
			// details fragment is created.
			editor = getActivity()
					.getPreferences(getActivity().MODE_PRIVATE).edit();

			if (isSearchEnabled) {

				editor.putInt("selectedCustomerId",
						tempCustomerId.get(info.position));
				editor.putInt("selectedGroupId",
						tempGroupId.get(info.position));

				editor.putString("selectedCustomerName",
						tempCustomerList.get(info.position));
			} else {
				editor.putInt("selectedCustomerId",
						customerId.get(info.position));
				editor.putInt("selectedGroupId", groupId.get(info.position));
				editor.putString("selectedCustomerName", customerName
						.get(info.position));
			}
			editor.commit();

			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			Fragment details = new CustomerDetailsFragment();

			ft.replace(R.id.content_frame, details);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			// Adding to the back stack lets Back return to this list, and onResume then reloads
			// it.
			ft.addToBackStack("userslist");

			ft.commit();

			break;

		case R.id.context_updateDetails:

			editor = getActivity()
					.getPreferences(getActivity().MODE_PRIVATE).edit();

			if (isSearchEnabled) {

				editor.putInt("selectedCustomerId",
						tempCustomerId.get(info.position));
				editor.putInt("selectedGroupId",
						tempGroupId.get(info.position));

				editor.putString("selectedCustomerName",
						tempCustomerList.get(info.position));
			} else {
				editor.putInt("selectedCustomerId",
						customerId.get(info.position));
				editor.putInt("selectedGroupId", groupId.get(info.position));
				editor.putString("selectedCustomerName", customerName
						.get(info.position));
			}
			editor.commit();

			FragmentManager fm1 = getFragmentManager();
			FragmentTransaction ft1 = fm1.beginTransaction();
			Fragment updateDetails = new UpdateCustomerDetails();

			ft1.replace(R.id.content_frame, updateDetails);
			ft1.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft1.addToBackStack("userslist");

			ft1.commit();

			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// A plain tap follows the same steps as the "view details" menu item.
		editor = getActivity()
				.getPreferences(getActivity().MODE_PRIVATE).edit();

		if (isSearchEnabled) {

			editor.putInt("selectedCustomerId", tempCustomerId.get(pos));
			editor.putInt("selectedGroupId", tempGroupId.get(pos));

			editor.putString("selectedCustomerName", tempCustomerList.get(pos));
		} else {
			editor.putInt("selectedCustomerId", customerId.get(pos));
			editor.putInt("selectedGroupId", groupId.get(pos));
			editor.putString("selectedCustomerName",
					customerName.get(pos));
		}
		editor.commit();

		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment details = new CustomerDetailsFragment();

		ft.replace(R.id.content_frame, details);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.addToBackStack("userslist");

		ft.commit();

	}

	/**
	 * onPreExecute shows a non-cancelable dialog, doInBackground posts the "listForUserManagement"
	 * tag and appends each returned object to the lists, and onPostExecute dismisses the dialog
	 * and binds the full lists.
	 */
	class LoadAllCustomers extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Loading All Customers. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {

			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("tag", "listForUserManagement"));

			json = jParser.makeHttpRequest(getResources().getString(R.string.url),
					"POST", parameters);

			Log.d("Collections : ", "" + json);

			try {

				// A null response throws a NullPointerException, which is caught below and leaves
				// the lists as they are, empty after onResume. The loop stops at the first object
				// with a missing key or a non-integer id, and the objects before it stay in the
				// lists.
				int success = json.getInt(TAG_SUCCESS);

				if (success == 1) {
					allArrays = json.getJSONArray(TAG_PARAMETERS);

					for (int i = 0; i < allArrays.length(); i++) {
						JSONObject c = allArrays.getJSONObject(i);

						groupName.add(c.getString(TAG_GROUP_NAME));
						customerName.add(c.getString(TAG_CUSTOMER_NAME));
						planName.add(c.getString(TAG_PLAN_NAME));
						customerId.add(c.getInt(TAG_CUSTOMER_ID));
						groupId.add(c.getInt(TAG_GROUP_ID));
						planId.add(c.getInt(TAG_PLAN_ID));
					}
				} else {
					System.out.println("No Groups found");
				}

			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			// The dialog is dismissed before the isAdded check, so it does not stay on screen once
			// the fragment is detached.
			pDialog.dismiss();
			if (!isAdded())
				return;

			// With 12 loaded names, the hint reads "Search Person/Group(12 People)".
			search.setHint("Search Person/Group(" + customerName.size()
					+ " People)");

			// onPostExecute already runs on the UI thread, so runOnUiThread runs this at once; the
			// adapter gets the full lists, not the filtered ones.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					persons.setAdapter(new PersonAdapter(getActivity(),
							customerName, groupName, planName));
				}
			});
		}
	}

	/**
	 * Posts "deleteCustomer" with the id from args[0]; on success it clears the search and reloads
	 * the list.
	 */
	class DeleteCustomer extends AsyncTask<String, String, String> {

		/**
		 * Stays 0 if the request or the parsing fails, so onPostExecute treats that case as a
		 * failed delete.
		 */
		int success;
		String error;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Deleting Selected Customer. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {

			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("tag", "deleteCustomer"));
			parameters.add(new BasicNameValuePair("customerId", args[0]));

			json = jParser.makeHttpRequest(getResources().getString(R.string.url),
					"POST", parameters);

			Log.d("Collections : ", "" + json);

			try {
				success = json.getInt(TAG_SUCCESS);
				// success is assigned first, so a missing "message" key still leaves a successful
				// result counted.
				error = json.getString("message");

			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			pDialog.dismiss();
			if (!isAdded())
				return;
			if (success == 1) {
				Toast.makeText(getActivity(), "Customer Deleted Successully",
						Toast.LENGTH_SHORT).show();
				// Clears the search, so taps read the reloaded lists, not the old matches
				search.setText("");

				// Start from empty lists so the reload does not append duplicates
				groupName = new ArrayList<String>();
				planName = new ArrayList<String>();
				customerName = new ArrayList<String>();
				customerId = new ArrayList<Integer>();
				groupId = new ArrayList<Integer>();
				planId = new ArrayList<Integer>();

				// The lists were emptied just above, so this reload replaces the old rows instead
				// of adding to them.
				new LoadAllCustomers().execute();
			} else {
				Toast.makeText(getActivity(), "Deleteing Failed",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Both this method and beforeTextChanged are empty, because filtering is done in
	 * onTextChanged.
	 */
	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence cs, int start, int before, int count) {

		// i follows the for-each loop's index, so the matching entry can be read from the other
		// parallel lists.
		int textlength = cs.length(), i = 0;

		isSearchEnabled = true;

		// With empty text, every name starts with "", so the loop below copies every entry and the
		// list shows everyone.
		if (textlength == 0) {
			isSearchEnabled = false;
		}

		tempCustomerList = new ArrayList<String>();
		tempGroupList = new ArrayList<String>();
		tempPlanList = new ArrayList<String>();
		tempCustomerId = new ArrayList<Integer>();
		tempGroupId = new ArrayList<Integer>();

		for (String indvName : customerName) {
			// Names shorter than the query are skipped.
			if (textlength <= indvName.length()) {
				// A name matches, case-insensitively in English, when it starts with the query or
				// contains a space followed by it, so it matches at the start of any word. For
				// example, "ann" matches "Ann Lee" and "Mary Annette" but not "Joanna".
				if (indvName.toLowerCase(Locale.ENGLISH).startsWith(
						cs.toString().toLowerCase(Locale.ENGLISH))
						|| indvName
								.toLowerCase(Locale.ENGLISH)
								.contains(
										" "
												+ cs.toString()
														.toLowerCase(
																Locale.ENGLISH))) {

					tempCustomerList.add(indvName);
					tempGroupList.add(groupName.get(i));
					tempPlanList.add(planName.get(i));

					tempCustomerId.add(customerId.get(i));
					tempGroupId.add(groupId.get(i));

				}
			}
			i++;
		}

		// The adapter is replaced on every keystroke, and later taps index the temp lists through
		// isSearchEnabled.
		persons.setAdapter(new PersonAdapter(getActivity(), tempCustomerList,
				tempGroupList, tempPlanList));

	}
}
