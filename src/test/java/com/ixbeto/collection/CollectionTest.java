/*
 * Exercises the agent's main screen, which is a searchable list of group memberships, and the
 * payment screen opened from it, checking results against the server's database. data() is public
 * and static so that the cheque tests seed the same three customers and two groups. join() adds
 * one membership, and its mode code decides how much the payment screen asks the agent to collect.
 * Because every screen loads and saves asynchronously, tests tap rows or pick context menu items
 * and then wait for toasts, list counts or label text before reading the collection table. Sent
 * SMS and registered receivers are read from Robolectric's shadows.
 */
package com.ixbeto.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.Window;
import android.widget.ListView;

import com.ixbeto.AppTest;
import com.ixbeto.chitappdemo.R;
import com.ixbeto.main.MainActivity;

import stubserver.Db;

/** The agent's collection list, cash payments and their history, edits, deletes and the thanks SMS. */
public class CollectionTest extends AppTest {
	private MainActivity main;

	/** Group 1 "Alpha" (20 members, 5%, 100 a day), group 2 "Beta"; customers 1 Arati, 2 Ravi Kumar, 3 Anil Raj. */
	public static void data() {
		// Both groups get the same plan settings, so amounts differ only by membership, mode and
		// auctions; group ids follow creation order, 1 then 2.
		for (String g : new String[] { "Alpha", "Beta" })
			call("addGroup", "name", g, "date", "1-1-2026", "noOfMembers", "20", "commission", "5",
					"per_day_collection", "100", "duration", "20", "planId", "1");
		String[] names = { "Arati", "Ravi Kumar", "Anil Raj" };
		for (int i = 0; i < names.length; i++)
			call("addCustomer", "name", names[i], "mobile", "910000000" + (i + 1), "email", "", "address", "");
		// Arguments are customer, group and mode: customer 3 joins group 1 with mode 1 and the
		// others use mode 0, which the payment screen shows as weekly and monthly.
		join("1", "1", "0");
		join("2", "2", "0");
		join("3", "1", "1");
	}

	/**
	 * Mode codes these tests show on the payment screen are 0 monthly, 1 weekly and 2 daily.
	 */
	public static void join(String customer, String group, String mode) {
		call("addCustomerToGroup", "groupId", group, "customerId", customer, "modeOfPayment", mode);
	}

	private ListView list() {
		return (ListView) main.findViewById(R.id.lvPersons);
	}

	private String row(int i) {
		// Reads the row object's name from the adapter, which reflects the current filter, so
		// positions refer to the filtered rows.
		return ((SingleRow) list().getAdapter().getItem(i)).getName();
	}

	/** Taps the customer and waits until the payment screen has loaded its amount to collect. */
	private AddAmountPerson open(String name) {
		tapRow(list(), name);
		AddAmountPerson p = next(main, AddAmountPerson.class);
		// Waiting on the prefix rather than a full value lets callers check whichever amount the
		// mode gives.
		waitFor(() -> text(p, R.id.tvAmtToCollect).startsWith("Collect"));
		return p;
	}

