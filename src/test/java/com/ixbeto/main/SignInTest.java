/*
 * Robolectric tests of signing in and out. They drive MainActivity and TabActivity through
 * AppTest's helpers, feed positions to the shadow LocationManager, and check what reached the stub
 * server with SQL on its location table. Tracking is checked by reading the text rows that the map
 * stub lays out for each marker. Signing out is checked in three ways: the login screen stays put,
 * no further activity is started, and the drawer is locked shut.
 */
package com.ixbeto.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ListView;

import com.ixbeto.AppTest;
import com.ixbeto.chitappdemo.R;
import com.ixbeto.collection.SearchPersonsFragment;
import com.ixbeto.tracking.ListEmpForTracking;
import com.ixbeto.tracking.MapLocations;

import stubserver.Db;

/** Signing in at start, the agent's location, tracking it, and signing out. */
public class SignInTest extends AppTest {

	@Test
	public void agentLocationIsSentAtSignInAndAgainOnAutomaticSignIn() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// The provider switch and the simulated position are both set before signIn, so a position
		// is already at hand when the sign-in happens.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(location(LocationManager.GPS_PROVIDER, 17.385, 78.4867));
		signIn(launch(), "agent", "agent");
		// Exactly one row is expected, because the first sign-in sends one position; the row is
		// awaited rather than asserted at once.
		waitFor(() -> Db.query("SELECT * FROM location").length() == 1);

		// without GPS the network's position is sent
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).simulateLocation(location(LocationManager.NETWORK_PROVIDER, 12.97, 77.59));
		// No signIn call is made here, so this launch takes the automatic path; the count reaching
		// 2 shows it sent the network position.
		MainActivity again = launch();
		shown(again, SearchPersonsFragment.class);
		waitFor(() -> Db.query("SELECT * FROM location").length() == 2);
		// Ordered by location_id: first the GPS position from the first sign-in, then the network
		// one. Both rows belong to employee 2, the agent account.
		assertEquals("[{\"employee_id\":2,\"latitude\":17.385,\"longitude\":78.4867},"
				+ "{\"employee_id\":2,\"latitude\":12.97,\"longitude\":77.59}]",
				Db.query("SELECT employee_id, latitude, longitude FROM location ORDER BY location_id").toString());
	}

	@Test
	public void automaticSignInWithoutServerStillOpensTheCollectionList() {
		agent();
		// The server goes down only after the agent is signed in, so the relaunch meets an
		// unreachable server while a sign-in is on record.
		serverDown();
		MainActivity again = launch();
		waitFor(() -> ShadowToast.showedToast("No Response from the Server"));
		// Despite the failed request, the agent still lands on SearchPersonsFragment and not on
		// the login form.
		shown(again, SearchPersonsFragment.class);
	}

	/**
	 * Only the provider, latitude and longitude are set; time and accuracy keep Location's
	 * defaults.
	 */
	private static Location location(String provider, double latitude, double longitude) {
		Location l = new Location(provider);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		return l;
	}

	@Test
	public void adminIsSignedInAutomaticallyAtStart() {
		admin();
		MainActivity again = launch();
		next(again, TabActivity.class);
		// Finishing shows that MainActivity does not stay underneath TabActivity.
		assertTrue(again.isFinishing());
	}

	@Test
	public void logoutReturnsToLoginAndStaysSignedOut() {
		TabActivity t = admin();
		drawer(t, "Logout");
		yes();
		MainActivity login = next(t, MainActivity.class);
		assertTrue(t.isFinishing());
		shown(login, LoginFragment.class);
		// Nothing is queued after the login screen and the drawer is locked closed, so a
		// signed-out user is neither sent on nor able to reach drawer items.
		assertNull(shadowOf(login).peekNextStartedActivity());
		assertFalse(login.isFinishing());
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
				((DrawerLayout) login.findViewById(R.id.drawer_layout)).getDrawerLockMode(Gravity.START));
	}

	@Test
	public void trackEmployeesShowsTheAgentsLocationsAsMarkers() {
		// Two positions for employee 2 (the agent) on different days, plus a second employee with
		// no positions for the empty case below.
		call("addLocation", "latitude", "17.385", "longitude", "78.4867", "dateTime", "2014-03-05 10:07:33.517",
				"employeeId", "2");
		call("addLocation", "latitude", "17.4", "longitude", "78.5", "dateTime", "2014-03-06 09:00:00.0",
				"employeeId", "2");
		call("addEmployee", "username", "ravi", "password", "r", "designation", "Agent", "accessType",
				"Collection Agent", "mobile", "9", "email", "r@example.com", "address", "Town");
		TabActivity t = admin();
		drawer(t, "Track Employees");
		ListView agents = (ListView) shown(t, ListEmpForTracking.class).getView().findViewById(R.id.lvAllEmp);
		tapRow(agents, "agent");
		MapLocations map = next(t, MapLocations.class);
		// Markers arrive asynchronously, so the test waits for the later day before checking both
		// lines in order. Each line is the title followed by the LatLng text, and the time keeps
		// whole seconds only, with its fraction dropped.
		waitFor(() -> markers(map).contains("2014-03-06"));
		assertEquals("2014-03-05 10:07:33 (17.385, 78.4867)\n2014-03-06 09:00:00 (17.4, 78.5)\n", markers(map));

		// The second employee has no stored positions, so only the toast reports anything.
		tapRow(agents, "ravi");
		next(t, MapLocations.class);
		waitToast("No Stored Location Available to Display");
	}

	/** The maps stand-in lists each marker as a line of text. */
	private static String markers(MapLocations map) {
		// Reads the text rows that the SupportMapFragment stub builds inside the map fragment's
		// view, with a newline after each.
		return texts(map.getSupportFragmentManager().findFragmentById(R.id.map).getView(), "\n");
	}
}
