/*
 * Tests the admin's auction screens against a StubServer that each test seeds with group and
 * members. The areas covered are the timetable and next-date prediction, the auction SMS notice,
 * recording a result with its SMS, and viewing, editing and deleting results, plus the expandable
 * history. Each test signs in with admin and reaches a screen through the tabs, the drawer or
 * openAuction. Sent SMS are read back through ShadowSmsManager, after smsService registers a proxy
 * ISms so SmsManager can split long texts. leaveWhileLoading holds the Db monitor to keep a load
 * pending while its screen is left.
 */
package com.ixbeto.auction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Proxy;
import java.time.LocalDate;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.ixbeto.AppTest;
import com.ixbeto.chitappdemo.R;
import com.ixbeto.main.TabActivity;
import com.ixbeto.main.settings;

import stubserver.Db;

/** Auctions: the timetable, the prediction, the SMS notices, and recording, viewing, editing and deleting results. */
public class AuctionTest extends AppTest {

	/** Group "name" of plan 1 (1 lakh), 2 members, commission 2%, auctions monthly from the start. */
	private static void group(String name, LocalDate start, int duration) {
		// Group ids follow creation order, and each group's auctions get consecutive ids after
		// those of earlier groups. For example, two groups of duration 2 get auctions 1-2 and 3-4.
		call("addGroup", "name", name, "date", day(start, "d-M-yyyy"), "noOfMembers", "2", "commission", "2",
				"per_day_collection", "100", "duration", "" + duration, "planId", "1");
	}

	/** Customers 1 Anil and 2 Ravi, both in group 1. */
	private static void members() {
		call("addCustomer", "name", "Anil", "mobile", "9111111111", "email", "a@x.in", "address", "A");
		call("addCustomer", "name", "Ravi", "mobile", "9222222222", "email", "r@x.in", "address", "R");
		// Group 1 is the first group created; customers 1 and 2 are Anil and Ravi by creation
		// order.
		call("addCustomerToGroup", "groupId", "1", "customerId", "1", "modeOfPayment", "0");
		call("addCustomerToGroup", "groupId", "1", "customerId", "2", "modeOfPayment", "0");
	}

	/** Auctions tab, then the group, then the auction row with the given label; the screen it starts. */
	private static <T extends Activity> T openAuction(TabActivity t, String row, Class<T> screen) {
		// Tab 2 lists the groups for auction history. admin() has already waited for the tabs.
		t.getSupportActionBar().getTabAt(2).select();
		tapRow(shown(t, AuctionHistoryGroups.class).getListView(), "G1");
		tapRow(shown(t, AuctionHistoryListFragment.class).getListView(), row);
		return next(t, screen);
	}

	private static int count(Spinner s) {
		// -1 means no adapter yet, which keeps "not loaded" apart from an empty list of 0.
		return s.getAdapter() == null ? -1 : s.getAdapter().getCount();
	}

	private static ShadowSmsManager sms() {
		return shadowOf(SmsManager.getDefault());
	}

	/** Opens "Send Auction SMS" and waits until the first plan's groups, n of them, are in. */
	private static void noticeScreen(TabActivity t, int n) {
		drawer(t, "Send Auction SMS");
		SMSNotifierFragment f = shown(t, SMSNotifierFragment.class);
		waitFor(() -> count((Spinner) f.getView().findViewById(R.id.spUserGrp)) == n);
	}

	/** The number and the whole text of the last SMS sent, in parts as the phone sends it. */
	private static String lastSms() {
		// A long enough text is sent as a multipart message. Joining its parts gives back the
		// whole text, prefixed by the destination and a space.
		ShadowSmsManager.TextMultipartParams p = sms().getLastSentMultipartTextMessageParams();
		return p.getDestinationAddress() + " " + String.join("", p.getParts());
	}

