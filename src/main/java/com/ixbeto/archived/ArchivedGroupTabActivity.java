/*
 * Shows two action-bar tabs over one content frame. Before any tab fragment is created, it saves
 * the group id from the launching intent in the activity's own private preferences. Choosing a tab
 * swaps a new fragment into R.id.content_frame: position 0 gets collections and any other position
 * gets auction history.
 */
package com.ixbeto.archived;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.ixbeto.auction.AuctionHistoryListFragment;
import com.ixbeto.chitappdemo.R;

/**
 * An archived group's collections and auctions, as two action-bar tabs. The group id is stored as
 * "selectedgroupId" in this activity's preferences, where both tab fragments read it.
 */
public class ArchivedGroupTabActivity extends SherlockFragmentActivity implements ActionBar.TabListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.archived_group_tab_activity);

		// Written before the tabs are added, because adding the first tab selects it and creates a
		// fragment that reads this key. parseInt throws if the groupId extra is missing or not a
		// number.
		getPreferences(MODE_PRIVATE).edit()
				.putInt("selectedgroupId", Integer.parseInt(getIntent().getStringExtra("groupId")))
				.commit();

		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.addTab(actionBar.newTab().setText("Collections").setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText("Auctions").setTabListener(this));
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Each selection builds a new fragment, so going back to a tab reloads its data; unselect
		// and reselect do nothing.
		if (tab.getPosition() == 0) {
			ft.replace(R.id.content_frame, new CollectionFragment());
		} else {
			ft.replace(R.id.content_frame, new AuctionHistoryListFragment());
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

}
