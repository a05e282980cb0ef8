/*
 * Builds each list row from two parallel lists, held by reference. The name goes into
 * tvCustomerName, and the winner label is shown or removed by the isWinner value at the same
 * position.
 */
package com.ixbeto.customers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixbeto.chitappdemo.R;

import java.util.ArrayList;

/**
 * One row per group member. names and isWinner run parallel; a 1 in isWinner shows the winner mark.
 */
public class CustomerListAdapter extends ArrayAdapter<String> {

	private Context context;
	ArrayList<String> names;
	ArrayList<Integer> isWinner;

	public CustomerListAdapter(Context _context, ArrayList<String> _names, ArrayList<Integer> _isWinner) {
		// Passing _names to super makes the row count names.size(), so isWinner must be at least
		// that long. The resource id 0 is never used, because getView inflates its own layout.
		super(_context, 0, _names);
		context = _context;
		names = _names;
		isWinner = _isWinner;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.customer_list_adapter, parent, false);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.tvCustomerName);
		TextView tvWinner = (TextView) convertView.findViewById(R.id.tvWinner);
		tvName.setText(names.get(position));
		// Set on every call, because a recycled row keeps the visibility of the row it showed
		// before. Only the value 1 gives VISIBLE; 0, 2 or any other value gives GONE.
		tvWinner.setVisibility(isWinner.get(position) == 1 ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