	/** Receivers waiting for the results of SMS sent by the notice screen. */
	private static int sentReceivers() {
		// Counts the application's receivers that match the "sent" action.
		return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("sent")).size();
	}

	/** Opens a screen, then leaves it while the server stand-in holds back the answer to its load. */
	private static void leaveWhileLoading(Runnable open, Runnable leave) {
		Dialog loading;
		// While the test thread holds the Db monitor, the server's thread blocks on it, so the
		// screen's request gets no answer.
		synchronized (Db.class) {
			open.run();
			loading = ShadowDialog.getLatestDialog();
			// The wait ends once some thread is BLOCKED with Db at the top of its stack, which
			// shows the request reached the database and is being held.
			waitFor(() -> Thread.getAllStackTraces().keySet().stream().anyMatch(th -> th.getState() == Thread.State.BLOCKED
					&& th.getStackTrace().length > 0 && th.getStackTrace()[0].getClassName().equals(Db.class.getName())));
			leave.run();
			// Idling delivers the lifecycle work of leaving while the answer is still held back.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// After release the load finishes, and its loading dialog must end up dismissed even
		// though its screen was left, or waitFor times out.
		waitFor(() -> !loading.isShowing());
	}

	private static String rowText(ListView l, int pos) {
		View v = l.getAdapter().getView(pos, null, l);
		return ((TextView) v.findViewById(R.id.tvWinner)).getText() + " "
				+ ((TextView) v.findViewById(R.id.tvWithdrawAmt)).getText();
	}

	/** The phone's SMS service, which SmsManager asks for the SMS subscription when it splits a text. */
	@Before
	public void smsService() {
		// The proxy answers asBinder with a new Binder, int methods with 1, boolean methods with
		// false, and all other methods with null.
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
				new Class<?>[] { ISms.class }, (proxy, m, args) -> m.getName().equals("asBinder") ? new Binder()
						: m.getReturnType() == int.class ? 1 : m.getReturnType() == boolean.class ? false : null));
	}

	@Before
	public void noSmsYet() {
		// Cleared so that a null in a test means nothing was sent during that test.
		sms().clearLastSentTextMessageParams();
		sms().clearLastSentMultipartTextMessageParams();
	}

	@Test
	public void timetableListsComingAuctions() {
		// Expected dates are computed from the same run-time day as the seeded group.
		LocalDate today = LocalDate.now();
		group("G1", today, 2);
		TabActivity t = admin();
		drawer(t, "Auction TimeTable");
		FutureAuctionsList f = shown(t, FutureAuctionsList.class);
		ListView l = (ListView) f.getView().findViewById(R.id.lvFutureAuctions);
		// Duration 2 gives two rows: the first auction on the start day and the next one a month
		// later.
		waitRows(l, 2);
		assertEquals(day(today, "dd-MM-yyyy") + " - G1", l.getAdapter().getItem(0));
		assertEquals(day(today.plusMonths(1), "dd-MM-yyyy") + " - G1", l.getAdapter().getItem(1));
	}

	@Test
	public void predictShowsFirstAuctionWithoutWinner() {
		// The group started a month ago and auction 1 already has a winner, so the first auction
		// without one is chit 2, one month after the start.
		LocalDate start = LocalDate.now().minusMonths(1);
		group("G1", start, 3);
		members();
		call("auctionResultEntry", "withdrawnAmount", "90000", "auctionId", "1", "customerId", "1");
		TabActivity t = admin();
		drawer(t, "Predict Auction Date");
		PredictAuctionDate f = shown(t, PredictAuctionDate.class);
		TextView tv = (TextView) f.getView().findViewById(R.id.tvPrediction);
		waitFor(() -> tv.getText().toString().startsWith("Next"));
		assertEquals("Next Auction Date: " + day(start.plusMonths(1), "dd-MM-yyyy") + "\nChit No: 2", tv.getText());
	}

	@Test
	public void auctionSmsNeedsPlaceThenGoesToEachMember() {
		group("G1", LocalDate.now(), 2);
		members();
		TabActivity t = admin();
		noticeScreen(t, 1);
		click(t, R.id.btSendSms);
		// An empty place is refused with a field error before anything is sent.
		assertEquals("Place Cannot be empty", error(t, R.id.etPlace));
		assertEquals(null, sms().getLastSentMultipartTextMessageParams());
		type(t, R.id.etPlace, "Town Hall, Main Road");
		click(t, R.id.imbtTimePicker);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
		TimePickerDialog p = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// 9:05 must appear zero-padded as 09:05 in the text.
		p.updateTime(9, 5);
		p.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !p.isShowing());
		click(t, R.id.btSendSms);
		waitFor(() -> sms().getLastSentMultipartTextMessageParams() != null);
		// longer than one SMS, so it goes in two parts
		assertEquals(2, sms().getLastSentMultipartTextMessageParams().getParts().size());
		String text = lastSms();
		// Only the last message is kept, and it went to Ravi, the second member.
		assertTrue(text, text.startsWith("9222222222 Chit Fund\nDear, Ravi An auction has been scheduled on ")
				&& text.contains(" at 09:05\nVenue: Town Hall, Main Road\n"));
	}

	@Test
	public void auctionSmsResultsToastOnceEachAndLeaveNoReceiver() throws Exception {
		group("G1", LocalDate.now(), 2);
		members();
		TabActivity t = admin();
		noticeScreen(t, 1);
		type(t, R.id.etPlace, "Town Hall");
		click(t, R.id.btSendSms);
		waitFor(() -> sms().getLastSentMultipartTextMessageParams() != null);
		// One receiver stays registered while results are pending.
		assertEquals(1, sentReceivers());
		// the results of both messages: a toast for each, and then no receiver is left
		List<PendingIntent> sent = sms().getLastSentMultipartTextMessageParams().getSentIntents();
		int toasts = ShadowToast.shownToastCount();
		sent.get(sent.size() - 1).send();
		// Each send goes to the registered receiver once the looper idles; a toast per result,
		// then no receiver, is what the asserts check.
		sent.get(sent.size() - 1).send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ShadowToast.shownToastCount() - toasts);
		assertEquals(0, sentReceivers());
		// sent again, and the screen rotated before the results are in
		sms().clearLastSentMultipartTextMessageParams();
		click(t, R.id.btSendSms);
		waitFor(() -> sms().getLastSentMultipartTextMessageParams() != null);
		// Recreating the activity before any result arrives must also unregister the receiver.
		t.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, sentReceivers());
	}

	@Test
	public void auctionSmsWithoutGroupSaysSo() {
		TabActivity t = admin();
		// With no groups, the spinner's adapter is set but has 0 rows.
		noticeScreen(t, 0);
		type(t, R.id.etPlace, "Town Hall");
		click(t, R.id.btSendSms);
		// No wait is needed: the refusal toast is shown during the click itself.
		assertEquals("No Group Selected", lastToast());
	}

	@Test
	public void recordResultRefusesAboveMaximumThenSavesAndSendsSms() {
		LocalDate start = LocalDate.now();
		group("G1", start, 2);
		members();
		TabActivity t = admin();
		// copies to myself, with only Phone 1 filled in
		drawer(t, "Settings");
		settings s = next(t, settings.class);
		((CheckBoxPreference) s.findPreference("pref_auctionSmsMyself")).setChecked(true);
		((EditTextPreference) s.findPreference("phone1")).setText("9000000001");
		// setChecked and setText write to the default shared preferences, which the result screen
		// later reads for the copy.
		s.finish();
		AuctionDetailsEntry e = openAuction(t, "Chit No: 1", AuctionDetailsEntry.class);
		Spinner winner = (Spinner) e.findViewById(R.id.spWinner);
		waitFor(() -> count(winner) == 2);
		// The maximum is plan 1's chit value, 100000, shown formatted.
		assertEquals("/100,000.", text(e, R.id.tvMaxAmount));
		click(e, R.id.btSubmit);
		// An empty amount is refused as a bad number.
		assertEquals("Number Fromat Incorrect", lastToast());
		type(e, R.id.etWithDrawAmt, "100001");
		click(e, R.id.btSubmit);
		// 100001 is one above the maximum.
		assertEquals("Quoted Amount Cannot be greater than Maximum Amount", lastToast());
		type(e, R.id.etWithDrawAmt, "90000");
		// Position 1 is Ravi, customer 2.
		winner.setSelection(1);
		click(e, R.id.btSubmit);
		dialog("Generate and Send SMS").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog contents = dialog("SMS Contents");
		// Withdrawn 90000 of 100000 gives a discount of 10000. The group's 2% commission is 2000,
		// leaving 8000 over 2 members, 4000 profit each. The next payment is 100000 / 2 - 4000 =
		// 46000.
		assertEquals("CHIT VALUE: RS.100000\nDISCOUNT: RS.10000.0\nPROFIT: RS.4000\nNEXT AMOUNT TO PAY: RS.46000.0"
				+ "\nNEXT AUCTION DATE: " + day(start.plusMonths(1), "yyyy-MM-dd") + "\n1 Chit Completed",
				String.valueOf(shadowOf(contents).getMessage()));
		// auction_amount stores the discount, 10000, not the withdrawn amount.
		assertEquals("{\"customer_id\":2,\"auction_amount\":10000}",
				Db.one("SELECT customer_id, auction_amount FROM auction WHERE auction_id = 1").toString());
		int toasts = ShadowToast.shownToastCount();
		// one copy, to Phone 1, then the notice that the members' SMS are on their way, then one per member
		contents.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Ravi's toast is the last one, so waiting for it covers the copy and the earlier toasts.
		waitFor(() -> ShadowToast.showedToast("SMS Sent successfully to : 9222222222"));
		assertTrue(ShadowToast.showedToast("SMS Sent successfully to : 9000000001"));
		assertEquals(4, ShadowToast.shownToastCount() - toasts);
		String text = lastSms();
		assertTrue(text, text.startsWith("9222222222 ") && text.endsWith("\nCHIT VALUE: RS.100000\nDISCOUNT: RS.10000.0"
				+ "\nPROFIT: RS.4000\nNEXT AMOUNT TO PAY: RS.46000.0\nNEXT AUCTION DATE: "
				+ day(start.plusMonths(1), "yyyy-MM-dd") + "\n1 Chit Completed"));
	}

	@Test
	public void recordResultWithNoCustomerLeftSaysSo() {
		group("G1", LocalDate.now(), 3);
		members();
		call("auctionResultEntry", "withdrawnAmount", "90000", "auctionId", "1", "customerId", "1");
		call("auctionResultEntry", "withdrawnAmount", "90000", "auctionId", "2", "customerId", "2");
		TabActivity t = admin();
		AuctionDetailsEntry e = openAuction(t, "Chit No: 3", AuctionDetailsEntry.class);
		// Anil and Ravi already won chits 1 and 2, so no one is left for chit 3 and the winner
		// spinner is empty.
		waitFor(() -> count((Spinner) e.findViewById(R.id.spWinner)) == 0);
		type(e, R.id.etWithDrawAmt, "90000");
		click(e, R.id.btSubmit);
		assertEquals("No Customer Selected", lastToast());
	}

	@Test
	public void resultViewShowsDividendWithSettingsCommission() {
		group("G1", LocalDate.now(), 2);
		members();
		call("auctionResultEntry", "withdrawnAmount", "90000", "auctionId", "1", "customerId", "2");
		TabActivity t = admin();
		AuctionResultView v = openAuction(t, "Chit No: 1", AuctionResultView.class);
		// discount 10000, commission 5% of 100000 by default: (10000 - 5000) / 2 members
		waitFor(() -> text(v, R.id.tvDiscountedAmt).startsWith("Withdrawn"));
		assertEquals("Winner is : Ravi", text(v, R.id.tvWinner));
		assertEquals("Discounted Amount : 10,000", text(v, R.id.tvWithDrawAmt));
		assertEquals("Dividend is : 2,500", text(v, R.id.tvDivident));
		assertEquals("Withdrawn Amount :90,000", text(v, R.id.tvDiscountedAmt));
		// With a 4% commission: (10000 - 4000) / 2 = 3000. A new instance is built from the same
		// intent, so the setting is read again.
		PreferenceManager.getDefaultSharedPreferences(v).edit().putString("percentageCommission", "4").commit();
		AuctionResultView v2 = Robolectric.buildActivity(AuctionResultView.class, v.getIntent()).setup().get();
		waitFor(() -> text(v2, R.id.tvDivident).equals("Dividend is : 3,000"));
	}

	@Test
	public void editResultStoresNewWinnerAndAmount() {
		group("G1", LocalDate.now(), 2);
		members();
		call("auctionResultEntry", "withdrawnAmount", "90000", "auctionId", "1", "customerId", "1");
		TabActivity t = admin();
		AuctionResultView v = openAuction(t, "Chit No: 1", AuctionResultView.class);
		waitFor(() -> text(v, R.id.tvDiscountedAmt).startsWith("Withdrawn"));
		click(v, R.id.ivEditUser);
		// update before the customers are in, the loading dialog cancelled
		ShadowDialog.getLatestDialog().cancel();
		click(v, R.id.btUpdate);
		assertEquals("No Customer Selected", lastToast());
		Spinner s = (Spinner) v.findViewById(R.id.spNewWinner);
		waitFor(() -> count(s) == 2);
		assertEquals("/100,000.", text(v, R.id.tvMaxAmount));
		type(v, R.id.etNewWithDrawAmt, "80000");
		s.setSelection(1);
		click(v, R.id.btUpdate);
		waitToast("Auction Result Updated Successfully!!");
		// 80000 withdrawn from 100000 stores a discount of 20000 against Ravi.
		assertEquals("{\"customer_id\":2,\"auction_amount\":20000}",
				Db.one("SELECT customer_id, auction_amount FROM auction WHERE auction_id = 1").toString());
	}

	@Test
	public void refreshShowsNewResultAndContextMenuDeletesResultAndAuction() {
		group("G1", LocalDate.now(), 2);
		members();
		TabActivity t = admin();
		t.getSupportActionBar().getTabAt(2).select();
		tapRow(shown(t, AuctionHistoryGroups.class).getListView(), "G1");
		AuctionHistoryListFragment f = shown(t, AuctionHistoryListFragment.class);
		ListView l = f.getListView();
		// Duration 2 gives two auctions, neither won yet.
		waitRows(l, 2);
		assertEquals("Winner :NA Discount: NA", rowText(l, 0));
		call("auctionResultEntry", "withdrawnAmount", "90000", "auctionId", "1", "customerId", "1");
		// A result written behind the app's back shows only after the refresh button reloads the
		// list.
		click(t, R.id.imbtUpdate);
		waitFor(() -> rowText(l, 0).equals("Winner :Anil Discount: 10,000"));

		// Context menu choices are passed to the activity's onMenuItemSelected with
		// FEATURE_CONTEXT_MENU, as Android delivers them.
		t.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, item(R.id.context_deleteAuctionCustomer, 0));
		dialog("Delete Auction Result").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast("Auction Result Deleted Successfully");
		waitFor(() -> rowText(l, 0).equals("Winner :NA Discount: NA"));
		// Deleting the result clears the winner but keeps the auction row.
		assertEquals("{\"customer_id\":null}", Db.one("SELECT customer_id FROM auction WHERE auction_id = 1").toString());

		// Row 1 is auction 2; after it is deleted, only auction 1 remains.
		t.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, item(R.id.context_deleteAuction, 1));
		dialog("Delete Auction").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast("Auction Deleted Successfully");
		waitFor(() -> l.getAdapter().getCount() == 1);
		assertEquals("[{\"auction_id\":1}]", Db.query("SELECT auction_id FROM auction").toString());
	}

	@Test
	public void historyTabWithoutGroupsThenOpensAuctionOfTappedGroup() {
		TabActivity t = admin();
		t.getSupportActionBar().getTabAt(3).select();
		ExpAuctionHistoryList f = shown(t, ExpAuctionHistoryList.class);
		ExpandableListView l = (ExpandableListView) f.getView().findViewById(R.id.lvExpAuctionHistory);
		waitFor(() -> l.getExpandableListAdapter() != null);
		// With no groups, the adapter is set but empty.
		assertEquals(0, l.getExpandableListAdapter().getGroupCount());

		group("G1", LocalDate.now(), 2);
		group("G2", LocalDate.now(), 2);
		members();
		call("addCustomerToGroup", "groupId", "2", "customerId", "2", "modeOfPayment", "0");
		// G1 and G2 get auctions 1-2 and 3-4, so auction 4 is G2's second, and Ravi wins it.
		call("auctionResultEntry", "withdrawnAmount", "80000", "auctionId", "4", "customerId", "2");
		ExpandableListAdapter old = l.getExpandableListAdapter();
		click(t, R.id.btRefresh);
		// Waiting for a new adapter object keeps the stale empty one from being read.
		waitFor(() -> l.getExpandableListAdapter() != old && l.getExpandableListAdapter().getGroupCount() == 2);
		l.expandGroup(1);

		// Child 0 of G2 is auction 3, which has no winner, so it opens the entry screen rather
		// than the result view.
		tapChild(l, 1, 0);
		Intent i = shadowOf(t).getNextStartedActivity();
		assertEquals(AuctionDetailsEntry.class.getName(), i.getComponent().getClassName());
		assertEquals(3, i.getIntExtra("auctionId", 0));
		assertEquals(2, i.getIntExtra("groupId", 0));

		tapChild(l, 1, 1);
		AuctionResultView v = next(t, AuctionResultView.class);
		assertEquals(4, v.getIntent().getIntExtra("auctionId", 0));
		assertEquals("Winner is : Ravi", text(v, R.id.tvWinner));
		waitFor(() -> text(v, R.id.tvDiscountedAmt).equals("Withdrawn Amount :80,000"));
	}

	@Test
	public void timetableRotatedWhileLoading() {
		group("G1", LocalDate.now(), 2);
		TabActivity t = admin();
		// The timetable's load is held while the activity is recreated, and its dialog must still
		// end up dismissed.
		leaveWhileLoading(() -> drawer(t, "Auction TimeTable"), t::recreate);
	}

	@Test
	public void historyTabLeftWhileLoading() {
		group("G1", LocalDate.now(), 2);
		TabActivity t = admin();
		leaveWhileLoading(() -> {
			t.getSupportActionBar().getTabAt(3).select();
			shadowOf(Looper.getMainLooper()).idle();
		}, () -> t.getSupportActionBar().getTabAt(2).select());
		// After switching tabs mid-load, the groups list must still open once the held answer
		// arrives.
		tapRow(shown(t, AuctionHistoryGroups.class).getListView(), "G1");
	}

	/** Taps child c of group g (g expanded, the groups before it collapsed). */
	private static void tapChild(ExpandableListView l, int g, int c) {
		// The flat position counts group rows and expanded children. With the groups before g
		// collapsed, group g's row is at g and its child c at g + 1 + c; for example, g = 1 and c
		// = 0 give 2. The id passed is c.
		View v = l.getExpandableListAdapter().getChildView(g, c, false, null, l);
		l.performItemClick(v, g + 1 + c, c);
	}
}
