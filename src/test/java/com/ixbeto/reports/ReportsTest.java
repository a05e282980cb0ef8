/*
 * Robolectric tests of the admin's report screens. Each test seeds the stub server with data(),
 * opens a report with report(), picks dates with pick() and reads list rows with row(). The
 * expected text is built from TODAY, so the expectations move with the clock. The reports covered
 * are collections between dates, by employee and by customer (with its graph), and pending
 * payments by customer and by group, including the SMS reminder.
 */
package com.ixbeto.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.LocalDate;
import java.util.Arrays;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;

import com.ixbeto.AppTest;
import com.ixbeto.chitappdemo.R;
import com.ixbeto.main.TabActivity;

/** Reports: collections between dates, by employee, by customer with its graph, pending by customer and by group. */
public class ReportsTest extends AppTest {
	/**
	 * Every seeded date and every expected date is an offset from this single value.
	 */
	private static final LocalDate TODAY = LocalDate.now();

	/** Group 1 (1 lakh, 4 members: 25000 a month) started two months ago; Anil, Ravi, Sita in it; four payments. */
	private static void data() {
		// Plan 1 over 4 members gives 25000 per installment; duration 3 gives three installments.
		call("addGroup", "name", "G1", "date", day(TODAY.minusMonths(2), "d-M-yyyy"), "noOfMembers", "4",
				"commission", "2", "per_day_collection", "100", "duration", "3", "planId", "1");
		for (String n : new String[] { "Anil", "Ravi", "Sita" }) {
			// The first and third customers share a mobile number; only the second customer's
			// number is unique, and the SMS test checks it.
			call("addCustomer", "name", n, "mobile", n.equals("Ravi") ? "9222222222" : "9111111111", "email", "",
					"address", "");
			// Customer ids 1, 2 and 3 follow the order of creation.
			call("addCustomerToGroup", "groupId", "1", "customerId", n.equals("Anil") ? "1" : n.equals("Ravi") ? "2" : "3",
					"modeOfPayment", "0");
		}
		// Customer 1 pays 500 ten days ago to employee 1 (admin). Customer 2 pays 700 forty days
		// ago and 1000 today to employee 2 (agent), for installments 1 and 2. Customer 3 pays
		// nothing.
		pay("500", TODAY.minusDays(10), "1", "1", "1");
		pay("700", TODAY.minusDays(40), "2", "2", "1");
		pay("1000", TODAY, "2", "2", "2");
	}

	private static void pay(String amount, LocalDate d, String employee, String customer, String installment) {
		// Every payment goes to group 1 with payType 1, and the date is sent in d-M-yyyy form.
		call("paymentEntry", "amount", amount, "payDate", day(d, "d-M-yyyy"), "employeeId", employee, "customerId",
				customer, "groupId", "1", "installment", installment, "payType", "1");
	}

	/** Signs the admin in and opens the report of the given label from the drawer's "View Reports". */
	private static TabActivity report(String label) {
		TabActivity t = admin();
		drawer(t, "View Reports");
		tapRow((ListView) shown(t, ViewReportsFrag.class).getView().findViewById(R.id.lvListAllReports), label);
		return t;
	}

