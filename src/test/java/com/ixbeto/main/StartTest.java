/*
 * Robolectric tests of the first screen. Launching MainActivity shows LoginFragment, and an empty
 * user name is refused. The admin's sign-in hands over to TabActivity, which shows two plan tabs
 * and two auction tabs. The agent stays in MainActivity on the collection list, and a wrong
 * password keeps the login form.
 */
package com.ixbeto.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;
import com.ixbeto.AppTest;
import com.ixbeto.chitappdemo.R;
import com.ixbeto.collection.SearchPersonsFragment;

/** The start: the login form, and signing in against the server stand-in. */
public class StartTest extends AppTest {

	@Test
	public void launchShowsLoginAndEmptyUserNameIsRefused() {
		MainActivity a = launch();
		assertNotNull(shown(a, LoginFragment.class));
		click(a, R.id.btSubmit);
		// The refusal appears as the field's error, not as a toast.
		assertEquals("UserName Cannot be empty", String.valueOf(((EditText) a.findViewById(R.id.etUname)).getError()));
	}

	@Test
	public void adminSignInOpensTabPerPlan() {
		MainActivity a = launch();
		signIn(a, "admin", "admin");
		TabActivity t = next(a, TabActivity.class);
		assertTrue(a.isFinishing());
		// The tabs appear only after loading, so the count is awaited before the labels are read.
		waitFor(() -> t.getSupportActionBar().getTabCount() == 4);
		ActionBar bar = t.getSupportActionBar();
		assertEquals("1 Lakh Plan", bar.getTabAt(0).getText());
		assertEquals("2 Lakh Plan", bar.getTabAt(1).getText());
		assertEquals("Auctions", bar.getTabAt(2).getText());
		assertEquals("Auction History", bar.getTabAt(3).getText());
	}

	@Test
	public void agentSignInSendsLocationAndOpensCollectionList() {
		MainActivity a = launch();
		signIn(a, "agent", "agent");
		assertNotNull(shown(a, SearchPersonsFragment.class));
		// employee_id 2 is the agent account; the row appears asynchronously.
		waitFor(() -> stubserver.Db.query("SELECT * FROM location WHERE employee_id = 2").length() == 1);
	}

	@Test
	public void wrongPasswordShowsInvalidCredentials() {
		MainActivity a = launch();
		signIn(a, "admin", "nope");
		waitFor(() -> text(a, R.id.tvError).equals("Invalid Credentials"));
		// No activity is started, so the user stays on the login form.
		assertTrue(shadowOf(a).peekNextStartedActivity() == null);
	}
}
