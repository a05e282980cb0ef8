/*
 * Shows the collection customers fetched from the server in a searchable, indexed list and sends
 * taps and long presses to collection screens. LoadAllCustomers posts a listForCollection request
 * in the background and fills five parallel lists: customer name, group, plan, customer id and
 * group id. On the UI thread it swaps those lists into the fragment. Typing builds filtered temp
 * copies of the lists, and isSearchEnabled tells the tap and context-menu handlers which set a row
 * position indexes. The context menu either opens cheque entry through shared preferences, or
 * fetches a phone number with GetPhoneNumber and sends an acknowledgement SMS through sendSms.
 */
package com.ixbeto.collection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.ixbeto.cheque.ChequeCollectionEntry;
import com.ixbeto.chitappdemo.R;
import com.ixbeto.global.JSONParser;
import com.ixbeto.global.MyFunctions;
import com.woozzu.indexablelistview.IndexableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class SearchPersonsFragment extends SherlockFragment implements
		AdapterView.OnItemClickListener, TextWatcher {

	TextView tvEmpty;
	SharedPreferences prefs;
	private ProgressDialog pDialog;
	/**
	 * Index k in each of the five full lists belongs to the same row. They start empty, so a
	 * search typed before the first load finishes simply finds nothing.
	 */
	ArrayList<Integer> groupId = new ArrayList<Integer>(), customerId = new ArrayList<Integer>();
	/**
	 * Filtered copies built by onTextChanged in the same parallel order as the rows the search
	 * adapter shows. They stay null until the first keystroke.
	 */
	ArrayList<Integer> tempGroupId, tempCustomerId;
	ArrayList<String> groupName = new ArrayList<String>(), customerName = new ArrayList<String>(),
			planName = new ArrayList<String>();
	ArrayList<String> tempGroupList, tempCustomerList, tempPlanList;
	PersonAdapter customerAdapter;
	// JSON Node names
	private static final String TAG_GROUP_ID = "group_id";
	private static final String TAG_CUSTOMER_ID = "customer_id";
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_GROUP_NAME = "group_name";
	private static final String TAG_CUSTOMER_NAME = "customer_name";
	private static final String TAG_PLAN_NAME = "plan_name";
	private static final String TAG_PARAMETERS = "parameters";
	JSONParser jParser = new JSONParser();
	JSONObject json = null;
	JSONArray allArrays = null;
	/**
	 * True while the list shows the filtered temp lists, so a row position must be looked up
	 * there. Typing sets it and each finished load clears it.
	 */
	Boolean isSearchEnabled = false;
	View myview;
	IndexableListView persons;
	EditText search;
	ProgressBar loading;
	SharedPreferences.Editor editor;
	/** The receivers of SMS results not in yet; onDestroy unregisters them. */
	ArrayList<BroadcastReceiver> smsReceivers = new ArrayList<BroadcastReceiver>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myview = inflater.inflate(R.layout.search_person, container, false);
		return myview;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receivers were registered on the application context, which outlives this fragment,
		// so any still waiting would otherwise stay registered.
		for (BroadcastReceiver r : smsReceivers)
			getActivity().getApplicationContext().unregisterReceiver(r);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeps this instance, and so its loaded lists and flags, across configuration changes
		// such as rotation.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		search = (EditText) myview.findViewById(R.id.etSearch);
		persons = (IndexableListView) myview.findViewById(R.id.lvPersons);
		loading = (ProgressBar) myview.findViewById(R.id.loading);
		tvEmpty = (TextView) myview.findViewById(R.id.tvEmpty);
		tvEmpty.setVisibility(View.GONE);
		persons.setOnItemClickListener(this);
		persons.setFastScrollEnabled(true);
		search.addTextChangedListener(this);
		// Long presses on a row now call onCreateContextMenu and then onContextItemSelected with
		// that row's position.
		registerForContextMenu(persons);
		// The list stays empty until this task's onPostExecute installs an adapter.
		new LoadAllCustomers().execute();
	}

	class LoadAllCustomers extends AsyncTask<String, String, String> {
		// The task fills its own lists and onPostExecute hands them to the fragment, so the lists
		// that taps and the search read do not change under them while the load runs.
		ArrayList<Integer> groupId, customerId;
		ArrayList<String> groupName, customerName, planName;

		/**
		 * Before starting background thread reset the lists and show the loading indicator
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			groupName = new ArrayList<String>();
			planName = new ArrayList<String>();
			customerName = new ArrayList<String>();
			customerId = new ArrayList<Integer>();
			groupId = new ArrayList<Integer>();
			tvEmpty.setVisibility(View.GONE);
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Loading All Customers. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			// The spinner stays up until onPostExecute hides it.
			loading.setVisibility(View.VISIBLE);
		}

		/**
		 * getting all customers from url
		 * */
		protected String doInBackground(String... args) {
			// Building Parameters
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("tag", "listForCollection"));
			// Runs on the worker thread; the response lands in the shared json field.
			json = jParser.makeHttpRequest(getActivity().getResources()
					.getString(R.string.url), "POST", parameters);

			// Check your log cat for JSON reponse
			Log.d("Collections : ", "" + json);

			// A null response makes json.getInt throw a NullPointerException, which is caught
			// below, so the load ends with empty lists.
			try {
				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);

				// Any success value other than 1 leaves the lists empty, and onPostExecute then
				// shows the empty message.
				if (success == 1) {
					allArrays = json.getJSONArray(TAG_PARAMETERS);

					// Each JSON object is one row, split across the five lists at the same index.
					// A missing or mistyped field throws a JSONException, which ends parsing and
					// is only logged.
					for (int i = 0; i < allArrays.length(); i++) {
						JSONObject c = allArrays.getJSONObject(i);

						// Storing each json item in variable
						customerName.add(c.getString(TAG_CUSTOMER_NAME));
						groupName.add(c.getString(TAG_GROUP_NAME));
						planName.add(c.getString(TAG_PLAN_NAME));
						customerId.add(c.getInt(TAG_CUSTOMER_ID));
						groupId.add(c.getInt(TAG_GROUP_ID));
					}
				} else {
					System.out.println("No Groups found");
				}
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * After completing background task fill the list and hide the loading indicator
		 * **/
		@Override
		protected void onPostExecute(String file_url) {
			// Updating parsed JSON data into ListView
			SearchPersonsFragment.this.groupId = groupId;
			SearchPersonsFragment.this.customerId = customerId;
			SearchPersonsFragment.this.groupName = groupName;
			SearchPersonsFragment.this.customerName = customerName;
			SearchPersonsFragment.this.planName = planName;
			// The hint carries the row count; for example, after 42 rows load it reads "Search
			// Person/Group(42 People)".
			search.setHint("Search Person/Group(" + customerName.size()
					+ " People)");
			if (customerName.size() == 0) {
				tvEmpty.setVisibility(View.VISIBLE);
			}
			// A new adapter over the full lists replaces any filtered one shown before.
			customerAdapter = new PersonAdapter(getActivity(), customerName,
					groupName, planName);
			persons.setAdapter(customerAdapter);
			// The full list is on screen now, so taps index the full lists.
			isSearchEnabled = false;

			loading.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		prefs = this.getActivity().getPreferences(Context.MODE_PRIVATE);
		Intent i = new Intent(getActivity(), AddAmountPerson.class);
		// position is the row in whichever adapter is showing. For example, if a search matched
		// full rows 3 and 7, position 1 means full row 7, read from the temp lists.
		if (isSearchEnabled) {
			i.putExtra("customerId", tempCustomerId.get(position));
			i.putExtra("CustomerName", tempCustomerList.get(position));
			i.putExtra("groupId", tempGroupId.get(position));
			// Falls back to employee id 1 when "EmpUserId" has not been stored.
			i.putExtra("employeeId", MyFunctions.getSharedPrefs(getActivity(), "EmpUserId", 1));
		} else {
			i.putExtra("customerId", customerId.get(position));
			i.putExtra("CustomerName", customerName.get(position));
			i.putExtra("groupId", groupId.get(position));
			i.putExtra("employeeId", MyFunctions.getSharedPrefs(getActivity(), "EmpUserId", 1));
		}
		startActivity(i);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_search_persons_fragment, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_refresh:
			// Refresh reloads from the server; the current lists stay in use until onPostExecute
			// swaps in the new ones.
			new LoadAllCustomers().execute();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		android.view.MenuInflater inflater = getActivity().getMenuInflater();
		// Context menus go through the platform MenuInflater, not the ActionBarSherlock one used
		// for the options menu.
		inflater.inflate(R.menu.context_thanksgiving, menu);
	}

	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		// info.position is the long-pressed row in the adapter currently shown.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case R.id.context_thanksGiving:
			// Only the positive button starts the phone lookup; the negative button just closes
			// the dialog.
			new AlertDialog.Builder(getActivity())
					.setTitle("Send Thanks giving SMS")
					.setMessage(
							"Are you sure you want to send Thanks Giving SMS to the customer?")
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									int customer_id;
									// Picks the list set the same way onItemClick does, so the id
									// matches the row that was pressed.
									if (isSearchEnabled) {
										customer_id = tempCustomerId
												.get(info.position);
									} else {
										customer_id = customerId
												.get(info.position);
									}
									// The id goes as a string because the task's arguments are
									// Strings and it is sent as a form value.
									new GetPhoneNumber().execute(customer_id
											+ "");

								}
							})
					.setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// do nothing
								}
							}).setIcon(android.R.drawable.ic_dialog_alert)
					.show();
			break;
		case R.id.cheque:
			// The selected row is handed to the next screen through the app's shared preferences
			// rather than intent extras.
			editor = this.getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE).edit();
			if (isSearchEnabled) {
				editor.putInt("customerId", tempCustomerId.get(info.position));
				editor.putString("CustomerName", tempCustomerList
						.get(info.position));
				editor.putInt("groupId", tempGroupId.get(info.position));
			} else {
				editor.putInt("customerId", customerId.get(info.position));
				editor.putString("CustomerName", customerName.get(info.position));
				editor.putInt("groupId", groupId.get(info.position));
			}
			// commit writes synchronously, so the values are stored before the cheque screen
			// starts and reads them.
			editor.commit();
			startActivity(new Intent(getActivity(), ChequeCollectionEntry.class));
			break;
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Looks up the customer's phone number by id on a worker thread, then sends the thank-you SMS
	 * from the UI thread on success.
	 */
	class GetPhoneNumber extends AsyncTask<String, String, String> {
		/**
		 * Stays 0 unless the server answers with success 1, so a null or failed response takes the
		 * failure toast path.
		 */
		int success;
		String phoneNumber;
		private static final String TAG_SUCCESS = "success";
		private static final String TAG_PARAMETERS = "parameters";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Toast.makeText(getActivity(), "Getting Phone Number of the Customer",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			// Building Parameters
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("tag",
					"getPhoneNumberByCustomerId"));
			parameters.add(new BasicNameValuePair("customerId", arg0[0]));
			json = jParser.makeHttpRequest(getResources()
					.getString(R.string.url), "POST", parameters);

			// Check your log cat for JSON reponse
			Log.d("Phone: ", "" + json);

			try {
				// Checking for SUCCESS TAG
				success = json.getInt(TAG_SUCCESS);

				if (success == 1) {
					// On success, the phone number is read as a string from the parameters field.
					phoneNumber = json.getString(TAG_PARAMETERS);

				} else {
					System.out.println("No Phone Number found");
				}
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * After completing background task send the SMS or report the failure
		 * **/
		@Override
		protected void onPostExecute(String file_url) {
			super.onPostExecute(file_url);
			// The task can finish after the fragment is detached; returning here avoids calling
			// getResources and getActivity with no activity.
			if (!isAdded())
				return;
			if (success == 1) {
				String msg = "Dear Customer, This is an acknowledgement from "+getResources().getString(R.string.app_name)+" for your timely payment of the Chit Amount.Thank you for your co-operation.";
				sendSms(phoneNumber, msg);
			} else {
				Toast.makeText(getActivity(),
						"Unable to retrieve Phone Number of Customer",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Sends msg to phNumber and registers one receiver for the sent broadcast and one for the
	 * delivery broadcast, each of which toasts its result.
	 */
	public void sendSms(String phNumber, String msg) {
		final SmsManager smsmanager = SmsManager.getDefault();
		final String phoneNumber = phNumber;
		String SENT = "sent";
		String DELIVERED = "delivered";

		Intent sentIntent = new Intent(SENT);
		// An intent with the same action and request code 0 maps to the same PendingIntent, which
		// FLAG_UPDATE_CURRENT keeps current instead of creating another.
		PendingIntent sentPI = PendingIntent.getBroadcast(getActivity(), 0,
				sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Intent deliveryIntent = new Intent(DELIVERED);
		PendingIntent deliverPI = PendingIntent.getBroadcast(getActivity(), 0,
				deliveryIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// ---when the SMS has been sent---
		// Each send's receivers take its one result and then unregister; they are registered
		// with the application, which outlives a change of activity.
		getActivity().getApplicationContext().registerReceiver(new BroadcastReceiver() {
			{ smsReceivers.add(this); }
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				// Unregistering on the first result stops this receiver from handling a later
				// broadcast with the same action.
				arg0.unregisterReceiver(this);
				smsReceivers.remove(this);
				String result = "";

				// The result code is the sending outcome that SmsManager sets on the sent
				// broadcast.
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					result = "SMS Sent SuccessFully To " + phoneNumber;
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					result = "Transmission failed";
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					result = "Radio off";
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					result = "No PDU defined";
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					result = "No service";
					break;

				}

				Toast.makeText(getActivity(), result, Toast.LENGTH_LONG).show();
			}
		}, new IntentFilter(SENT));

		// ---when the SMS has been delivered---
		getActivity().getApplicationContext().registerReceiver(new BroadcastReceiver() {
			{ smsReceivers.add(this); }
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				arg0.unregisterReceiver(this);
				smsReceivers.remove(this);
				// RESULT_OK and RESULT_CANCELED are the only delivery outcomes that produce a
				// toast.
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					Toast.makeText(getActivity(),
							"SMS delivered to " + phoneNumber,
							Toast.LENGTH_SHORT).show();
					break;
				case Activity.RESULT_CANCELED:
					Toast.makeText(getActivity(),
							"SMS not delivered to" + phoneNumber,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}, new IntentFilter(DELIVERED));

		// A null service-centre address makes the platform use its default one. sentPI fires when
		// the message leaves the device and deliverPI when a delivery report arrives.
		smsmanager.sendTextMessage(phNumber, null, msg, sentPI, deliverPI);

	}

	@Override
	public void afterTextChanged(Editable arg0) {

	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {

	}

	@Override
	public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
		// Rebuilds the temp lists from the full lists on every change and shows them through a new
		// adapter.
		int textlength = cs.length();
		if (textlength == 0) {
			isSearchEnabled = false;
		}
		isSearchEnabled = true;
		tvEmpty.setVisibility(View.GONE);
		// Fresh temp lists are built on each change, so matches never carry over from the previous
		// text.
		tempCustomerList = new ArrayList<String>();
		tempGroupList = new ArrayList<String>();
		tempPlanList = new ArrayList<String>();
		tempCustomerId = new ArrayList<Integer>();
		tempGroupId = new ArrayList<Integer>();
		// i tracks the index into the full lists so matched rows copy their matching group, plan
		// and ids. named keeps the rows this name pass lists.
		int i = 0;
		ArrayList<Integer> named = new ArrayList<Integer>();
		for (String indvName : customerName) {
			// Names shorter than the typed text cannot match and are skipped.
			if (textlength <= indvName.length()) {
				// A name matches, ignoring case, when it starts with the text or a later word
				// does. For example, "ku" matches "Kumar S" and "Anil Kumar" but not "Raku".
				if (((indvName.toLowerCase(Locale.ENGLISH))
						.startsWith(cs.toString().toLowerCase(Locale.ENGLISH))
						|| (indvName.toLowerCase(Locale.ENGLISH))
								.contains(" "
										+ cs.toString().toLowerCase(
												Locale.ENGLISH)))) {
					tempCustomerList.add(indvName);
					tempGroupList.add(groupName.get(i));
					tempPlanList.add(planName.get(i));
					tempCustomerId.add(customerId.get(i));
					tempGroupId.add(groupId.get(i));
					named.add(i);
				}
			}
			i++;
		}
		// Matching by group name, skipping rows already listed
		i = 0;
		for (String indvGrpName : groupName) {
			if (textlength <= indvGrpName.length()) {
				// Group names match anywhere in the text. Rows the name pass listed are skipped,
				// so each row is listed once.
				if (((indvGrpName.toLowerCase(Locale.ENGLISH)).contains(cs
						.toString().toLowerCase(Locale.ENGLISH)))
						&& !named.contains(i)) {
					// Group matches are added after all name matches. For example, a name match at
					// full row 5 and a group match at full row 2 give temp order 5, then 2.
					tempCustomerList.add(customerName.get(i));
					tempGroupList.add(indvGrpName);
					tempPlanList.add(planName.get(i));
					tempCustomerId.add(customerId.get(i));
					tempGroupId.add(groupId.get(i));
				}
			}
			i++;
		}

		if (tempCustomerList.size() == 0) {
			tvEmpty.setVisibility(View.VISIBLE);
		}
		// The new adapter replaces the shown one, so row positions now index the temp lists.
		persons.setAdapter(new PersonAdapter(getActivity(), tempCustomerList,
				tempGroupList, tempPlanList));
	}
}
