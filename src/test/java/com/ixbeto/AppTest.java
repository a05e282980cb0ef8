/*
 * Base class for the app's Robolectric tests, giving them a running StubServer and helpers that
 * drive the app's screens. Before each test it makes sure one StubServer listens on the port of
 * the app's url resource, and it resets the server's database. waitFor is the core helper: it
 * idles the main looper and re-checks a condition, so results that background tasks post to the
 * main thread get delivered. Helpers such as admin, agent, next, shown and tapRow build on
 * waitFor, each waiting for the screen or data it needs before acting. call reaches the server
 * directly, so tests can seed data before the app is launched.
 */
package com.ixbeto;

import static org.robolectric.Shadows.shadowOf;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbeto.chitappdemo.R;
import com.ixbeto.collection.SearchPersonsFragment;
import com.ixbeto.global.JSONParser;
import com.ixbeto.main.MainActivity;
import com.ixbeto.main.TabActivity;

import stubserver.Db;
import stubserver.StubServer;

/** Shared set-up: the server stand-in on the app's URL, a fresh database per test, and ways to drive the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private static StubServer server;

	@Before
	public void startServer() throws Exception {
		if (server == null)
			server = StubServer.start(Uri.parse(url()).getPort());
		// Reset on every test, even when the server was already running, so rows from one test
		// never reach the next.
		Db.reset();
	}

	/** Stops the server stand-in, as when it can't be reached; the next test starts it again. */
	public static void serverDown() {
		server.stop();
		// Clearing the field is what makes startServer start a fresh server before the next test.
		server = null;
	}

	/** Runs the main looper until the condition holds, while background tasks work. */
	public static void waitFor(BooleanSupplier done) {
		// The deadline is 15000 ms on the wall clock. The condition is checked right after the
		// first idle, so a condition that already holds returns without sleeping.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling runs every task posted to the main looper so far, such as callbacks of
			// finished background tasks, before the condition is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				// The short pause gives background threads time to progress between polls.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// The interrupt is rethrown unchecked, so callers of waitFor declare no checked
				// exception.
				throw new RuntimeException(e);
			}
		}
	}

	/** Sends one request as the app does, for a test's own data. */
	public static JSONObject call(String tag, String... keyValues) {
		// The tag names the server action, and the remaining arguments are read as key, value
		// pairs. For example, call("archiveGroup", "groupId", "1") posts tag=archiveGroup and
		// groupId=1. An odd number of keyValues throws ArrayIndexOutOfBoundsException.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", tag));
		for (int i = 0; i < keyValues.length; i += 2)
			params.add(new BasicNameValuePair(keyValues[i], keyValues[i + 1]));
		// This goes through the app's own JSONParser, so the request is encoded as the app encodes
		// it, and it runs on the calling thread.
		return new JSONParser().makeHttpRequest(url(), "POST", params);
	}

	/** The app's server address, the string resource url. */
	public static String url() {
		return RuntimeEnvironment.getApplication().getString(R.string.url);
	}

	public static MainActivity launch() {
		// setup drives the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void click(Activity a, int id) {
		// performClick runs the click listener synchronously. Background work it starts still
		// needs a waitFor.
		a.findViewById(id).performClick();
	}

	/** Signs in through the login form and waits until the app reacts. */
	public static void signIn(MainActivity a, String user, String pass) {
		type(a, R.id.etUname, user);
		type(a, R.id.etPass, pass);
		click(a, R.id.btSubmit);
	}

	/** Signs the admin in; its home once the tabs are in and the first plan tab has loaded its groups. */
	public static TabActivity admin() {
		MainActivity a = launch();
		signIn(a, "admin", "admin");
		// The login answer arrives asynchronously, so next polls until MainActivity asks to start
		// TabActivity.
		TabActivity t = next(a, TabActivity.class);
		// the tabs, one per plan and two more, are all added at once when the plans have loaded
		waitFor(() -> t.getSupportActionBar().getTabCount() > 0);
		// the first plan tab's group list loads in a chain of tasks: let it end before another tab is chosen
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return t;
	}

	/** Signs the agent in and waits until the collection list has loaded. */
	public static MainActivity agent() {
		MainActivity a = launch();
		signIn(a, "agent", "agent");
		// The agent stays on MainActivity, so a successful sign-in shows as SearchPersonsFragment
		// in content_frame rather than as a new activity.
		shown(a, SearchPersonsFragment.class);
		waitFor(() -> ((ListView) a.findViewById(R.id.lvPersons)).getAdapter() != null);
		return a;
	}

	/** Starts the activity the given one asked for, waiting for the request. */
	public static <T extends Activity> T next(Activity a, Class<T> expected) {
		// peek leaves the intent queued and get then consumes it, so a second next on the same
		// activity waits for a newer start.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		// A start of any other activity fails the test at once instead of timing out.
		if (!i.getComponent().getClassName().equals(expected.getName()))
			throw new AssertionError("started " + i.getComponent().getClassName());
		// The activity is built from the app's own intent, so the extras it carries reach
		// onCreate.
		return Robolectric.buildActivity(expected, i).setup().get();
	}

	/** The fragment now in content_frame, once it is of the given class. */
	public static <T extends Fragment> T shown(FragmentActivity a, Class<T> cls) {
		// This waits on the class, not on any fragment being present, since content_frame may
		// still hold the previous fragment.
		waitFor(() -> cls.isInstance(a.getSupportFragmentManager().findFragmentById(R.id.content_frame)));
		return cls.cast(a.getSupportFragmentManager().findFragmentById(R.id.content_frame));
	}

	/** Taps the row of a list that shows the given text. */
	public static void tapRow(ListView list, String label) {
		// Polling is needed because the adapter is often set or refilled by a background load.
		waitFor(() -> row(list, label) >= 0);
		int pos = row(list, label);
		// The row view is built from the adapter rather than taken from the list's children, so
		// the row need not be laid out. performItemClick then reaches the list's item click
		// listener with that position and the adapter's id.
		View v = list.getAdapter().getView(pos, null, list);
		list.performItemClick(v, pos, list.getAdapter().getItemId(pos));
	}

	/**
	 * Returns the first matching position, or -1 when there is no adapter or no match. A row
	 * matches by substring of either the item's string form or the joined texts of its row view,
	 * so "Beta" would also match a row reading "Betamax".
	 */
	private static int row(ListView list, String label) {
		if (list.getAdapter() == null)
			return -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (String.valueOf(list.getAdapter().getItem(i)).contains(label) || rowText(list, i).contains(label))
				return i;
		return -1;
	}

	private static String rowText(AdapterView<?> list, int pos) {
		return texts(list.getAdapter().getView(pos, null, list), " ");
	}

	/** The texts of the view and of the views in it, in order, each followed by the given separator. */
	public static String texts(View v, String separator) {
		StringBuilder sb = new StringBuilder();
		collect(v, separator, sb);
		return sb.toString();
	}

	/**
	 * A depth-first walk in child order, so texts come out in layout order. For example, a row
	 * with TextViews "Bala" and "Group: Beta" yields "Bala Group: Beta " with a space separator.
	 */
	private static void collect(View v, String separator, StringBuilder sb) {
		if (v instanceof TextView)
			sb.append(((TextView) v).getText()).append(separator);
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				collect(((android.view.ViewGroup) v).getChildAt(i), separator, sb);
	}

	/** Waits until the list shows the given number of rows. */
	public static void waitRows(ListView l, int n) {
		// A null adapter counts as not yet loaded, so n = 0 waits for an adapter that is set but
		// empty.
		waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == n);
	}

	/** A context menu item for the list row at the given position, as a long press on that row gives it. */
	public static MenuItem item(int id, int position) {
		// The override supplies the AdapterContextMenuInfo from which a context menu handler reads
		// the row position. The position doubles as the id, and the target view is null.
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		};
	}

	/** Clicks the positive button of the latest alert dialog. */
	public static void yes() {
		// This does not wait, so call it only once the dialog is known to be showing, for example
		// after dialog().
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The latest alert dialog, once it is the one with the given title. */
	public static AlertDialog dialog(String title) {
		// Matching by title keeps an older alert dialog from being taken for the one the test
		// expects next.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The error shown on the form field. */
	public static String error(Activity a, int id) {
		// String.valueOf turns a field with no error into the string "null".
		return String.valueOf(((EditText) a.findViewById(id)).getError());
	}

	public static String day(LocalDate d, String pattern) {
		// The English locale keeps month and day names the same whatever the machine's default
		// locale.
		return d.format(DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH));
	}

	/** Opens a drawer entry by its label, on the admin's home once its tabs (which take content_frame) are in. */
	public static void drawer(Activity a, String label) {
		// On TabActivity the tabs take content_frame when they arrive, so a drawer entry tapped
		// earlier could have its fragment replaced. The tabs are therefore awaited first.
		if (a instanceof TabActivity)
			waitFor(() -> ((TabActivity) a).getSupportActionBar().getTabCount() > 0);
		tapRow((ListView) a.findViewById(R.id.left_drawer), label);
		// Idling runs what the tap posted to the main looper, such as a fragment transaction.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static void waitToast(String text) {
		// Comparing with text.equals means a missing latest toast just keeps the loop waiting.
		waitFor(() -> text.equals(lastToast()));
	}
}