	@Test
	public void searchMatchesNameWordsAndGroupsAndTapOpensThatRow() {
		data();
		main = agent();
		assertEquals(3, list().getCount());
		type(main, R.id.etSearch, "ra");
		// The match is on the start of a word: customers 3 and 2 match, while customer 1 holds the
		// letters only inside its name and is left out.
		assertEquals(2, list().getCount());
		// Matches come out in name order.
		assertEquals("Anil Raj", row(0));
		assertEquals("Ravi Kumar", row(1));
		// Group names match too, and only customer 2 is in group Beta.
		type(main, R.id.etSearch, "bet");
		assertEquals(1, list().getCount());
		assertEquals("Ravi Kumar", row(0));
		type(main, R.id.etSearch, "zz");
		// With no match, the list shows its empty view.
		assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.tvEmpty).getVisibility());
		type(main, R.id.etSearch, "raj");
		// Tapping passes the customer's name to the payment screen in the CustomerName extra.
		assertEquals("Anil Raj", open("Anil Raj").getIntent().getStringExtra("CustomerName"));
	}

	@Test
	public void refreshReloadsTheListAndTapsFollowIt() {
		data();
		main = agent();
		// The filter is set before the reload to show that the reload drops it.
		type(main, R.id.etSearch, "anil");
		call("addCustomer", "name", "Bala", "mobile", "9100000004", "email", "", "address", "");
		// Customer 4 is new, so the list can reach four rows only by fetching again from the
		// server.
		join("4", "2", "0");
		refresh();
		waitFor(() -> list().getCount() == 4);
		// The reloaded list is unfiltered and in name order, so position 1 is customer 1.
		assertEquals("Arati", row(1));
		// Opening by label shows that the tap resolves against the reloaded rows, not the filtered
		// rows from before.
		AddAmountPerson p = open("Arati");
		assertEquals("Arati", text(p, R.id.tvCustomerName));
	}

	/** Picks Refresh in the options menu. */
	private void refresh() {
		// A test has no action bar to press, so the options menu is built the way the framework
		// builds it and Refresh is then selected from it.
		RoboMenu menu = new RoboMenu(main);
		main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_refresh));
	}

	@Test
	public void tapWhileARefreshLoadsOpensTheRowOnScreen() {
		data();
		main = agent();
		// the stand-in answers nothing while its database is held, so the refresh keeps loading
		synchronized (Db.class) {
			refresh();
			tapRow(list(), "Arati");
			// While the reload is blocked, the list still holds its earlier rows, and the tap must
			// open the row that is on screen.
			assertEquals("Arati", shadowOf(main).getNextStartedActivity().getStringExtra("CustomerName"));
		}
		// Leaving the synchronized block lets the reload finish, and the loading view hiding marks
		// that it is done.
		waitFor(() -> main.findViewById(R.id.loading).getVisibility() == android.view.View.GONE);
		assertEquals(3, list().getCount());
	}

	@Test
	public void cashPaymentIsBookedAcknowledgedAndShownWithDividendDueAndAmountToCollect() {
		data();
		// Customer 3 wins auction 1 of group 1 with 80000 withdrawn; the 20000 in the dividend is
		// the 100000 chit less that amount.
		call("auctionResultEntry", "withdrawnAmount", "80000", "auctionId", "1", "customerId", "3");
		main = agent();
		AddAmountPerson p = open("Arati");
		// contribution 100000/20 = 5000; dividend (20000 - 5000)/20 = 750; due 4250
		assertEquals("Collect Monthly Rs.4,250.", text(p, R.id.tvAmtToCollect));
		// Pending due is the 100000 chit less the 750 dividend, since nothing has been paid yet.
		assertEquals("Pending Due is :99,250.", text(p, R.id.tvDueAmount));
		click(p, R.id.btPaySubmit);
		// An empty amount is refused on the field before any request is made.
		assertEquals("Amount Cannot be empty", error(p, R.id.etNewAmount));
		type(p, R.id.etNewAmount, "2000");
		click(p, R.id.btPaySubmit);
		waitToast("Payment Added Successfully!!");
		// The screen reloads after the booking, and 4250 less the 2000 paid leaves 2250.
		waitFor(() -> text(p, R.id.tvAmtToCollect).equals("Collect Monthly Rs.2,250."));
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// The acknowledgement goes to customer 1's mobile, with the amount grouped.
		assertEquals("9100000001", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("Dear Customer, This is to acknowledge that our collection agent has collected Rs.2,000"
				+ " from you.", sms.getLastSentTextMessageParams().getText());
		// 99250 less the 2000 paid gives 97250.
		assertEquals("Pending Due is :97,250.", text(p, R.id.tvDueAmount));
		ListView h = (ListView) p.findViewById(R.id.lvPaymentHistory);
		// Payments come first, numbered and dated today in day-month-year form, followed by the
		// installment 1 summary and then the total.
		assertEquals("1) " + day(LocalDate.now(), "dd-MM-yyyy") + " : 2,000", h.getAdapter().getItem(0));
		assertEquals("Coll.+Divi. of 1:2,000+0=2,000", h.getAdapter().getItem(1));
		// The total row adds everything paid, 2000, to the dividend of 750, giving 2750.
		assertEquals("Tot Paid+Divi.=2000+750=2,750", h.getAdapter().getItem(2));
		// The agent is employee 2, and cash payments are stored with pay_type 1.
		assertEquals("[{\"customer_id\":1,\"group_id\":1,\"employee_id\":2,\"installment\":1,\"amount\":2000,"
				+ "\"pay_type\":1}]", Db.query("SELECT customer_id, group_id, employee_id, installment, amount,"
						+ " pay_type FROM collection").toString());
		((android.widget.Spinner) p.findViewById(R.id.spInstallmentNo)).setSelection(1);
		// Spinner index 1 is installment 2, which has no payment and no dividend, so the full 5000
		// contribution is asked for.
		waitFor(() -> text(p, R.id.tvAmtToCollect).equals("Collect Monthly Rs.5,000."));
	}

	@Test
	public void amountToCollectFollowsTheModeOfPayment() {
		data();
		// Customer 1 also joins group 2 with mode 2, which gives a second row labelled by that
		// group.
		join("1", "2", "2");
		main = agent();
		// Customer 3's weekly amount is seven days of group 1's 100 a day, and the daily amount is
		// one day.
		assertEquals("Collect Weekly Rs.700.", text(open("Anil Raj"), R.id.tvAmtToCollect));
		// The second membership row is found by its group label rather than by the customer's
		// name.
		assertEquals("Collect Daily Rs.100.", text(open("Group: Beta"), R.id.tvAmtToCollect));
	}

	private AddAmountPerson paidOnce() {
		data();
		// One cash payment of 1500 for customer 2 in group 2 is booked on a fixed past date, so
		// the history's date text is known in advance.
		call("paymentEntry", "amount", "1500", "payDate", "2-2-2026", "employeeId", "2", "customerId", "2",
				"groupId", "2", "installment", "1", "payType", "1");
		main = agent();
		AddAmountPerson p = open("Ravi Kumar");
		ListView h = (ListView) p.findViewById(R.id.lvPaymentHistory);
		// The day and month are shown zero-padded.
		assertEquals("1) 02-02-2026 : 1,500", h.getAdapter().getItem(0));
		return p;
	}

	@Test
	public void editCollectionSavesAmountDateAndInstallment() throws Exception {
		AddAmountPerson p = paidOnce();
		// Position 0 of the history is the payment row.
		p.onContextItemSelected(item(R.id.context_editCollection, 0));
		EditCollection e = next(p, EditCollection.class);
		// The edit screen fills its fields from the server, and the amount appears without
		// grouping.
		waitFor(() -> text(e, R.id.etNewAmount).equals("1500"));
		// The date field holds day-month-year without padding and with a trailing space, so the
		// new date is typed in the same way.
		assertEquals("2-2-2026 ", text(e, R.id.etDateofStart));
		type(e, R.id.etNewAmount, "");
		click(e, R.id.btUpdate);
		assertEquals("Amount Cannot be empty", error(e, R.id.etNewAmount));
		type(e, R.id.etNewAmount, "1750");
		type(e, R.id.etDateofStart, "3-2-2026 ");
		android.widget.Spinner sp = (android.widget.Spinner) e.findViewById(R.id.spInstallmentNo);
		// The installment spinner loads after the screen opens, and index 1 is installment 2.
		waitFor(() -> sp.getCount() > 1);
		sp.setSelection(1);
		click(e, R.id.btUpdate);
		waitToast("Collection Updated Successfully!!");
		// A successful update closes the screen.
		assertTrue(e.isFinishing());
		JSONObject c = Db.query("SELECT amount, pay_date, installment FROM collection").getJSONObject(0);
		// The date is stored in ISO form, and the installment has moved from 1 to 2.
		assertEquals("{\"amount\":1750,\"pay_date\":\"2026-02-03\",\"installment\":2}", c.toString());
	}

	@Test
	public void onlyPaymentRowsOfferEditAndDelete() {
		ListView h = (ListView) paidOnce().findViewById(R.id.lvPaymentHistory);
		// The three children are the payment row, the installment 1 summary and the total.
		waitFor(() -> h.getChildCount() == 3);
		// Robolectric shows a context menu as a dialog, so an unchanged latest dialog means no
		// menu was opened.
		Dialog before = ShadowDialog.getLatestDialog();
		// a long press on either summary row opens no menu, on the payment row it does
		h.showContextMenuForChild(h.getChildAt(1));
		h.showContextMenuForChild(h.getChildAt(2));
		assertSame(before, ShadowDialog.getLatestDialog());
		h.showContextMenuForChild(h.getChildAt(0));
		assertNotSame(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void deleteCollectionRemovesTheEntry() {
		AddAmountPerson p = paidOnce();
		// Position 0 is the payment row, and yes() confirms the prompt.
		p.onContextItemSelected(item(R.id.context_deleteCollection, 0));
		yes();
		waitToast("Collection Deleted Successfully");
		ListView h = (ListView) p.findViewById(R.id.lvPaymentHistory);
		// With its only payment gone, the history keeps just the total row, which is all zero
		// because group 2 has no auction.
		waitFor(() -> h.getAdapter().getCount() == 1);
		assertEquals("Tot Paid+Divi.=0+0=0", h.getAdapter().getItem(0));
		assertEquals(0, Db.query("SELECT * FROM collection").length());
	}

	@Test
	public void thanksGivingSmsGoesToTheCustomersMobile() {
		data();
		main = agent();
		SearchPersonsFragment f = shown(main, SearchPersonsFragment.class);
		// The filter leaves one row, so menu position 0 below is customer 2.
		type(main, R.id.etSearch, "ravi");
		f.onContextItemSelected(item(R.id.context_thanksGiving, 0));
		yes();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// The SMS is sent asynchronously after the confirmation, so the test waits for it.
		waitFor(() -> sms.getLastSentTextMessageParams() != null);
		assertEquals("9100000002", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("Dear Customer, This is an acknowledgement from Chit Fund for your timely payment of the"
				+ " Chit Amount.Thank you for your co-operation.", sms.getLastSentTextMessageParams().getText());
	}

	@Test
	public void eachThanksSmsResultToastsOnceAndNoReceiverStays() throws Exception {
		data();
		// The screen is built with a controller rather than with agent(), so the test can later
		// pause, stop and destroy it.
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		main = screen.get();
		signIn(main, "agent", "agent");
		SearchPersonsFragment f = shown(main, SearchPersonsFragment.class);
		// The list adapter must be set before a context item is picked by its position.
		waitFor(() -> list().getAdapter() != null);
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		for (int n = 0; n < 2; n++) {
			thanks(f, sms);
			int toasts = ShadowToast.shownToastCount();
			// Fires the sent and delivered results by hand; each receiver toasts once, and the
			// delivered toast names the destination.
			sms.getLastSentTextMessageParams().getSentIntent().send(Activity.RESULT_OK);
			sms.getLastSentTextMessageParams().getDeliveryIntent().send(Activity.RESULT_OK);
			shadowOf(Looper.getMainLooper()).idle();
			// Exactly two new toasts shows that no receiver from an earlier round fired again.
			assertEquals(toasts + 2, ShadowToast.shownToastCount());
			assertEquals("SMS delivered to 9100000001", lastToast());
			// Both receivers unregister after their result, so none are left over between rounds.
			assertEquals(0, receivers());
		}
		// the screen goes before this send's results are in
		thanks(f, sms);
		// An unanswered send keeps both its sent and its delivered receivers registered.
		assertEquals(2, receivers());
		screen.pause().stop().destroy();
		// Destroying the activity unregisters them.
		assertEquals(0, receivers());
	}

	/** Sends the thanks SMS to Arati, the second row. */
	private static void thanks(SearchPersonsFragment f, ShadowSmsManager sms) {
		// Clearing the last message lets the wait below detect this send rather than an earlier
		// one.
		sms.clearLastSentTextMessageParams();
		// Position 1 of the unfiltered, name-ordered list is customer 1.
		f.onContextItemSelected(item(R.id.context_thanksGiving, 1));
		yes();
		waitFor(() -> sms.getLastSentTextMessageParams() != null);
	}

	private static int receivers() {
		// Counts the receivers registered for the sent and delivered actions; each pending send
		// holds one of each.
		return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("sent")).size()
				+ shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("delivered")).size();
	}
}
