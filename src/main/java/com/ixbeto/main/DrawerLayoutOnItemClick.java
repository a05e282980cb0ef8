/*
 * Routes taps on the navigation drawer's rows to the matching screen. onItemClick reads the tapped
 * row's label and compares it, ignoring case, with a fixed set of menu titles. A match closes the
 * drawer and then either starts an activity or swaps a fragment into the host's content frame.
 * Logout and database backup first ask for confirmation in a dialog. The drawer, list, host
 * activity and fragment manager arrive through the constructor, so the host must build this
 * listener after creating them.
 */
package com.ixbeto.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbeto.archived.ArchivedGroupListFragment;
import com.ixbeto.auction.FutureAuctionsList;
import com.ixbeto.auction.PredictAuctionDate;
import com.ixbeto.auction.SMSNotifierFragment;
import com.ixbeto.cheque.ChequeOptions;
import com.ixbeto.chitappdemo.R;
import com.ixbeto.customerManagement.ManageCustomers;
import com.ixbeto.customers.AddNewCustomer;
import com.ixbeto.employee.AddNewEmployee;
import com.ixbeto.employee.ChangeEmpPassword;
import com.ixbeto.employee.ManageEmployees;
import com.ixbeto.global.MyFunctions;
import com.ixbeto.reports.ViewReportsFrag;
import com.ixbeto.tracking.ListEmpForTracking;

public class DrawerLayoutOnItemClick implements AdapterView.OnItemClickListener //listener for the drawer's list view
{
	public DrawerLayout mDrawerLayout;

	public ListView mDrawerList;

	/**
	 * Serves as the Context for intents and dialogs, and as the Activity that logout finishes.
	 */
	public Activity context;

	/**
	 * Menu fragments are committed through this manager into R.id.content_frame, so the host
	 * layout must contain that container.
	 */
	public FragmentManager manager;