	/** Taps the date field and picks the day in the picker it opens. */
	private static void pick(TabActivity t, int field, LocalDate d) {
		click(t, field);
		// The picker opens asynchronously, so the test waits until it is both the latest dialog
		// and showing.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		DatePickerDialog p = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so March (month 3) is passed as 2.
		p.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
		p.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the date-set callback fill the field before the caller reads
		// it or clicks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of a row, joined by "|". */
	private static String row(Adapter a, int pos, ViewGroup parent) {
		String s = texts(a.getView(pos, null, parent), "|");
		// Drops the separator that texts() leaves after the last text, so "a|b|" becomes "a|b".
		return s.substring(0, s.length() - 1);
	}

	@Test
	public void collectionsBetweenDatesListsEveryCollectorsPayments() {
		data();
		TabActivity t = report("Collections Between Dates");
		shown(t, ReportBwDates.class);
		// Starting 20 days back takes in the payments made 10 days ago and today, but not the one
		// made 40 days ago.
		pick(t, R.id.etDateofStart, TODAY.minusDays(20));
		click(t, R.id.btGetReportByDate);
		ListView l = (ListView) t.findViewById(R.id.lvCollectionBwDates);
		waitRows(l, 2);
		assertEquals("Date :" + day(TODAY.minusDays(10), "dd-MM-yyyy") + "|Amt :500|By: Anil|To: admin", row(l.getAdapter(), 0, l));
		assertEquals("Date :" + day(TODAY, "dd-MM-yyyy") + "|Amt :1000|By: Ravi|To: agent", row(l.getAdapter(), 1, l));
		// 500 + 1000 = 1,500, shown with a thousands separator.
		assertEquals("Total Amount Collected: Rs. 1,500", text(t, R.id.tvTotal));
	}

	@Test
	public void byEmployeeListsThatEmployeesCollectionsAndRefusesStartAfterEnd() {
		data();
		TabActivity t = report("Collections by Employee");
		// agent is employee 2, who took both of customer 2's payments.
		tapRow((ListView) shown(t, ListAllEmployees.class).getView().findViewById(R.id.lvAllEmp), "agent");
		shown(t, ReportByEmp.class);
		// Starting 50 days back includes the 40-day-old payment: 700 + 1000 = 1,700. This report
		// formats its dates as dd/MMM/yyyy.
		pick(t, R.id.etDateofStart, TODAY.minusDays(50));
		click(t, R.id.btGetReportByDate);
		ListView l = (ListView) t.findViewById(R.id.lvEmpCollection);
		waitRows(l, 2);
		assertEquals("Date :" + day(TODAY.minusDays(40), "dd/MMM/yyyy") + "|Amount :700|Paid By: Ravi", row(l.getAdapter(), 0, l));
		assertEquals("Total Amount Collected: Rs. 1,700", text(t, R.id.tvTotal));

		// An end date 60 days back comes before the start date 50 days back, so the report is
		// refused.
		pick(t, R.id.etDateofEnd, TODAY.minusDays(60));
		click(t, R.id.btGetReportByDate);
		assertEquals("Invalid date", lastToast());
	}

	@Test
	public void byCustomerListsPaymentsAndDrawsThem() {
		data();
		TabActivity t = report("Payment History by Customer");
		tapRow((ListView) shown(t, ListAllCustomers.class).getView().findViewById(R.id.lvPersons), "Ravi");
		shown(t, ReportByCustomer.class);
		ListView l = (ListView) t.findViewById(R.id.lvCustomerCollection);
		waitRows(l, 2);
		assertEquals("Date :" + day(TODAY.minusDays(40), "dd-MM-yyyy") + "|Amount :700|Collected By: agent",
				row(l.getAdapter(), 0, l));
		// The same 700 + 1000, but this report prints the total without a thousands separator.
		assertEquals("Total Amount Collected: Rs. 1700", text(t, R.id.tvTotal));
		click(t, R.id.btViewGraph);
		GraphReport g = next(t, GraphReport.class);
		// The graph gets the amounts and the yyyy-MM-dd dates as string lists in its intent, in
		// payment order.
		assertEquals(Arrays.asList("700", "1000"), g.getIntent().getStringArrayListExtra("amount"));
		assertEquals(Arrays.asList(day(TODAY.minusDays(40), "yyyy-MM-dd"), day(TODAY, "yyyy-MM-dd")),
				g.getIntent().getStringArrayListExtra("dates"));
		// The chart container's first child is the GraphicalView that ChartFactory returns.
		assertTrue(((ViewGroup) g.findViewById(R.id.chart)).getChildAt(0) instanceof GraphicalView);
		// another screen, then back to the report, which loads again
		drawer(t, "View Reports");
		shown(t, ViewReportsFrag.class);
		t.onBackPressed();
		ListView again = (ListView) t.findViewById(R.id.lvCustomerCollection);
		// The adapter is set again after the reload, so the test waits for it before checking the
		// total.
		waitFor(() -> again.getAdapter() != null);
		assertEquals("Total Amount Collected: Rs. 1700", text(t, R.id.tvTotal));
	}

	@Test
	public void pendingByCustomerListsUnpaidInstallmentAndSendsReminder() {
		data();
		TabActivity t = report("Pending Payments");
		PendingRepTypeList p = next(t, PendingRepTypeList.class);
		tapRow((ListView) p.findViewById(R.id.lvPendingTypes), "Pending by Customer");
		ListCustomersForPending c = next(p, ListCustomersForPending.class);
		tapRow((ListView) c.findViewById(R.id.lvListCusForPending), "Ravi");
		PendingByCustomer v = next(c, PendingByCustomer.class);
		ListView l = (ListView) v.findViewById(R.id.lvListPendingHistory);
		// Three rows, one per installment of duration 3; the third installment has no payment.
		waitRows(l, 3);
		assertEquals("Installment No: 1|Amount Paid:700", row(l.getAdapter(), 0, l));
		assertEquals("Installment No: 3|Amount Paid: NOT PAID", row(l.getAdapter(), 2, l));
		// Tapping the unpaid third row offers a reminder; confirming it sends the SMS.
		l.performItemClick(l.getAdapter().getView(2, null, l), 2, 2);
		yes();
		waitToast("SMS Sent to 9222222222");
		// The shadow SmsManager keeps the last message, so its number and opening words can be
		// checked.
		assertEquals("9222222222", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertTrue(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText()
				.startsWith("Dear Customer, This is a remainder"));
	}

	@Test
	public void pendingByGroupListsEachMembersDues() {
		data();
		TabActivity t = report("Pending Payments");
		PendingRepTypeList p = next(t, PendingRepTypeList.class);
		tapRow((ListView) p.findViewById(R.id.lvPendingTypes), "Pending by Group");
		// ProgressDialog extends AlertDialog, so it is skipped while loading; the group chooser is
		// the first other AlertDialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("[G1]", Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AlertDialog d = dialog("G1");
		ListView l = d.getListView();
		// three installments so far of 25000 each, less what each paid
		assertEquals("Name: Anil|Pending:74500", row(l.getAdapter(), 0, l));
		assertEquals("Name: Ravi|Pending:73300", row(l.getAdapter(), 1, l));
		assertEquals("Name: Sita|Amount Paid: NOT PAID", row(l.getAdapter(), 2, l));
	}
}
