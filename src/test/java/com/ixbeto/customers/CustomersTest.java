/*
 * Drives the admin screens for customers through a TabActivity that is opened fresh before every
 * test. data() runs first each time and builds one group with three members, one of whom has won
 * the group's auction, plus a fourth customer in no group; ids follow creation order, 1 to 4.
 * Helpers reach each screen the way a user would: the plan tab leads to group members, the drawer
 * to Manage Customers, and a context menu to the plan list and then Add to Group. They wait for
 * list rows because lists fill from the server asynchronously, and rows() turns a list into one
 * string that can be compared.
 */
package com.ixbeto.customers;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixbeto.AppTest;
import com.ixbeto.chitappdemo.R;
import com.ixbeto.customerManagement.AddCustomerToGroup;
import com.ixbeto.customerManagement.ListPlansForSelection;
import com.ixbeto.customerManagement.ManageCustomers;
import com.ixbeto.customerManagement.UpdateCustomerDetails;
import com.ixbeto.main.TabActivity;

import stubserver.Db;

/** A group's members, Add Customer, and Manage Customers: search, details, update, delete, join a group. */
public class CustomersTest extends AppTest {
	/**
	 * The admin screen opened by data(), which every test works from.
	 */
	TabActivity t;

	@Before
	public void data() {
		// Group Alpha has room for 10 members and becomes group 1.
		call("addGroup", "name", "Alpha", "date", "5-1-2026", "noOfMembers", "10", "commission", "5",
				"per_day_collection", "100", "duration", "2", "planId", "1");
		// Each pair is a name and a mode code, and null leaves that customer out of every group.
		String[][] people = { { "Anil Raj", "0" }, { "Bala", "0" }, { "Ravi Kumar", "1" }, { "Kiran", null } };
		for (int i = 0; i < people.length; i++) {
			// Contact details are built from the loop index i, so the mobile ends in 1 followed by
			// i, and the email starts with c followed by i.
			call("addCustomer", "name", people[i][0], "mobile", "900000001" + i, "email", "c" + i + "@x",
					"address", "Street " + i);
			if (people[i][1] != null)
				call("addCustomerToGroup", "groupId", "1", "customerId", "" + (i + 1), "modeOfPayment", people[i][1]);
		}
		// Customer 2 wins auction 1, which gives that member the winner mark.
		call("auctionResultEntry", "withdrawnAmount", "90000", "auctionId", "1", "customerId", "2");
		t = admin();
	}

	@Test
	public void groupMembersShowWinnerAndOneIsRemoved() {
		ListView lv = members();
		// The header shows members over capacity: three of ten.
		assertEquals("Alpha(3/10)", text(t, R.id.tvUserGroup));
		// Member rows are in name order, with '*' marking the auction winner.
		waitFor(() -> rows(lv).equals("Anil Raj|Bala*|Ravi Kumar|"));
		// Position 0 is customer 1.
		shown(t, CustomerListFragment.class).onContextItemSelected(item(R.id.context_deleteCustomer, 0));
		yes();
		waitToast("Customers Deleted from Group Successfully");
		assertEquals("[{\"customer_id\":2},{\"customer_id\":3}]",
				Db.query("SELECT customer_id FROM member ORDER BY customer_id").toString());
		// Removing a member deletes only the membership, and all four customers remain.
		assertEquals(4, Db.query("SELECT * FROM customer").length());
		// The update button reloads the member list from the server.
		click(t, R.id.imbtUpdate);
		ListView fresh = (ListView) t.findViewById(R.id.lvListUser);
		waitFor(() -> rows(fresh).equals("Bala*|Ravi Kumar|"));
	}

	/** Opens Remove on group Alpha's member list, once its three members are listed. */
	DeleteCustomerFromGroup remover() {
		members();
		click(t, R.id.imbtRemove);
		DeleteCustomerFromGroup d = next(t, DeleteCustomerFromGroup.class);
		// All three members must be listed before rows are checked by position.
		waitRows((ListView) d.findViewById(R.id.lvListDeleteMember), 3);
		return d;
	}

	@Test
	public void severalMembersAreRemovedTogether() {
		DeleteCustomerFromGroup d = remover();
		ListView lv = (ListView) d.findViewById(R.id.lvListDeleteMember);
		click(d, R.id.btDeleteUser);
		yes();
		// Submitting with nothing checked is refused after the confirmation.
		waitToast("No Customers selected");
		lv.setItemChecked(0, true);
		// Positions 0 and 2 are customers 1 and 3, which leaves only the winner.
		lv.setItemChecked(2, true);
		click(d, R.id.btDeleteUser);
		yes();
		waitToast("Customers Deleted from Group Successfully");
		assertEquals("[{\"customer_id\":2}]", Db.query("SELECT customer_id FROM member").toString());
	}

