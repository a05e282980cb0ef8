/*
 * Drives the cheque screens as a signed-in agent would and checks both what the screens show and
 * the rows stored on the server. Each test seeds the shared customers and groups with data(),
 * signs in with agent(), then reaches the entry screen through the drawer's cheque options or
 * through a context menu on the collection list. entry() waits for the installment spinner to fill
 * before the form is touched. fill() submits and waits for the success toast, so the query on the
 * collection table runs only after the booking has reached the server.
 */
package com.ixbeto.cheque;

import static com.ixbeto.collection.CollectionTest.data;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixbeto.AppTest;
import com.ixbeto.chitappdemo.R;
import com.ixbeto.collection.SearchPersonsFragment;
import com.ixbeto.main.MainActivity;

import stubserver.Db;

/** Cheques: entry from the drawer and from the collection list, and cheques to be realized on a date. */
public class ChequeTest extends AppTest {
	/**
	 * Selects only the columns a cheque booking sets, so each test can compare the whole result as
	 * one JSON string.
	 */
	private static final String BOOKED = "SELECT customer_id, group_id, employee_id, installment, amount, pay_type,"
			+ " number, realisation_date FROM collection";
	private MainActivity main;

	/** Drawer "Cheque Collection", then the option with the given label. */
	private void option(String label) {
		drawer(main, "Cheque Collection");
		// The options fragment must be showing before its list is looked up, and tapRow picks the
		// row by its label rather than by its position.
		tapRow((ListView) shown(main, ChequeOptions.class).getView().findViewById(R.id.lvChequeOptions), label);
	}

	/** The entry screen once its installments have loaded. */
	private ChequeCollectionEntry entry() {
		ChequeCollectionEntry c = next(main, ChequeCollectionEntry.class);
		// The spinner fills asynchronously, and 20 entries matches the 20-installment duration
		// both seeded groups get, so reaching that count means loading is done.
		waitFor(() -> ((Spinner) c.findViewById(R.id.spInstallmentNo)).getCount() == 20);
		return c;
	}

	/**
	 * Fills a valid cheque form and books it; the same values serve both booking tests, so their
	 * expected rows differ only in customer and group.
	 */
	private static void fill(ChequeCollectionEntry c) {
		type(c, R.id.etChequeNo, "778899");
		type(c, R.id.etChequeRealizationDate, "20-12-2026");
		type(c, R.id.etNewAmount, "5000");
		((Spinner) c.findViewById(R.id.spInstallmentNo)).setSelection(2);
		// Spinner index 2 is stored as installment 3, because positions start at installment 1.
		click(c, R.id.btPaySubmit);
		// Blocks until the server has answered, so the caller's database check sees the new row.
		waitToast("Payment Added Successfully!!");
	}

	@Test
	public void chequeEntryFromTheDrawerIsBookedForTheChosenCustomer() {
		data();
		main = agent();
		option("Cheque Collection Entry");
		ListView persons = (ListView) shown(main, SearchPersonsForCheque.class).getView().findViewById(R.id.lvPersons);
		tapRow(persons, "Ravi Kumar");
		ChequeCollectionEntry c = entry();
		// The header joins the chosen customer's name with the payment kind.
		assertEquals("Ravi Kumar- Cheque", text(c, R.id.tvCustomerName));
		click(c, R.id.btPaySubmit);
		// Submitting the empty form stops at the cheque number check, which is reported on that
		// field.
		assertEquals("Cheque No Cannot be empty", error(c, R.id.etChequeNo));
		fill(c);
		// Customer 2 belongs to group 2 and the signed-in agent is employee 2; the cheque is
		// stored with pay_type 2, and its realisation date is turned from day-month-year into ISO
		// form.
		assertEquals("[{\"customer_id\":2,\"group_id\":2,\"employee_id\":2,\"installment\":3,\"amount\":5000,"
				+ "\"pay_type\":2,\"number\":\"778899\",\"realisation_date\":\"2026-12-20\"}]", Db.query(BOOKED).toString());
	}

