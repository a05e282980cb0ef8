/*
 * Adapts four parallel lists of dates, integer amounts, customer names and employee names into
 * list rows. It copies them into SingleRow objects at construction and renders each one as a
 * labelled row with a formatted date.
 */
package com.ixbeto.reports;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixbeto.chitappdemo.R;
import com.ixbeto.global.DateFormatter;

import java.util.ArrayList;

public class ReportByDateAdapter extends BaseAdapter {
	
	Context context;
	ArrayList<SingleRow> list;
	
	public ReportByDateAdapter(Context c, ArrayList<String> date,
			ArrayList<Integer> amt, ArrayList<String> customer, ArrayList<String> emp) {
		
		context=c;
		list= new ArrayList<SingleRow>();
		// The date list sets the row count; each other list needs at least as many entries, or get
		// throws IndexOutOfBoundsException.
		for(int i=0;i<date.size();i++){
			list.add(new SingleRow(date.get(i), (amt.get(i)+""),customer.get(i),emp.get(i)));
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call; passing the parent with attach false applies its
		// layout params while leaving the ListView to add the row.
		View row = inflater.inflate(R.layout.report_date_single_row,
				viewGroup, false);
		
		
		TextView date = (TextView) row.findViewById(R.id.tvDateofPay);
		TextView Amount = (TextView) row.findViewById(R.id.tvAmount);
		TextView paidBy = (TextView) row.findViewById(R.id.tvPaidBy);
		TextView paidTo = (TextView) row.findViewById(R.id.tvPaidTo);
		
		
		SingleRow temp=list.get(i);		
		date.setText("Date :"+DateFormatter.formatDate(temp.date));
		Amount.setText("Amt :"+temp.amt);
		paidBy.setText("By: "+temp.customer);
		paidTo.setText("To: "+temp.emp);
		
		return row;
	}

}
