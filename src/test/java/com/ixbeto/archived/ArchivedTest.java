/*
 * Tests the admin's archived-groups screen against seeded data: two groups, Alpha on plan 1 and
 * Beta on plan 2, each with one customer and both archived before the app starts. data seeds the
 * server through call, signs the admin in, opens the drawer entry and waits until both rows show,
 * so every test starts from that list. The tests then open Beta on its collection and auction
 * tabs, type a search while Beta's load is held back, and unarchive Alpha from the context menu.
 * Rows are compared as strings joined by rows, which reads two TextViews from each row view.
 */
package com.ixbeto.archived;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbeto.AppTest;
import com.ixbeto.auction.AuctionHistoryListFragment;
import com.ixbeto.chitappdemo.R;
import com.ixbeto.main.TabActivity;

import stubserver.Db;

/** Archived groups: the list, unarchiving one, and opening one on its collections and auctions. */
public class ArchivedTest extends AppTest {
	TabActivity t;
	ListView list;

	@Before
	public void data() {
		// Each entry holds the group name, planId, duration and customer name.
		String[][] groups = { { "Alpha", "1", "2", "Anil" }, { "Beta", "2", "3", "Bala" } };
		for (int i = 0; i < groups.length; i++) {
			call("addGroup", "name", groups[i][0], "date", "5-1-2026", "noOfMembers", "10", "commission", "5",
					"per_day_collection", "100", "duration", groups[i][2], "planId", groups[i][1]);
			call("addCustomer", "name", groups[i][3], "mobile", "1", "email", "e", "address", "a");
			// Group and customer ids 1 and 2 follow creation order, since startServer resets the
			// database before each test.
			call("addCustomerToGroup", "groupId", "" + (i + 1), "customerId", "" + (i + 1), "modeOfPayment", "0");
			call("archiveGroup", "groupId", "" + (i + 1));
		}
		// Auction id 3 is Beta's first: Alpha's two auctions get ids 1 and 2 and Beta's three get
		// 3 to 5. The auctions tab later shows Bala winning chit 1 and chits 2 and 3 without a
		// winner.
		call("auctionResultEntry", "withdrawnAmount", "180000", "auctionId", "3", "customerId", "2");
		t = admin();
		drawer(t, "Archived groups");
		list = shown(t, ArchivedGroupListFragment.class).getListView();
		// The plan names shown come from planId 1 and 2 on the server side.
		waitFor(() -> rows(list, R.id.tvgroupName, R.id.tvplanName).equals("Alpha 1 Lakh Plan|Beta 2 Lakh Plan|"));
	}

	@Test
	public void openedGroupShowsItsOwnCollectionsAndAuctions() {
		tapRow(list, "Beta");
		ArchivedGroupTabActivity g = next(t, ArchivedGroupTabActivity.class);
		shown(g, CollectionFragment.class);
		ListView people = (ListView) g.findViewById(R.id.lvPersons);
		waitFor(() -> rows(people, R.id.tvPersonName, R.id.tvPersonGroup).equals("Bala Group: Beta|"));
		// Tab 1 of the opened group holds its auction history.
		g.getSupportActionBar().selectTab(g.getSupportActionBar().getTabAt(1));
		ListView auctions = shown(g, AuctionHistoryListFragment.class).getListView();
		waitFor(() -> rows(auctions, R.id.tvChitNo, R.id.tvWinner)
				.equals("Chit No: 1 Winner :Bala|Chit No: 2 Winner :NA|Chit No: 3 Winner :NA|"));
	}

	@Test
	public void searchTypedWhileTheGroupLoadsLeavesTapsRight() {
		tapRow(list, "Beta");
		ArchivedGroupTabActivity g;
		// the stand-in answers nothing while its database is held, so the load keeps running
		synchronized (Db.class) {
			g = next(t, ArchivedGroupTabActivity.class);
			shown(g, CollectionFragment.class);
			// The search is typed while the list is still empty. After the lock is released, the
			// filtered list must still map the tapped row to Bala.
			type(g, R.id.etSearch, "bal");
		}
		ListView people = (ListView) g.findViewById(R.id.lvPersons);
		waitFor(() -> rows(people, R.id.tvPersonName, R.id.tvPersonGroup).equals("Bala Group: Beta|"));
		tapRow(people, "Bala");
		// The customer screen opened by the tap is identified by the CustomerName extra of the
		// started intent.
		assertEquals("Bala", shadowOf(g).getNextStartedActivity().getStringExtra("CustomerName"));
	}

	@Test
	public void unarchiveReturnsGroupToItsPlan() {
		// item(0, 0) is menu id 0 on row 0, which is Alpha.
		shown(t, ArchivedGroupListFragment.class).onContextItemSelected(item(0, 0));
		waitFor(() -> rows(list, R.id.tvgroupName, R.id.tvplanName).equals("Beta 2 Lakh Plan|"));
		// Only Alpha is back to archived = 0; Beta stays archived.
		assertEquals("[{\"name\":\"Alpha\"}]", Db.query("SELECT name FROM chit_group WHERE archived = 0").toString());
	}

	/** The two given texts of each row, joined by a space, each row followed by "|". */
	static String rows(ListView lv, int first, int second) {
		StringBuilder sb = new StringBuilder();
		// A null adapter yields an empty string, so waiting on an expected value keeps polling.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			sb.append(((TextView) v.findViewById(first)).getText()).append(' ')
					.append(((TextView) v.findViewById(second)).getText()).append('|');
		}
		return sb.toString();
	}
}
