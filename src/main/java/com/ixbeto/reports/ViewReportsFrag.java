/*
 * Shows the report types from the listReports string array and opens the one tapped. The first
 * three positions replace the content frame with a fragment and record the change on the back
 * stack; the fourth starts a separate activity.
 */
package com.ixbeto.reports;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.ixbeto.chitappdemo.R;

public class ViewReportsFrag extends SherlockFragment implements
		AdapterView.OnItemClickListener {
	ListView lvListAllReports;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.reports_list_all, container, false);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		lvListAllReports = (ListView) getView().findViewById(
				R.id.lvListAllReports);
		// Positions in this array decide which report onItemClick opens, so its order must match
		// the branches there.
		lvListAllReports.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, getActivity()
						.getResources().getStringArray(R.array.listReports)));

		lvListAllReports.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Positions beyond 3 do nothing.
		if (position == 0) {
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ReportBwDates llf = new ReportBwDates();
			ft.replace(R.id.content_frame, llf);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			// Adding to the back stack under the name listReports lets Back return to this list
			// instead of leaving the screen.
			ft.addToBackStack("listReports");
			ft.commit();
		} else if (position == 1) {
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ListAllEmployees llf = new ListAllEmployees();
			ft.replace(R.id.content_frame, llf);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack("listReports");
			ft.commit();
		} else if (position == 2) {
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ListAllCustomers llf = new ListAllCustomers();
			ft.replace(R.id.content_frame, llf);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack("listReports");
			ft.commit();
		} else if (position == 3) {
			// This report opens as its own activity, so it is not placed on this fragment's back
			// stack.
			startActivity(new Intent(getActivity(), PendingRepTypeList.class));

		}
	}

}
