/*
 * Robolectric tests of a plan's tab in TabActivity. group() seeds groups on the stub server and
 * returns the new id, and rows() reads the visible list. Changes made through the screens are
 * checked both on screen and with SQL on chit_group, auction and plan. The tests cover adding,
 * editing, deleting one or several, and archiving groups, editing the plan, and the header's Log
 * Out.
 */
package com.ixbeto.usergroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.ListView;

import com.ixbeto.AppTest;
import com.ixbeto.chitappdemo.R;
import com.ixbeto.customers.CustomerListFragment;
import com.ixbeto.main.LoginFragment;
import com.ixbeto.main.MainActivity;
import com.ixbeto.main.TabActivity;
import com.ixbeto.plans.UpdatePlan;

import stubserver.Db;

/** A plan's tab: its groups with member counts, adding, editing, deleting and archiving them, the plan itself, and the header's Log Out. */
public class GroupsTest extends AppTest {

	@Test
	public void planTabListsGroupsWithCountsAndAddsGroup() {
		// Alpha belongs to plan 1 and has one member; Other belongs to plan 2, so each tab should
		// list only its own group.
		long alpha = group("Alpha", 1);
		call("addCustomer", "name", "Anil", "mobile", "1", "email", "a@x", "address", "X");
		call("addCustomerToGroup", "groupId", "" + alpha, "customerId", "1", "modeOfPayment", "0");
		group("Other", 2);
		TabActivity t = admin();
		assertEquals("1 Lakh Plan", text(t, R.id.tvPlanName));
		// Labels read name(members/noOfMembers), so Alpha shows 1 of 10.
		waitFor(() -> rows(t).equals("Alpha(1/10)|"));
		// Selecting the second tab switches both the list and the title to plan 2.
		t.getSupportActionBar().selectTab(t.getSupportActionBar().getTabAt(1));
		waitFor(() -> rows(t).equals("Other(0/10)|"));
		assertEquals("2 Lakh Plan", text(t, R.id.tvPlanName));

		click(t, R.id.imbtAdd);
		AddUserGroup add = next(t, AddUserGroup.class);
		// Submitting the empty form sets an error on the name field instead of saving.
		click(add, R.id.btSubmitPlan);
		assertEquals("Group Name Cannot be empty", error(add, R.id.etGrpName));
		type(add, R.id.etGrpName, "Beta");
		type(add, R.id.etNoOfMembers, "20");
		type(add, R.id.etDuration, "3");
		type(add, R.id.etCommission, "5");
		type(add, R.id.etDailyCollection, "100");
		click(add, R.id.btSubmitPlan);
		waitToast("New Group Added Successfully!!");
		// Beta, with duration 3, is expected to have exactly three auction rows, and it is saved
		// under plan 2, the tab in view.
		assertEquals(3, Db.query("SELECT a.* FROM auction a JOIN chit_group g ON g.group_id = a.group_id"
				+ " WHERE g.name = 'Beta' AND g.plan_id = 2 AND g.no_of_member = 20").length());
		click(t, R.id.imbtUpdate);
		// After the refresh, Beta follows Other in the list.
		waitFor(() -> rows(t).equals("Other(0/10)|Beta(0/20)|"));
	}

	@Test
	public void editGroupKeepsItsDate() {
		group("Alpha", 1);
		TabActivity t = admin();
		waitFor(() -> rows(t).equals("Alpha(0/10)|"));
		// The context menu is driven directly; position 0 is Alpha, the only row.
		shown(t, ListUserGroupFragment.class).onContextItemSelected(item(R.id.context_updateGroup, 0));
		UpdateGroup u = next(t, UpdateGroup.class);
		waitFor(() -> text(u, R.id.etGrpName).equals("Alpha"));
		// The date was sent as d-M-yyyy and comes back zero-padded as dd-MM-yyyy.
		assertEquals("05-01-2026", text(u, R.id.etDateofStart));
		click(u, R.id.imbtDatePicker);
		DatePicker p = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
		// DatePicker months count from 0, so the picker opens on the group's own date with January
		// read as 0.
		assertEquals("2026-0-5", p.getYear() + "-" + p.getMonth() + "-" + p.getDayOfMonth());
		type(u, R.id.etGrpName, "Alpha One");
		type(u, R.id.etNoOfMembers, "12");
		click(u, R.id.btSubmitPlan);
		waitToast("Updated Successfully!!");
		// Only the name and member count change; the stored date and plan_id stay as they were.
		assertEquals("{\"name\":\"Alpha One\",\"no_of_member\":12,\"date_of_creation\":\"2026-01-05\",\"plan_id\":1}",
				Db.one("SELECT name, no_of_member, date_of_creation, plan_id FROM chit_group").toString());
	}

	@Test
	public void deleteOneGroupThenSeveral() {
		group("Alpha", 1);
		group("Beta", 1);
		group("Gamma", 1);
		TabActivity t = admin();
		waitFor(() -> rows(t).equals("Alpha(0/10)|Beta(0/10)|Gamma(0/10)|"));
		// Position 1 is Beta, the middle row.
		shown(t, ListUserGroupFragment.class).onContextItemSelected(item(R.id.context_deleteGroup, 1));
		yes();
		waitToast("Groups Deleted Successfully");
		assertEquals(0, Db.query("SELECT * FROM chit_group WHERE name = 'Beta'").length());

		click(t, R.id.imbtRemove);
		DeleteUserGroup d = next(t, DeleteUserGroup.class);
		ListView lv = (ListView) d.findViewById(R.id.lvListDeleteGroups);
		waitRows(lv, 2);
		// With no row checked, the delete reports the same failure toast as a server error.
		click(d, R.id.btDeleteGroups);
		yes();
		waitToast("Groups Deleting Failed");
		// Both remaining rows, Alpha and Gamma, are checked.
		lv.setItemChecked(0, true);
		lv.setItemChecked(1, true);
		click(d, R.id.btDeleteGroups);
		yes();
		waitToast("Groups Deleted Successfully");
		assertEquals(0, Db.query("SELECT * FROM chit_group").length());
		click(t, R.id.imbtUpdate);
		waitToast("No Groups found");
		// rows() gives "" for an empty list, and also when the list view is absent.
		assertEquals("", rows(t));
	}

