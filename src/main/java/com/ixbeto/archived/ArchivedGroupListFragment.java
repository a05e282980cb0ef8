/*
 * Lists archived groups fetched from the server and lets the user open or unarchive one. Three
 * parallel lists hold each group's id, name and plan name. The adapter shares the two name lists,
 * while the id list serves taps and the context menu by row position. loadFromServer refills all
 * three and refreshes the adapter, and a successful unarchive request calls it again to reload the
 * list.
 */
package com.ixbeto.archived;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.ixbeto.chitappdemo.R;
import com.ixbeto.global.AppController;
import com.ixbeto.global.CustomJsonObjRequest;
import com.ixbeto.global.MyFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArchivedGroupListFragment extends SherlockListFragment {
	ArchivedGroupListAdapter adapter;
	List<String> groupId, groupNames, planNames;
	ProgressDialog progress;
	@SuppressLint("NewApi") @Override 
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getListView().setBackground(getActivity().getResources().getDrawable(R.drawable.texture));

		// The lists are created before the adapter so it binds to these same objects, which
		// loadFromServer later clears and refills in place.
		groupId = new ArrayList<String>();
		groupNames = new ArrayList<String>();
		planNames = new ArrayList<String>();

		adapter = new ArchivedGroupListAdapter(getActivity(), groupNames , planNames);
		setListAdapter(adapter);
		registerForContextMenu(getListView());
		// Without a network the list stays empty and no request is sent.
		if (MyFunctions.isNetworkAvailable(getActivity())) {
			loadFromServer();
		}
	}

	private void loadFromServer() {
		// The dialog opened here is dismissed by the response or error listener.
		progress = ProgressDialog.show(getActivity(), "", "Loading...");
		Map<String, String> params = new HashMap<String, String>();
		params.put("tag", "getArchiveGroups");
		CustomJsonObjRequest obj = new CustomJsonObjRequest(Request.Method.POST,
				getResources().getString(R.string.url), params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (response != null) {
							try {
								int success = response.getInt("success");
								String msg = response.getString("message");
								// The lists are cleared before success is checked, so a reply with
								// any other success value leaves the list empty and only the
								// server's message is shown.
								groupId.clear();
								groupNames.clear();
								planNames.clear();
								if (success == 1) {
									JSONArray feedArray = response.getJSONArray("parameters");
									// Each entry adds one item to each list at the same index,
									// keeping the three aligned; for example, the third entry's
									// id, name and plan all land at index 2.
									for (int i = 0; i < feedArray.length(); i++) {
										JSONObject feedObj = (JSONObject) feedArray.get(i);
										groupId.add(feedObj.getString("group_id"));
										groupNames.add(feedObj.getString("group_name"));
										planNames.add(feedObj.getString("plan_name"));
									}
								}else if (isAdded()){
									MyFunctions.toastShort(getActivity(), msg);
								}
								adapter.notifyDataSetChanged();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							progress.dismiss();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progress.dismiss();
						VolleyLog.d("volley",
								"Error: " + error.getMessage());
						if (isAdded())
							MyFunctions.toastShort(getActivity(), "Could't Contact the Sever");
					}
				});
		AppController.getInstance().addToRequestQueue(obj);
	}
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(getActivity(), ArchivedGroupTabActivity.class);
		// position indexes groupId, which lines up with the names the adapter shows; the id is
		// sent as a string extra.
		intent.putExtra("groupId", groupId.get(position));
		startActivity(intent);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Only this one item is added, so onContextItemSelected treats any selection as unarchive.
		menu.add("unarchive");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The cast holds because the menu was registered on the list view, whose menu info carries
		// the long-pressed row position. Returning true marks the selection as handled.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		unArchive(groupId.get(info.position));
		return true;
	}

	/**
	 * Posts an unarchive request for one group id; the parameter shadows the id list field.
	 */
	private void unArchive(String groupId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tag", "unArchiveGroup");
		params.put("groupId", groupId);
		CustomJsonObjRequest obj = new CustomJsonObjRequest(Request.Method.POST,
				getResources().getString(R.string.url), params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {
						// The early return keeps the reload and the toast from running after the
						// fragment is detached, since both need the activity.
						if (!isAdded())
							return;
						try {
							int success = json.getInt("success");
							String msg = json.getString("message");
							if (success == 1) {
								// Reloading fetches the archived list again and shows a fresh
								// progress dialog.
								loadFromServer();
							}else{
								MyFunctions.toastShort(getActivity(), msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d("volley",
								"Error: " + error.getMessage());
						if (isAdded())
							MyFunctions.toastShort(getActivity(), "Could't Contact the Sever");
					}
				});
		AppController.getInstance().addToRequestQueue(obj);
	}
}
