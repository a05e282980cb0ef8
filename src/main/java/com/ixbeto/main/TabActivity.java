/*
 * Loads all plans from the server, then builds the action bar tabs: one per plan, followed by the
 * two fixed auction tabs. Each plan tab carries its list index as an Integer tag, while each fixed
 * tab carries its own label as its tag. onTabSelected uses the tag type to choose the screen.
 * Choosing a plan tab stores that plan's id and name in this activity's preferences before the
 * group list is shown.
 */
package com.ixbeto.main;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.ixbeto.auction.AuctionHistoryGroups;
import com.ixbeto.auction.ExpAuctionHistoryList;
import com.ixbeto.chitappdemo.R;
import com.ixbeto.global.JSONParser;
import com.ixbeto.usergroup.ListUserGroupFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The admin's home: the drawer with every job, and action bar tabs, one per plan (its groups),
 * then "Auctions" and "Auction History". Every tab shows its screen in content_frame.
 */
public class TabActivity extends SherlockFragmentActivity implements ActionBar.TabListener {

	private ProgressDialog pDialog;

	/** Parallel lists: tab i (of the plan tabs) stands for plan planId[i] named planslist[i]. */
	ArrayList<String> planslist;
	ArrayList<Integer> planId;

	JSONParser jParser = new JSONParser();

	private static final String TAG_PARAMETERS = "parameters";
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_INDIVIDUAL = "name";
	private static final String TAG_PLAN_ID = "plan_id";
	private static final String TAB_AUCTIONS = "Auctions";
	private static final String TAB_AUCTION_HISTORY = "Auction History";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainActivity.setUpDrawer(this, R.array.adminDrawerItems);
		// Tab mode is set before the plans arrive. The tabs themselves are added only in
		// onPostExecute.
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		new LoadAllPlans().execute();
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		Fragment screen;
		// The string tags are tested first. An Integer tag never equals them, so only plan tabs
		// reach the cast below.
		if (TAB_AUCTIONS.equals(tab.getTag()))
			screen = new AuctionHistoryGroups();
		else if (TAB_AUCTION_HISTORY.equals(tab.getTag()))
			screen = new ExpAuctionHistoryList();
		else {
			// ListUserGroupFragment reads the plan from this activity's preferences
			int i = (Integer) tab.getTag();
			// Index i picks the matching entry of both parallel lists. For example, the third plan
			// tab has tag 2 and stores planId.get(2) and planslist.get(2). commit() writes before
			// the fragment is created.
			getPreferences(MODE_PRIVATE).edit().putInt("selectedPlanId", planId.get(i))
					.putString("selectedPlanName", planslist.get(i)).commit();
			screen = new ListUserGroupFragment();
		}
		// The action bar supplies and commits this transaction. Because the old screen is replaced
		// here, nothing needs removing on unselect.
		ft.replace(R.id.content_frame, screen);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	class LoadAllPlans extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// New lists on each run. The tabs' index tags refer into these lists.
			planslist = new ArrayList<String>();
			planId = new ArrayList<Integer>();
			pDialog = new ProgressDialog(TabActivity.this);
			pDialog.setMessage("Loading Plans. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tag", "listAllPlans"));
			JSONObject json = jParser.makeHttpRequest(getResources().getString(R.string.url), "POST", params);
			Log.d("All Plans: ", "" + json);
			try {
				// A null reply, or a success value other than 1, leaves no plans, so only the two
				// auction tabs appear.
				if (json != null && json.getInt(TAG_SUCCESS) == 1) {
					JSONArray plans = json.getJSONArray(TAG_PARAMETERS);
					for (int i = 0; i < plans.length(); i++) {
						JSONObject c = plans.getJSONObject(i);
						planslist.add(c.getString(TAG_INDIVIDUAL));
						planId.add(c.getInt(TAG_PLAN_ID));
					}
				} else {
					System.out.println("No Plans found");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String result) {
			pDialog.dismiss();
			// the first tab added is selected and shown
			ActionBar bar = getSupportActionBar();
			// Plan tabs come first, so when plans exist the first plan is shown on load. With no
			// plans, Auctions is the first tab and is the one shown.
			for (int i = 0; i < planslist.size(); i++)
				bar.addTab(bar.newTab().setText(planslist.get(i)).setTag(i).setTabListener(TabActivity.this));
			bar.addTab(bar.newTab().setText(TAB_AUCTIONS).setTag(TAB_AUCTIONS).setTabListener(TabActivity.this));
			bar.addTab(bar.newTab().setText(TAB_AUCTION_HISTORY).setTag(TAB_AUCTION_HISTORY).setTabListener(TabActivity.this));
		}
	}
}