	@Test
	public void amountTypedKeyByKeyKeepsZerosInTheFraction() {
		data();
		main = agent();
		option("Cheque Collection Entry");
		tapRow((ListView) shown(main, SearchPersonsForCheque.class).getView().findViewById(R.id.lvPersons), "Arati");
		EditText amount = (EditText) entry().findViewById(R.id.etNewAmount);
		// Appending one key at a time runs the field's formatting after every character, so the
		// zeros in the fraction must survive each reformat.
		assertEquals("10.05", keys(amount, "10.05"));
		// A comma is added once the integer part reaches four digits, while the trailing zero of
		// the fraction is kept.
		assertEquals("1,234.50", keys(amount, "1234.50"));
	}

	/** Types into the cleared field key by key, as a person does, and gives what it shows. */
	private static String keys(EditText field, String typed) {
		// Starting from empty keeps the second check independent of the first value.
		field.setText("");
		for (char key : typed.toCharArray())
			field.append(String.valueOf(key));
		return field.getText().toString();
	}

	@Test
	public void chequeFromTheListContextMenuIsBookedForThatRow() {
		data();
		main = agent();
		SearchPersonsFragment f = shown(main, SearchPersonsFragment.class);
		// The filter leaves a single row, so menu position 0 is customer 3, whom data() puts in
		// group 1 as the expected row shows.
		type(main, R.id.etSearch, "anil");
		f.onContextItemSelected(item(R.id.cheque, 0));
		ChequeCollectionEntry c = entry();
		assertEquals("Anil Raj- Cheque", text(c, R.id.tvCustomerName));
		fill(c);
		assertEquals("[{\"customer_id\":3,\"group_id\":1,\"employee_id\":2,\"installment\":3,\"amount\":5000,"
				+ "\"pay_type\":2,\"number\":\"778899\",\"realisation_date\":\"2026-12-20\"}]", Db.query(BOOKED).toString());
	}

	@Test
	public void chequesToBeRealizedOnADateAreListed() {
		data();
		main = agent();
		// Each entry is a cheque number, a customer id and a realisation date; two of the three
		// share the date searched for below.
		String[][] cheques = { { "111", "2", "20-12-2026" }, { "222", "3", "21-12-2026" }, { "333", "1", "20-12-2026" } };
		// All three are booked straight through the server call as cheques (payType 2) of 12500,
		// so the list has rows without going through the entry form.
		for (String[] q : cheques)
			call("paymentEntry", "amount", "12500", "payDate", "1-12-2026", "employeeId", "2", "customerId", q[1],
					"groupId", "1", "installment", "1", "payType", "2", "number", q[0], "realisationDate", q[2]);
		option("View Pending Cheques By Date");
		ChequesToBeRealizedByDate f = shown(main, ChequesToBeRealizedByDate.class);
		type(main, R.id.etDateofCheque, "");
		click(main, R.id.btGetChequesByDate);
		// An empty date is refused on the field before any request is made.
		assertEquals("Date Cannot be Empty", error(main, R.id.etDateofCheque));
		type(main, R.id.etDateofCheque, "20-12-2026");
		click(main, R.id.btGetChequesByDate);
		ListView list = (ListView) f.getView().findViewById(R.id.lvChequeHistory);
		// The adapter is set only once the reply arrives.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		// Only the two cheques due on the searched date are listed, and position 1 holds the
		// later-booked one, from customer 1.
		android.view.View row = list.getAdapter().getView(1, null, list);
		assertEquals("Cheque No:333", ((TextView) row.findViewById(R.id.tvDate)).getText().toString());
		// The amount is shown with its thousands grouped.
		assertEquals("Amount :12,500", ((TextView) row.findViewById(R.id.tvAmountRecvd)).getText().toString());
		assertEquals("Paid By: Arati", ((TextView) row.findViewById(R.id.tvPaidByCus)).getText().toString());
	}
}