	@Test
	public void removingOrAddingWithNoServerSaysSo() {
		DeleteCustomerFromGroup d = remover();
		((ListView) d.findViewById(R.id.lvListDeleteMember)).setItemChecked(0, true);
		AddCustomerToGroup add = addToGroup();
		ListView groups = (ListView) add.findViewById(R.id.lvListDeleteGroups);
		waitRows(groups, 1);
		groups.setItemChecked(0, true);
		// Both screens are opened and their choices made while the server still answers; from here
		// every request fails, and each screen reports the failure with its own text.
		serverDown();
		click(d, R.id.btDeleteUser);
		yes();
		waitToast("No Response from the Server");
		click(add, R.id.btAddCustomerToGrp);
		yes();
		waitToast("Failed! No Response from the Server");
	}

	@Test
	public void addCustomerRefusesEmptyNameAndSaves() {
		drawer(t, "Add Customer");
		AddNewCustomer add = next(t, AddNewCustomer.class);
		click(add, R.id.btAddCustomer);
		// The name is checked first, on its own field.
		assertEquals("Name Cannot be empty", error(add, R.id.etCustomerName));
		type(add, R.id.etCustomerName, "Devi");
		type(add, R.id.etCustomerMobile, "9123456789");
		type(add, R.id.etCustomerEmail, "devi@x");
		type(add, R.id.etCustomerAddress, "Main Road");
		click(add, R.id.btAddCustomer);
		waitToast("New Customer Added Successfully!!");
		// Contact values are stored exactly as typed.
		assertEquals("{\"mobile\":\"9123456789\",\"email_id\":\"devi@x\",\"address\":\"Main Road\"}",
				Db.one("SELECT mobile, email_id, address FROM customer WHERE name = 'Devi'").toString());
		// The form clears after a successful save.
		assertEquals("", text(add, R.id.etCustomerName));
	}

	@Test
	public void searchThenDetailsShowTheChosenCustomer() {
		ListView lv = manage();
		// The search hint carries the customer count.
		assertEquals("Search Person/Group(4 People)", ((EditText) t.findViewById(R.id.etCustomerSearch)).getHint().toString());
		type(t, R.id.etCustomerSearch, "ra");
		// Matching is on the start of a word, so the two names with no word starting with those
		// letters are dropped.
		assertEquals("Anil Raj|Ravi Kumar|", rows(lv));
		tapRow(lv, "Ravi Kumar");
		shown(t, CustomerDetailsFragment.class);
		// Details load after the fragment shows, and the mobile is customer 3's, built from index
		// 2.
		waitFor(() -> text(t, R.id.tvPhone).equals("Mobile No: 9000000012"));
		assertEquals("Name : Ravi Kumar", text(t, R.id.tvName));
		// Mode code 1, set in data(), is shown as Weekly.
		assertEquals("Mode of Payment: Weekly", text(t, R.id.tvModeofPay));
		assertEquals("Address: Street 2", text(t, R.id.tvAddress));
		assertEquals("E-Mail : c2@x", text(t, R.id.tvMail));
	}

	@Test
	public void updateDetailsSavesContactAndMode() {
		manage();
		// Position 3 of the unfiltered, name-ordered list is customer 3.
		shown(t, ManageCustomers.class).onContextItemSelected(item(R.id.context_updateDetails, 3));
		shown(t, UpdateCustomerDetails.class);
		waitFor(() -> text(t, R.id.etCustomerMobile).equals("9000000012"));
		RadioGroup rg = (RadioGroup) t.findViewById(R.id.rgModeOfPayment);
		// The radio group starts on the stored mode.
		assertEquals(R.id.rbWeekly, rg.getCheckedRadioButtonId());
		type(t, R.id.etCustomerMobile, "9111111111");
		rg.check(R.id.rbDaily);
		click(t, R.id.btUpdateCustomer);
		waitToast("Customer Updated Successfully!!");
		// The mobile change lands in the customer table and the mode, stored as code 2 for Daily,
		// in the membership table; the query joins the two on customer_id.
		assertEquals("{\"name\":\"Ravi Kumar\",\"mobile\":\"9111111111\",\"mode_of_payment\":\"2\"}",
				Db.one("SELECT c.name, c.mobile, m.mode_of_payment FROM customer c JOIN member m"
						+ " ON m.customer_id = c.customer_id WHERE c.customer_id = 3").toString());
	}

