/*
 * Feeds a ListView with one row per collection record in a customer report. The constructor zips
 * three parallel string lists into SingleRow objects. getView then inflates a row layout and fills
 * its three text views with the record's date, amount and collecting employee, each passed through
 * a shared formatter or prefixed with a label.
 */
package com.ixbeto.reports;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixbeto.chitappdemo.R;
import com.ixbeto.global.CommaFormater;
import com.ixbeto.global.DateFormatter;

import java.util.ArrayList;

public class CustomerReportAdapter extends BaseAdapter{

	ArrayList<SingleRow> list;
	Context context;
	
	/**
	 * One list entry. All three fields stay raw strings and are formatted only when the row is
	 * shown.
	 */
	class SingleRow	
	{
		String date;
		String amt;
		String employee;
		
		
		SingleRow(String date,String amt,String employee){
			this.date = date;
			this.amt = amt;
			this.employee = employee;
		}
	}
	
	public CustomerReportAdapter(Context c, ArrayList<String> date,ArrayList<String> amt,ArrayList<String> employee){
		context = c;
		list = new ArrayList<CustomerReportAdapter.SingleRow>();
		// The date list sets the row count, so amt and employee need at least as many entries, or
		// get(i) throws IndexOutOfBoundsException.
		for(int i=0;i<date.size();i++){
			list.add(new SingleRow(date.get(i), amt.get(i), employee.get(i)));
		}
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row=inflater.inflate(R.layout.report_customer_single_row, parent, false);
		
		TextView date = (TextView) row.findViewById(R.id.tvDate);
		TextView Amount = (TextView)  row.findViewById(R.id.tvAmountRecvd);
		TextView paidBy = (TextView)  row.findViewById(R.id.tvPaidByCus);
		
		SingleRow temp = list.get(position);
		date.setText(("Date :")+ DateFormatter.formatDate(temp.date));
		Amount.setText(("Amount :")+ CommaFormater.IndianNumberFormat(temp.amt));
		paidBy.setText("Collected By: "+temp.employee);
		
		return row;
	}

	
}
