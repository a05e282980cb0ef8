/*
 * Shows the auction groups fetched from the server. When a group is tapped, it stores that group's
 * id in the activity's private preferences and swaps in AuctionHistoryListFragment, which reads
 * the id back under "selectedgroupId". onActivityCreated starts a Volley POST with tag
 * getScheduledAuctions, sent to the app's URL string resource. Its response callback fills two
 * parallel lists: names for display and ids for clicks, which must stay index-aligned with the
 * list rows. Both callbacks return early once the fragment has lost its activity.
 */
package com.ixbeto.auction;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockListFragment;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.ixbeto.chitappdemo.R;
import com.ixbeto.global.AppController;
import com.ixbeto.global.CustomJsonObjRequest;
import com.ixbeto.global.JSONParser;
import com.ixbeto.global.MyFunctions;
import com.ixbeto.plans.PlansListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuctionHistoryGroups extends SherlockListFragment implements
		AdapterView.OnItemClickListener {

	ListView auctionlist;
	private static final String TAG_INDIVIDUAL = "name";
	private static final String TAG_GROUP_ID = "group_id";
	/**
	 * Group names in server order, one per row, at the same index as groupsId.
	 */
	ArrayList<String> groupslist;
	/**
	 * Group ids parallel to groupslist; onItemClick turns a tapped row position straight into an
	 * index here.
	 */
	ArrayList<Integer> groupsId;
	SharedPreferences.Editor editor;
	ProgressBar loading;
	ProgressDialog pDialog;
	JSONArray auctions;
	JSONParser jParser = new JSONParser();
	JSONArray plans = null;
	JSONObject json = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.auction_hst_groups, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Keeps this fragment object and its fields across activity re-creation such as rotation;
		// onActivityCreated still runs again on the new activity and reloads the list.
		setRetainInstance(true);

		auctionlist = getListView();
		// Looked up before the request starts, because LoadAllAuctionGroups makes this bar visible
		// straight away.
		loading = (ProgressBar) getView().findViewById(R.id.loading);
		auctionlist.setOnItemClickListener(this);

		LoadAllAuctionGroups();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putIntegerArrayList("groupsId", groupsId);
		outState.putStringArrayList("groupslist", groupslist);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The id is taken by row position, which matches because the adapter was built from
		// groupslist in the same order as groupsId.
		editor = getActivity().getPreferences(Context.MODE_PRIVATE).edit();
		editor.putInt("selectedgroupId", groupsId.get(position));
		// commit() returns only after the value is stored, so the next fragment reads the newly
		// chosen id from the same activity preferences.
		editor.commit();

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		Fragment auctionListFragment = new AuctionHistoryListFragment();
		fragmentTransaction.replace(R.id.content_frame, auctionListFragment);
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// Back-stack entry so pressing back returns from the auction list to this group list.
		fragmentTransaction.addToBackStack("auctionDetails");
		fragmentTransaction.commit();
	}

	private void LoadAllAuctionGroups() {

		// New lists on every load, so a reload cannot append duplicates after earlier rows.
		groupslist = new ArrayList<String>();
		groupsId = new ArrayList<Integer>();

		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage("Loading Group Names. Please wait...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(false);
		loading.setVisibility(View.VISIBLE);

		Map<String, String> params = new HashMap<String, String>();
		// The tag picks the server action; the response carries success, message and, on success,
		// a parameters array.
		params.put("tag", "getScheduledAuctions");

		CustomJsonObjRequest jsonObjReq = new CustomJsonObjRequest(Request.Method.POST,
				getResources().getString(R.string.url), params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// The screen was left while loading.
						if (getActivity() == null)
							return;

						if (response != null) {
							try {
								int success = response.getInt("success");
								String msg = response.getString("message");
								// Any success value other than 1 shows the server's message as a
								// toast and builds no adapter.
								if (success == 1) {
									JSONArray feedArray = response
											.getJSONArray("parameters");

									// Each entry needs both name and group_id. A JSONException on
									// entry 3 keeps entries 0 to 2 in the lists but jumps past
									// setAdapter, so no rows appear.
									for (int i = 0; i < feedArray.length(); i++) {
										JSONObject feedObj = (JSONObject) feedArray
												.get(i);
										String name = feedObj
												.getString(TAG_INDIVIDUAL);
										groupslist.add(name);
										groupsId.add(feedObj
												.getInt(TAG_GROUP_ID));
									}

									// The adapter receives only the names; ids are resolved later
									// by position.
									auctionlist.setAdapter(new PlansListAdapter(
											getActivity(), groupslist));

								} else {
									MyFunctions.toastShort(getActivity(), msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Reached after the success, failure-message and parse-error paths
							// alike.
							loading.setVisibility(View.GONE);
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (getActivity() == null)
							return;
						// A network or server error hides the spinner and shows a fixed toast
						// instead of the server's message.
						loading.setVisibility(View.GONE);
						VolleyLog.d("volley", "Error: " + error.getMessage());
						MyFunctions.toastShort(getActivity(),
								"Could't Contact the Sever");
					}
				});

		// Queued on the app-wide Volley queue, which delivers both callbacks on the main thread.
		AppController.getInstance().addToRequestQueue(jsonObjReq);
	}

}