	@Test
	public void deleteWhileSearchingKeepsOtherRowsRight() {
		ListView lv = manage();
		type(t, R.id.etCustomerSearch, "ki");
		assertEquals("Kiran|", rows(lv));
		// The filter leaves customer 4 alone at position 0, so the delete must resolve that
		// position against the filtered rows.
		shown(t, ManageCustomers.class).onContextItemSelected(item(R.id.context_deleteCustomer, 0));
		yes();
		waitToast("Customer Deleted Successully");
		// After the delete, the list reloads without the filter.
		waitFor(() -> rows(lv).equals("Anil Raj|Bala|Ravi Kumar|"));
		assertEquals(0, Db.query("SELECT * FROM customer WHERE name = 'Kiran'").length());
		tapRow(lv, "Bala");
		shown(t, CustomerDetailsFragment.class);
		// Tapping a row afterwards opens that row's customer, which shows that positions match the
		// reloaded list.
		waitFor(() -> text(t, R.id.tvName).equals("Name : Bala"));
	}

	@Test
	public void addToGroupNeedsAChoiceAndRefusesTwice() {
		// A second group, id 2, gives the group list two rows.
		call("addGroup", "name", "Beta", "date", "5-1-2026", "noOfMembers", "10", "commission", "5",
				"per_day_collection", "100", "duration", "2", "planId", "1");
		AddCustomerToGroup add = addToGroup();
		ListView lv = (ListView) add.findViewById(R.id.lvListDeleteGroups);
		waitRows(lv, 2);
		click(add, R.id.btAddCustomerToGrp);
		yes();
		// Submitting with no group checked is refused.
		waitToast("You must select a group before adding customer to a group");
		// Index 1 is group 2.
		lv.setItemChecked(1, true);
		((RadioGroup) add.findViewById(R.id.rgModeOfPayment)).check(R.id.rbWeekly);
		click(add, R.id.btAddCustomerToGrp);
		yes();
		waitToast("Added Customer Successfully");
		// Weekly is stored as mode code 1.
		assertEquals("{\"group_id\":2,\"mode_of_payment\":\"1\"}",
				Db.one("SELECT group_id, mode_of_payment FROM member WHERE customer_id = 4").toString());
		// Adding to the same group again is refused by the server.
		click(add, R.id.btAddCustomerToGrp);
		yes();
		waitToast("Failed! Customer is already in this Group");
	}

	/** Manage Customers, then Add to Group on Kiran and the plan "1 Lakh Plan". */
	AddCustomerToGroup addToGroup() {
		manage();
		// Position 2 in name order is customer 4, the one in no group.
		shown(t, ManageCustomers.class).onContextItemSelected(item(R.id.context_addUser, 2));
		ListPlansForSelection plans = next(t, ListPlansForSelection.class);
		tapRow((ListView) plans.findViewById(R.id.lvPlans), "1 Lakh Plan");
		return next(plans, AddCustomerToGroup.class);
	}

	/** Opens group Alpha's member list from the plan tab. */
	ListView members() {
		shown(t, com.ixbeto.usergroup.ListUserGroupFragment.class);
		// The row label is the group name followed by its member count.
		tapRow((ListView) t.findViewById(R.id.lvListUserGrps), "Alpha(3/10)");
		shown(t, CustomerListFragment.class);
		return (ListView) t.findViewById(R.id.lvListUser);
	}

	ListView manage() {
		drawer(t, "Manage Customers");
		shown(t, ManageCustomers.class);
		ListView lv = (ListView) t.findViewById(R.id.lvPersons);
		// Waits until all four customers are listed.
		waitRows(lv, 4);
		return lv;
	}

	/** Each row's name, with "*" when its winner mark shows, followed by "|". */
	static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		// A list with no adapter gives an empty string instead of failing.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			// Each row view is built fresh from the adapter, so rows off screen are read as well.
			View v = lv.getAdapter().getView(i, null, lv);
			TextView name = (TextView) v.findViewById(R.id.tvCustomerName);
			View winner = v.findViewById(R.id.tvWinner);
			// Member rows and search rows use different name views, and whichever one exists is
			// read.
			sb.append(((TextView) (name != null ? name : v.findViewById(R.id.tvPersonName))).getText());
			// Rows with no winner view, or with that view hidden, get no mark.
			sb.append(winner != null && winner.getVisibility() == View.VISIBLE ? "*|" : "|");
		}
		return sb.toString();
	}
}
