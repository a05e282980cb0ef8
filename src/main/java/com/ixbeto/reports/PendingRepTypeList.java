/*
 * Offers the pending report types from R.array.pendingReportTypes. The first row opens the
 * customer report in its own activity; any other row starts a two-step group report. LoadAllGroups
 * fetches group names and ids into parallel lists and offers the names in a choice dialog. The
 * chosen index picks the id, which LoadPendingByGroup sends to fetch each member's name and
 * amount. Both tasks reuse the json and pDialog fields one after the other, since the second task
 * starts only from the first task's dialog.
 */
package com.ixbeto.reports;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
 * Two kinds of pending report: by customer (ListCustomersForPending) and by group. The group
 * report picks a group from a dialog and lists each member's pending amount in another dialog.
 */
public class PendingRepTypeList extends Activity implements AdapterView.OnItemClickListener {

	private ProgressDialog pDialog;
	JSONParser jParser = new JSONParser();
	/**
	 * Overwritten by each task's reply, and read only inside doInBackground.
	 */
	JSONObject json = null;

	private static final String TAG_SUCCESS = "success";
	private static final String TAG_PARAMETERS = "parameters";
	private static final String TAG_NAME = "name";

	ArrayList<String> groupslist, names, amounts;
	ArrayList<Integer> groupsId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pending_rep_type_list);
		ListView lvPendingTypes = (ListView) findViewById(R.id.lvPendingTypes);
		lvPendingTypes.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, getResources()
						.getStringArray(R.array.pendingReportTypes)));
		lvPendingTypes.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the first entry of pendingReportTypes. Every other position runs the group
		// report.
		if (position == 0) {
			startActivity(new Intent(this, ListCustomersForPending.class));
		} else {
			new LoadAllGroups().execute();
		}
	}

	class LoadAllGroups extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reset on each run, so choosing the group report twice does not repeat names.
			groupslist = new ArrayList<String>();
			groupsId = new ArrayList<Integer>();
			pDialog = new ProgressDialog(PendingRepTypeList.this);
			pDialog.setMessage("Loading Group Names. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The group list comes from the "getScheduledAuctions" tag. Each row must have "name"
			// and "group_id".
			params.add(new BasicNameValuePair("tag", "getScheduledAuctions"));
			json = jParser.makeHttpRequest(getResources().getString(R.string.url), "POST", params);
			Log.d("All Groups: ", "" + json);
			try {
				// A null reply throws NullPointerException here. It is caught below and leaves the
				// lists empty, which onPostExecute reports as no groups.
				if (json.getInt(TAG_SUCCESS) == 1) {
					JSONArray details = json.getJSONArray(TAG_PARAMETERS);
					for (int i = 0; i < details.length(); i++) {
						JSONObject c = details.getJSONObject(i);
						groupslist.add(c.getString(TAG_NAME));
						groupsId.add(c.getInt("group_id"));
					}
				}
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// Keeps the dialog from opening with no items. A failed request also ends here.
			if (groupslist.size() == 0) {
				Toast.makeText(getApplicationContext(), "No Groups Found", Toast.LENGTH_SHORT).show();
				return;
			}
			new AlertDialog.Builder(PendingRepTypeList.this)
					.setTitle("Select Group")
					.setItems(groupslist.toArray(new String[0]),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// which is the tapped index in groupslist, and the ids were
									// added in the same order, so groupsId.get(which) is that
									// group's id. It travels as a string in args[0].
									new LoadPendingByGroup(groupslist.get(which))
											.execute(String.valueOf(groupsId.get(which)));
								}
							}).show();
		}
	}

	class LoadPendingByGroup extends AsyncTask<String, String, String> {
		String groupName;

		/**
		 * The group name is kept only for the title of the result dialog.
		 */
		LoadPendingByGroup(String name) {
			groupName = name;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reset for each group, so a second report does not carry the previous group's
			// members.
			names = new ArrayList<String>();
			amounts = new ArrayList<String>();
			pDialog = new ProgressDialog(PendingRepTypeList.this);
			pDialog.setMessage("Loading Group Pending Details. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tag", "pendingByGroup"));
			params.add(new BasicNameValuePair("groupId", args[0]));
			json = jParser.makeHttpRequest(getResources().getString(R.string.url), "POST", params);
			Log.d("Pending By Group: ", "" + json);
			try {
				// Same rule as the group fetch: a null reply, or a success value other than 1,
				// leaves names empty.
				if (json.getInt(TAG_SUCCESS) == 1) {
					JSONArray details = json.getJSONArray(TAG_PARAMETERS);
					for (int i = 0; i < details.length(); i++) {
						JSONObject c = details.getJSONObject(i);
						// a JSON null amount reads as "null", which the adapter shows as NOT PAID
						String amt = c.getString("amount");
						names.add(c.getString(TAG_NAME));
						amounts.add(amt);
					}
				}
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// Both lists grow in step, because the amount is read before either add. An empty
			// names list therefore means no dialog.
			if (names.size() == 0) {
				Toast.makeText(getApplicationContext(), "No Pending Details Found", Toast.LENGTH_SHORT).show();
				return;
			}
			new AlertDialog.Builder(PendingRepTypeList.this)
					.setTitle(groupName)
					.setAdapter(new PendingByGroupAdapter(PendingRepTypeList.this, names, amounts), null)
					.setPositiveButton(android.R.string.ok, null)
					.show();
		}
	}

}