	public DrawerLayoutOnItemClick(DrawerLayout mDrawerLayout,
			ListView mDrawerList, Activity c,
			FragmentManager manager) 
	{
		this.mDrawerLayout = mDrawerLayout;

		this.mDrawerList = mDrawerList;

		context = c;

		this.manager = manager;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) // On item click listener for the left drawer
	{
		// Dispatch goes by visible text, not by position or id, so changing a row's title stops
		// its branch from matching. Every title tested below differs from the others even ignoring
		// case, so at most one branch runs per tap, and an unknown title does nothing.
		TextView tvClicked = (TextView) view.findViewById(R.id.TextView1);
		String Clicked = tvClicked.getText().toString();

		if (Clicked
				.equalsIgnoreCase("Add Customer")) // If "Add Customer" from the left drawer is clicked
		{
			mDrawerLayout.closeDrawers();

			context.startActivity(new Intent(context,
					AddNewCustomer.class));
		}
		if (Clicked
				.equalsIgnoreCase("Settings")) // If "settings" from the left drawer is clicked
		{
			mDrawerLayout.closeDrawers();

			context.startActivity(new Intent(context,
					settings.class));
		}
		if (Clicked
				.equalsIgnoreCase("Manage Customers")) // IF "Manage Customers" from the left drawer is clicked
		{
			// Fragment entries close the drawer first and then replace whatever fragment is in
			// content_frame. addToBackStack lets Back undo the replace and bring the previous
			// fragment back.
			mDrawerLayout.closeDrawers();

			FragmentTransaction ft = manager
					.beginTransaction();
			ManageCustomers llf = new ManageCustomers();
			ft.replace(R.id.content_frame, llf);
			// Back stack names repeat across entries; "toAddEmp" also labels Add Employee, and
			// "toViewReports" labels five entries. A plain Back press pops the latest entry
			// whatever its name.
			ft.addToBackStack("toAddEmp");
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();

		}
		if (Clicked
				.equalsIgnoreCase("Add Employee")) // IF "Add Employee" from the left drawer is clicked
		{
			mDrawerLayout.closeDrawers();

			FragmentTransaction ft = manager
					.beginTransaction();
			AddNewEmployee llf = new AddNewEmployee();
			ft.replace(R.id.content_frame, llf);
			ft.addToBackStack("toAddEmp");
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
		}
		if (Clicked
				.equalsIgnoreCase("Logout")) // If "Logout" from the left drawer is clicked
		{
			// Logout leaves the drawer open until the user confirms; choosing no dismisses only
			// the dialog.
			new AlertDialog.Builder(context)
					.setTitle("Logout?")
					.setMessage("Are you sure you want to Logout?")
					.setPositiveButton(
							android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									mDrawerLayout
											.closeDrawers();

									// Resetting both flags to 0 stops LoginFragment from skipping
									// the form on the next start, since it checks signInStatus and
									// typeofuser together.
									MyFunctions
											.setSharedPrefs(
													context,
													"signInStatus", 0);
									MyFunctions
											.setSharedPrefs(
													context,
													"typeofuser", 0);

									// Finishing this activity after starting MainActivity removes
									// it from the back stack, so Back from the login screen cannot
									// return to the signed-in screens.
									context.startActivity(new Intent(
											context,
											MainActivity.class));
									context.finish();
								}
							})
					.setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									// do nothing
								}
							})
					.setIcon(
							android.R.drawable.ic_dialog_alert)
					.show();
		}
		if (Clicked
				.equalsIgnoreCase("Predict Auction Date")) // IF predict auction date is clicked
		{
			mDrawerLayout.closeDrawers();

			FragmentTransaction ft = manager
					.beginTransaction();
			PredictAuctionDate llf = new PredictAuctionDate();
			ft.replace(R.id.content_frame, llf);
			ft.addToBackStack("toPredictAuction");
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();

		}
		if (Clicked
				.equalsIgnoreCase("Change Password")) // IF "Change password" is clicked
		{
			mDrawerLayout.closeDrawers();

			FragmentTransaction ft = manager
					.beginTransaction();
			ChangeEmpPassword llf = new ChangeEmpPassword();
			ft.replace(R.id.content_frame, llf);
			// Here the transition is set before addToBackStack. Both calls only configure the
			// transaction, so their order makes no difference until commit.
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack("toChangePass");
			ft.commit();
		}
		if (Clicked
				.equalsIgnoreCase("Send Auction SMS")) // IF "Send Auction SMS" is clicked
		{
			mDrawerLayout.closeDrawers();

			FragmentTransaction ft = manager
					.beginTransaction();
			SMSNotifierFragment llf = new SMSNotifierFragment();
			ft.replace(R.id.content_frame, llf);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack("toSmsSender");
			ft.commit();
		}
		if (Clicked
				.equalsIgnoreCase("View Reports")) // IF "View Reports" is clicked
		{
			mDrawerLayout.closeDrawers();

			FragmentTransaction ft = manager
					.beginTransaction();
			ViewReportsFrag llf = new ViewReportsFrag();
			ft.replace(R.id.content_frame, llf);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack("toViewReports");
			ft.commit();
		}
		if (Clicked
				.equalsIgnoreCase("About Us")) // If "About Us is clicked
		{
			mDrawerLayout.closeDrawers();

			// Activity entries open a separate screen over the host without touching the content
			// frame, so Back returns to whatever fragment was showing.
			context.startActivity(new Intent(context,
					AboutUs.class));
		}
		if (Clicked.equalsIgnoreCase("Manage Employees")) // IF "Manage Employees is clicked
		{
			mDrawerLayout.closeDrawers();

			FragmentTransaction ft = manager
					.beginTransaction();
			ManageEmployees llf = new ManageEmployees();
			ft.replace(R.id.content_frame, llf);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack("toViewReports");
			ft.commit();
		}
		if (Clicked.equalsIgnoreCase("Track Employees")) // IF "Track Employees is clicked
		{
			mDrawerLayout.closeDrawers();

			FragmentTransaction ft = manager
					.beginTransaction();
			ListEmpForTracking llf = new ListEmpForTracking();
			ft.replace(R.id.content_frame, llf);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack("toViewReports");
			ft.commit();
		}

		if (Clicked.equalsIgnoreCase("Auction TimeTable")) // IF "Auction Timetable" is clicked
		{
			mDrawerLayout.closeDrawers();

			FragmentTransaction ft = manager
					.beginTransaction();
			FutureAuctionsList llf = new FutureAuctionsList();
			ft.replace(R.id.content_frame, llf);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack("toViewReports");
			ft.commit();
		}

		if (Clicked.equalsIgnoreCase("Archived groups")) // To open fragment containing Archived Groups
		{
			mDrawerLayout.closeDrawers();

			FragmentTransaction ft = manager
					.beginTransaction();
			ArchivedGroupListFragment llf = new ArchivedGroupListFragment();
			ft.replace(R.id.content_frame, llf);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack("toViewReports");
			ft.commit();
		}

		if (Clicked.equalsIgnoreCase("BackUp Database"))
		{
			// Unlike Logout, this entry closes the drawer before the confirmation dialog appears.
			mDrawerLayout.closeDrawers();

			new AlertDialog.Builder(context)
					.setTitle("Backup DB")
					.setMessage(
							"Are you sure you want to backup the Database in server?")
					.setPositiveButton(
							android.R.string.yes,
							new DialogInterface.OnClickListener() {
								// A fresh BackupDb is created on each confirmation because an
								// AsyncTask instance can run only once; its toasts use the host
								// activity as context.
								public void onClick(
										DialogInterface dialog,
										int which) {
									(new BackupDb(context))
											.execute();
								}
							})
					.setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									// do nothing
								}
							})
					.setIcon(
							android.R.drawable.ic_dialog_alert)
					.show();
		}
		
		if (Clicked.equalsIgnoreCase("Cheque Collection")) // If "Cheque Collection" is clicked
		{
			mDrawerLayout.closeDrawers();
			
			FragmentTransaction ft = manager
					.beginTransaction();
			ChequeOptions llf = new ChequeOptions();
			ft.replace(R.id.content_frame, llf);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack("toCheque");
			ft.commit();
		}
	}
}
