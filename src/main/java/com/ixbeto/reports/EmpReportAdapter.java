/*
 * Feeds a ListView with one row per payment in an employee report. The constructor zips parallel
 * date, amount and customer lists into SingleRow objects. getView inflates a row and fills its
 * labels, running the date through MyFunctions.reverseDateFormatter and the amount through
 * CommaFormater.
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
import com.ixbeto.global.MyFunctions;

import java.util.ArrayList;

public class EmpReportAdapter extends BaseAdapter{

	ArrayList<SingleRow> list;
	Context context;
	class SingleRow	
	{
		String date;
		String amt;
		String customer;
		
		
		SingleRow(String date,String amt,String customer){
			this.date = date;
			this.amt = amt;
			this.customer = customer;
		}
	}
	
	public EmpReportAdapter(Context c, ArrayList<String> date,ArrayList<String> amt,ArrayList<String> customer){
		context = c;
		list = new ArrayList<EmpReportAdapter.SingleRow>();
		// The date list decides the row count; amt and customer must be at least that long, or
		// get(i) throws.
		for(int i=0;i<date.size();i++){
			list.add(new SingleRow(date.get(i), amt.get(i), customer.get(i)));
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
		View row=inflater.inflate(R.layout.report_emp_single_row, parent, false);
		
		TextView date = (TextView) row.findViewById(R.id.tvDate);
		TextView Amount = (TextView)  row.findViewById(R.id.tvAmountRecvd);
		// Here this view holds the paying customer's name under the "Paid By:" label.
		TextView paidBy = (TextView)  row.findViewById(R.id.tvPaidByCus);
		
		SingleRow temp = list.get(position);
		date.setText(("Date :")+ MyFunctions.reverseDateFormatter(temp.date));
		Amount.setText(("Amount :")+ CommaFormater.IndianNumberFormat(temp.amt));
		paidBy.setText("Paid By: "+temp.customer);
		
		return row;
	}

}