	@Test
	public void withoutServerDeleteFailsAndRefreshFindsNoGroups() {
		group("Alpha", 1);
		TabActivity t = admin();
		click(t, R.id.imbtRemove);
		DeleteUserGroup d = next(t, DeleteUserGroup.class);
		ListView lv = (ListView) d.findViewById(R.id.lvListDeleteGroups);
		waitRows(lv, 1);
		lv.setItemChecked(0, true);
		// The server goes down after the delete list has loaded, so only the delete and the later
		// refresh meet it.
		serverDown();
		click(d, R.id.btDeleteGroups);
		yes();
		waitToast("Groups Deleting Failed");
		d.finish();
		click(t, R.id.imbtUpdate);
		// A refresh that cannot reach the server is reported like a plan with no groups.
		waitToast("No Groups found");
		assertEquals("", rows(t));
	}

	@Test
	public void archiveTakesGroupOffThePlan() {
		group("Alpha", 1);
		group("Beta", 1);
		TabActivity t = admin();
		waitFor(() -> rows(t).equals("Alpha(0/10)|Beta(0/10)|"));
		// Archiving row 0 drops Alpha from the list while its record stays in chit_group with
		// archived = 1.
		shown(t, ListUserGroupFragment.class).onContextItemSelected(item(R.id.context_updateArchive, 0));
		waitToast("Group Archived");
		waitFor(() -> rows(t).equals("Beta(0/10)|"));
		assertEquals(1, Db.query("SELECT * FROM chit_group WHERE name = 'Alpha' AND archived = 1").length());
	}

	@Test
	public void editPlanSavesNameAndAmount() {
		TabActivity t = admin();
		shown(t, ListUserGroupFragment.class);
		click(t, R.id.ibEditPlan);
		UpdatePlan u = next(t, UpdatePlan.class);
		// The fields fill asynchronously, so the test waits for the name before reading the
		// amount.
		waitFor(() -> text(u, R.id.etPlanName).equals("1 Lakh Plan"));
		assertEquals("100000", text(u, R.id.etPlanAmount));
		type(u, R.id.etPlanName, "1.5 Lakh Plan");
		type(u, R.id.etPlanAmount, "150000");
		click(u, R.id.btUpdatePlan);
		waitToast("Plan Updated Successfully!!");
		// The typed amount is stored as the number 150000.
		assertEquals("{\"name\":\"1.5 Lakh Plan\",\"amount\":150000}",
				Db.one("SELECT name, amount FROM plan WHERE plan_id = 1").toString());
	}

	@Test
	public void headerLogOutSignsOutForGood() {
		group("Alpha", 1);
		TabActivity t = admin();
		waitFor(() -> rows(t).equals("Alpha(0/10)|"));
		// Opening Alpha's customers means Log Out is tried away from the group list.
		tapRow((ListView) t.findViewById(R.id.lvListUserGrps), "Alpha(0/10)");
		shown(t, CustomerListFragment.class);
		click(t, R.id.tvLogout);
		yes();
		shown(t, LoginFragment.class);
		// TabActivity stays open and shows the login form itself instead of finishing.
		assertFalse(t.isFinishing());
		type(t, R.id.etUname, "admin");
		type(t, R.id.etPass, "admin");
		click(t, R.id.btSubmit);
		// Signing in from that form starts a new TabActivity showing the same groups.
		TabActivity t2 = next(t, TabActivity.class);
		shown(t2, ListUserGroupFragment.class);
		waitFor(() -> rows(t2).equals("Alpha(0/10)|"));
		click(t2, R.id.tvLogout);
		yes();
		shown(t2, LoginFragment.class);

		// A fresh launch stays on the login form and starts nothing, so no sign-in remains after
		// Log Out.
		MainActivity m = launch();
		shown(m, LoginFragment.class);
		assertFalse(m.isFinishing());
		assertTrue(shadowOf(m).peekNextStartedActivity() == null);
	}

	/**
	 * Adds a group to the given plan with 10 members and duration 2, and returns the largest
	 * group_id, which is the new group's as long as ids only grow.
	 */
	static long group(String name, int plan) {
		call("addGroup", "name", name, "date", "5-1-2026", "noOfMembers", "10", "commission", "5",
				"per_day_collection", "100", "duration", "2", "planId", "" + plan);
		// optLong gives 0 when no id comes back.
		return Db.one("SELECT MAX(group_id) AS id FROM chit_group").optLong("id");
	}

	/** The group list's labels, each followed by "|". */
	static String rows(TabActivity t) {
		ListView lv = (ListView) t.findViewById(R.id.lvListUserGrps);
		StringBuilder sb = new StringBuilder();
		// The null check makes a missing list read as ""; when the list exists, its adapter is
		// assumed to be set.
		for (int i = 0; lv != null && i < lv.getAdapter().getCount(); i++)
			sb.append(lv.getAdapter().getItem(i)).append('|');
		return sb.toString();
	}
}
