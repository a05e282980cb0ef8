/*
 * Fragment with a two-item cheque menu. Tapping the first item swaps content_frame to
 * SearchPersonsForCheque, and any other position to ChequesToBeRealizedByDate. Both transactions
 * go on the back stack, so Back returns to this menu.
 */
package com.ixbeto.cheque;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.ixbeto.chitappdemo.R;

public class ChequeOptions extends SherlockFragment implements
		AdapterView.OnItemClickListener {
	
	ListView lvChequeOptions;
	/**
	 * Order matters: position 0 here maps to the first branch of onItemClick.
	 */
	String[] options={"Cheque Collection Entry","View Pending Cheques By Date"};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.cheque_options, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView is non-null here because onCreateView has already returned the inflated layout.
		lvChequeOptions=(ListView)getView().findViewById(R.id.lvChequeOptions);
		lvChequeOptions.setOnItemClickListener(this);
		lvChequeOptions.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,options));
		
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		// Only position 0 opens the search screen; every other position opens the pending-by-date
		// list.
		if(pos==0)
		{
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			SearchPersonsForCheque llf = new SearchPersonsForCheque();
			ft.replace(R.id.content_frame, llf);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			// Both branches use the same back stack name.
			ft.addToBackStack("toChequeOptions");
			ft.commit();
			
		}
		else
		{
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ChequesToBeRealizedByDate llf = new ChequesToBeRealizedByDate();
			ft.replace(R.id.content_frame, llf);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack("toChequeOptions");
			ft.commit();
			
		}
	}
}
