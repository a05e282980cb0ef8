/*
 * Starts the app on the login screen inside the shared drawer layout, and ties the drawer's lock
 * to the stored sign-in flag. The lock is checked once at creation and again whenever the back
 * stack changes. setUpDrawer is the common builder, which TabActivity also calls.
 */
package com.ixbeto.main;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.ixbeto.chitappdemo.R;
import com.ixbeto.global.MyFunctions;

/**
 * Launcher. Shows LoginFragment; a collection agent stays here after signing in, with a drawer of
 * the agent's jobs. The drawer stays locked closed until someone is signed in.
 */
public class MainActivity extends SherlockFragmentActivity {

	DrawerLayout mDrawerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setUpDrawer must run first: it sets the content view, so the drawer exists when
		// updateDrawerLock runs.
		mDrawerLayout = setUpDrawer(this, R.array.agentDrawerItems);
		updateDrawerLock();
		// LoginFragment opens the agent's screen with a back stack entry, so sign-in is seen here
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				updateDrawerLock();
			}
		});
		// On recreation the fragment manager restores the current screen itself. Adding
		// LoginFragment again would stack a second one on top.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(R.id.content_frame, new LoginFragment()).commit();
	}

	private void updateDrawerLock() {
		// Only a stored value of 1 counts as signed in. The default 0, or any other value, locks
		// the drawer closed.
		boolean signedIn = MyFunctions.getSharedPrefs(this, "signInStatus", 0) == 1;
		mDrawerLayout.setDrawerLockMode(signedIn ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	/**
	 * Used by MainActivity and TabActivity: sets the drawer layout as content view and fills the
	 * drawer with the given labels, routed by DrawerLayoutOnItemClick.
	 */
	static DrawerLayout setUpDrawer(SherlockFragmentActivity activity, int labels) {
		// Must come before the findViewById calls below, which look up views in this layout.
		activity.setContentView(R.layout.activity_main);
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		ListView list = (ListView) activity.findViewById(R.id.left_drawer);
		list.setAdapter(new ArrayAdapter<String>(activity, R.layout.drawer_list_item, R.id.TextView1,
				activity.getResources().getStringArray(labels)));
		list.setOnItemClickListener(new DrawerLayoutOnItemClick(drawer, list, activity,
				activity.getSupportFragmentManager()));
		return drawer;
	}
}
