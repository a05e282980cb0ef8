/*
 * Shows the groups of the plan stored in the activity's preferences as a list, and lets the user
 * open, edit, archive or delete one. LoadAllGroups fetches names and ids, and on success starts
 * LoadGrpCount, which appends member counts to the names. groupslist and groupsId are parallel
 * lists indexed like the adapter's rows, and every row action looks up the group id by row
 * position. Refresh, a successful delete and a successful archive all rerun LoadAllGroups. The
 * three async tasks share the pDialog, json and groups fields.
 */
package com.ixbeto.usergroup;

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
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.ixbeto.chitappdemo.R;
import com.ixbeto.customers.CustomerListFragment;
import com.ixbeto.global.AppController;
import com.ixbeto.global.CustomJsonObjRequest;
import com.ixbeto.global.JSONParser;
import com.ixbeto.global.MyFunctions;
import com.ixbeto.global.NetworkAvailability;
import com.ixbeto.main.LoginFragment;
import com.ixbeto.plans.UpdatePlan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListUserGroupFragment extends SherlockFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Assigned in onActivityCreated, so every handler and task that reads the plan id depends on
	 * that having run first.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	/**
	 * Shared by all three tasks: each onPreExecute replaces it with a new dialog, and each
	 * onPostExecute dismisses whichever dialog the field holds at that moment.
	 */
	private ProgressDialog pDialog;
	/**
	 * Keys read from each element of the server's parameters array. The count label prints the
	 * value under total_members first and the one under no_of_member second.
	 */
	private static final String TAG_INDIVIDUAL = "name";
	private static final String TAG_TOTAL_MEMBERS = "no_of_member";
	private static final String TAG_ACTUAL_MEMBERS = "total_members";
	private static final String TAG_GROUP_ID = "group_id";
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_PARAMETERS = "parameters";
	/**
	 * json and groups are written by whichever task ran last, including from background threads,
	 * so they hold no lasting state.
	 */
	JSONParser jParser = new JSONParser();
	JSONArray groups = null;
	JSONObject json = null;
	ListView groupsListView;
	/**
	 * Parallel to groupsId: index i in both lists belongs to the same group and to adapter row i.
	 */
	ArrayList<String> groupslist;
	ArrayList<Integer> groupsId;
	UserGroupsListAdapter userGroupsListAdapter;
	View myview;

	ImageButton add, remove, refresh,ibEditPlan;
	TextView planName;
	TextView logout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept so onActivityCreated can look up the child views after the view is created.
		myview = inflater.inflate(R.layout.user_group_list, container, false);
		return myview;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// These activity-scoped preferences supply the plan id and name here
		// and receive the selected group in onItemClick.
		prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
		add = (ImageButton) myview.findViewById(R.id.imbtAdd);
		remove = (ImageButton) myview.findViewById(R.id.imbtRemove);
		refresh = (ImageButton) myview.findViewById(R.id.imbtUpdate);
		ibEditPlan = (ImageButton) myview.findViewById(R.id.ibEditPlan);
		planName = (TextView) myview.findViewById(R.id.tvPlanName);
		// Shows "Plan Name" when no plan name has been stored.
		planName.setText(prefs.getString("selectedPlanName", "Plan Name"));
		logout = (TextView) myview.findViewById(R.id.tvLogout);
		logout.setOnClickListener(this);
		add.setOnClickListener(this);
		remove.setOnClickListener(this);
		refresh.setOnClickListener(this);
		ibEditPlan.setOnClickListener(this);
		groupsListView = (ListView) myview.findViewById(R.id.lvListUserGrps);
		groupsListView.setOnItemClickListener(this);
		// Long-pressing a row opens the menu built in onCreateContextMenu; the chosen item is
		// handled in onContextItemSelected.
		registerForContextMenu(groupsListView);
		groupslist = new ArrayList<String>();
		groupsId = new ArrayList<Integer>();
		// The adapter is given groupslist itself, so the tasks change the list in place and only
		// need notifyDataSetChanged to update the display.
		userGroupsListAdapter = new UserGroupsListAdapter(getActivity(),
				groupslist);
		groupsListView.setAdapter(userGroupsListAdapter);

		new LoadAllGroups().execute();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		getActivity().getMenuInflater().inflate(R.menu.groups_context, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position is the long-pressed row and indexes groupsId directly, which relies on the
		// two lists staying aligned with the adapter.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case R.id.context_deleteGroup:
			// Only the delete action checks connectivity; update and archive proceed without it.
			if (NetworkAvailability.isNetworkAvailable(getActivity())) {
				new AlertDialog.Builder(getActivity())
						.setTitle("Delete Group")
						.setMessage("Are you sure you want to delete this Group?")
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										// The id is sent with a trailing comma, so id 42 becomes
										// "42,".
										new DeleteSelectedGroup()
												.execute(groupsId
														.get(info.position)
														+ ",");

									}
								})
						.setNegativeButton(android.R.string.no,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								})
						.setIcon(android.R.drawable.ic_dialog_alert).show();

			} else {
				Toast.makeText(getActivity(), "No Interner", Toast.LENGTH_SHORT)
						.show();
			}
			break;

		case R.id.context_updateGroup:
			// A missing selectedPlanId falls back to 3, the same fallback used wherever this
			// fragment reads the plan id.
			startActivity(new Intent(getActivity(), UpdateGroup.class).putExtra(
					"groupId", groupsId.get(info.position)).putExtra(
							"planid", prefs.getInt("selectedPlanId", 3)));
			break;
			
		case R.id.context_updateArchive:
			archive(groupsId.get(info.position));
			
			break;

		default:
			break;
		}
		// The superclass result is returned even for handled items.
		return super.onContextItemSelected(item);
	}

	/**
	 * Sends an archiveGroup POST through the app-wide Volley queue, without a progress dialog, and
	 * reloads the list when the server reports success 1.
	 */
	private void archive(Integer groupId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tag", "archiveGroup");
		params.put("groupId", groupId+"");
		
		final CustomJsonObjRequest obj = new CustomJsonObjRequest(Method.POST,getResources().getString(R.string.url), params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				// The reply can arrive after the fragment has been detached, when getActivity()
				// would be null, so it is dropped in that case.
				if (!isAdded())
					return;
				try {
					// The server's message is shown whatever the outcome; a missing message or
					// success key throws JSONException and skips the reload.
					String msg = json.getString("message");
					MyFunctions.toastShort(getActivity(), msg);
					if (json.getInt(TAG_SUCCESS) == 1) {
						new LoadAllGroups().execute();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.d("volley", "Error: " + error.getMessage());
				if (isAdded())
					MyFunctions.toastShort(getActivity(), "Could't Contact the Sever");
			}
		});
		AppController.getInstance().addToRequestQueue(obj);
		
		
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Saves the tapped group's id and name in the same activity preferences that prefs reads,
		// then shows the customer list in its place.
		editor = getActivity().getPreferences(Context.MODE_PRIVATE).edit();
		editor.putInt("selectedGroupId", groupsId.get(position));
		editor.putString("selectedGroupName", groupslist.get(position));
		editor.commit();
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		CustomerListFragment llf = new CustomerListFragment();
		ft.replace(R.id.content_frame, llf);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// Adding this to the back stack lets Back return to the group list.
		ft.addToBackStack("usergrouplist");
		ft.commit();

	}

	/**
	 * Clears both lists, fetches the groups of the selected plan, fills the lists and then starts
	 * LoadGrpCount.
	 */
	class LoadAllGroups extends AsyncTask<String, String, JSONObject> {
		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Clearing before the request means the list shows empty while loading and never mixes
			// old and new rows.
			groupslist.clear();
			groupsId.clear();
			userGroupsListAdapter.notifyDataSetChanged();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Loading Group Names. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting the groups of the selected plan from url
		 * */
		protected JSONObject doInBackground(String... urls) {
			// Building Parameters
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("tag", "getGroupByPlanId"));
			parameters.add(new BasicNameValuePair("planId",prefs.getInt("selectedPlanId", 3)+""));
			// getting JSON string from URL
			json = jParser.makeHttpRequest(getActivity().getResources().getString(R.string.url), "POST",
					parameters);
			return json;
		}

		/**
		 * After completing background task fill the group lists and load
		 * the member counts
		 * **/
		protected void onPostExecute(JSONObject json) {

			try {
				// json is null when the request returned nothing; both that and success other than
				// 1 fall into the empty-list branch.
				if (json != null && json.getInt(TAG_SUCCESS) == 1) {
					groups = json.getJSONArray(TAG_PARAMETERS);

					// looping through all groups
					for (int i = 0; i < groups.length(); i++) {
						JSONObject c = groups.getJSONObject(i);
						// Storing each json item in variable
						String name = c.getString(TAG_INDIVIDUAL);

						groupslist.add(name);
						groupsId.add(c.getInt(TAG_GROUP_ID));
						
					}
					userGroupsListAdapter.notifyDataSetChanged();
					pDialog.dismiss();
					// Started only after the names are in place, because LoadGrpCount copies
					// groupslist in its onPreExecute.
					new LoadGrpCount().execute();
				} else {
					// No groups, or no reply, means the just-cleared lists are shown as empty.
					userGroupsListAdapter.notifyDataSetChanged();
					pDialog.dismiss();
					MyFunctions.toastShort(getActivity(), "No Groups found");
				}
			} catch (JSONException e) {
				// A malformed element ends the loop early, and the rows added before it are still
				// shown.
				e.printStackTrace();
				userGroupsListAdapter.notifyDataSetChanged();
				pDialog.dismiss();
			}
		}

	}

	/**
	 * Background Async Task to append the member counts to the group names
	 * */
	class LoadGrpCount extends AsyncTask<String, String, String> {
		/**
		 * Holds the server's success flag; when json is null the NullPointerException is caught
		 * and the names stay without counts.
		 */
		int success;
		/**
		 * A copy of the group names that gets the counts in the background; onPostExecute shows it.
		 */
		ArrayList<String> labels;

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Copied on the UI thread so the background thread never changes the list the adapter
			// is showing.
			labels = new ArrayList<String>(groupslist);
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Loading Group Count. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting the member counts of the groups from url
		 * */
		protected String doInBackground(String... urls) {
			// Building Parameters
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("tag",
					"getGroupMembersCountByPlanId"));
			parameters.add(new BasicNameValuePair("planId", prefs.getInt("selectedPlanId", 3)+""));

			// getting JSON string from URL
			json = jParser.makeHttpRequest(getActivity().getResources().getString(R.string.url),
					"POST", parameters);
			try {
				success = json.getInt(TAG_SUCCESS);
				
				if (success == 1) {
					groups = json.getJSONArray(TAG_PARAMETERS);
					// looping through all groups
					for (int i = 0; i < groups.length() && i < labels.size(); i++) {
						JSONObject c = groups.getJSONObject(i);
						// Storing each json item in variable
						String actualMem = c.getString(TAG_ACTUAL_MEMBERS);
						String totalMem = c.getString(TAG_TOTAL_MEMBERS);
						// Rows are matched by position, so the count response must list the same
						// groups in the same order; entries beyond the groups are passed over.
						// A group with total_members 3 and no_of_member 10 turns "Alpha" into
						// "Alpha(3/10)".
						labels.set(i, labels.get(i) + "(" + actualMem
								+ "/" + totalMem + ")");
					}
				} else {
					System.out.println("Unable to retrieve total count");
				}
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}
			// The result is unused; the counts reach the UI through labels.
			return null;
		}

		/**
		 * After completing background task refresh the list and dismiss the
		 * progress dialog
		 * **/
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only the names are replaced; groupsId is untouched, so row positions still map to
			// the right ids.
			groupslist.clear();
			groupslist.addAll(labels);
			userGroupsListAdapter.notifyDataSetChanged();
			pDialog.dismiss();

		}

	}

	@Override
	public void onClick(View v) {
		// Refresh reloads in place; add, remove and edit-plan open separate activities and pass on
		// the selected plan id.
		switch (v.getId()) {
		case R.id.imbtUpdate:
				new LoadAllGroups().execute();
			break;

		case R.id.imbtRemove:
			
				startActivity(new Intent(getActivity(), DeleteUserGroup.class).putExtra("planid", prefs.getInt("selectedPlanId", 3)));
			break;

		case R.id.imbtAdd:
			
			startActivity(new Intent(getActivity(), AddUserGroup.class).putExtra("planid", prefs.getInt("selectedPlanId", 3)));
	
			break;

		case R.id.tvLogout:
			new AlertDialog.Builder(getActivity())
					.setTitle("Log Out?")
					.setMessage("Are you sure you want to Log Out?")
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// signInStatus 0 is written before the login screen replaces
									// this fragment.
									MyFunctions.setSharedPrefs(getActivity(), "signInStatus", 0);
									FragmentManager fm = getFragmentManager();
									FragmentTransaction ft = fm
											.beginTransaction();
									LoginFragment llf = new LoginFragment();
									ft.replace(R.id.content_frame, llf);
									ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
									// Unlike opening a group, this replacement is not added to the
									// back stack.
									ft.commit();

								}
							})
					.setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).setIcon(android.R.drawable.ic_dialog_alert)
					.show();

			break;
			
		case R.id.ibEditPlan:
			startActivity(new Intent(getActivity(), UpdatePlan.class).putExtra("planid", prefs.getInt("selectedPlanId", 3)));
			break;

		default:
			break;
		}

	}

	/**
	 * Takes the group id string built in onContextItemSelected, posts a deleteGroup request and
	 * returns the server's success flag.
	 */
	class DeleteSelectedGroup extends AsyncTask<String, String, Integer> {
		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Deleting Plans. Please wait...");
			pDialog.setIndeterminate(false);
			// Unlike the loading dialogs, this one can be cancelled with Back, which hides it
			// without stopping the request.
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/** deleting the group */

		protected Integer doInBackground(String... params) {
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("tag", "deleteGroup"));
			parameters.add(new BasicNameValuePair("groupId", params[0]));
			json = jParser.makeHttpRequest(getResources().getString(R.string.url), "POST",
					parameters);
			System.out.println(parameters);
			try {
				int success = json.getInt(TAG_SUCCESS);

				return success;
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}
			// No response, or one without a readable success value, counts as failure and
			// produces the "Failed" toast.
			return 0;
		}

		/**
		 * showing the result of the deletion
		 * 
		 * */

		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Dismissed before the isAdded check so the dialog closes even if the fragment has
			// been detached.
			pDialog.dismiss();
			if (!isAdded())
				return;

			// Only success 1 reloads the list; any other value, including the 0 returned on
			// errors, shows the failure toast.
			if (result == 1) {

				Toast.makeText(getActivity(), "Groups Deleted Successfully",
						Toast.LENGTH_SHORT).show();
				new LoadAllGroups().execute();

			} else {
				Toast.makeText(getActivity(), "Groups Deleting Failed",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
