/*
 * Robolectric tests of the drawer's tool screens. They cover the commission preference feeding the
 * amount an agent collects, the About Us version and website link, and the database backup with
 * and without the stub server. Data is seeded by calls to the stub server before the app is
 * driven. Results are checked on screen, through toasts, or in the dump file the backup writes.
 */
package com.ixbeto.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.preference.EditTextPreference;
import android.widget.ListView;

import com.ixbeto.AppTest;
import com.ixbeto.chitappdemo.R;
import com.ixbeto.collection.AddAmountPerson;

/** Settings, About Us and the database backup, from the drawer. */
public class ToolsTest extends AppTest {

	@SuppressWarnings("deprecation")
	@Test
	public void commissionSetInSettingsIsWhatTheCollectionUses() {
		// One group of 10 members at commission 5, with one customer in it and an auction
		// withdrawal of 80000, which gives the discount used below.
		call("addGroup", "name", "G1", "date", "1-1-2014", "noOfMembers", "10", "commission", "5",
				"per_day_collection", "100", "duration", "10", "planId", "1");
		call("addCustomer", "name", "Ravi Kumar", "mobile", "9876543210", "email", "r@example.com", "address", "Town");
		call("addCustomerToGroup", "groupId", "1", "customerId", "1", "modeOfPayment", "0");
		call("auctionResultEntry", "withdrawnAmount", "80000", "auctionId", "1", "customerId", "1");
		MainActivity a = agent();
		drawer(a, "Settings");
		settings s = next(a, settings.class);
		EditTextPreference pct = (EditTextPreference) s.findPreference("percentageCommission");
		// The stored commission starts at 5, so setting 10 is a real change.
		assertEquals("5", pct.getText());
		tapRow(s.getListView(), "Commission (%)");
		// The value is typed into the preference dialog and confirmed as a user would do it;
		// finishing settings returns to the agent's list.
		pct.getEditText().setText("10");
		yes();
		s.finish();

		// discount 20000 less commission 10000 (10% of 100000), shared by 10: due 10000 - 1000
		tapRow((ListView) a.findViewById(R.id.lvPersons), "Ravi Kumar");
		AddAmountPerson pay = next(a, AddAmountPerson.class);
		waitFor(() -> text(pay, R.id.tvAmtToCollect).length() > 0);
		// Rs.9,000 comes from the new 10 percent commission. With the old 5 percent, the discount
		// would be 20000 - 5000 = 15000, giving 1500 off and a due of 8,500.
		assertEquals("Collect Monthly Rs.9,000.", text(pay, R.id.tvAmtToCollect));
	}

	@Test
	public void aboutUsShowsTheVersion() {
		MainActivity a = agent();
		drawer(a, "About Us");
		assertEquals("Version 1.0", text(next(a, AboutUs.class), R.id.tvVersionNumber));
	}

	@Test
	public void emptyClientWebsiteOpensNothing() {
		MainActivity a = agent();
		drawer(a, "About Us");
		AboutUs about = next(a, AboutUs.class);
		// as on a device, an address that no application takes is not started
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// The website field is empty, so no activity resolves the link and the app shows this
		// toast instead.
		click(about, R.id.tvWebsite);
		assertEquals("No Application to Open the Website", lastToast());
	}

	@Test
	public void backUpWithoutServerFails() {
		TabActivity t = admin();
		// The server goes down only after the admin has signed in, so only the backup request
		// fails.
		serverDown();
		drawer(t, "BackUp Database");
		yes();
		waitToast("Backup Failed");
	}

	@Test
	public void backUpDatabaseWritesADump() throws Exception {
		File dump = new File(System.getProperty("java.io.tmpdir"), "chit-backup.sql");
		// Deleted first so that a dump left by an earlier run cannot pass the check.
		dump.delete();
		TabActivity t = admin();
		drawer(t, "BackUp Database");
		yes();
		waitToast("Backup Successful");
		// 'agent' is a seeded username, so finding it in quotes shows that table rows were written
		// as SQL.
		assertTrue(new String(Files.readAllBytes(dump.toPath()), "UTF-8").contains("'agent'"));
	}
}
