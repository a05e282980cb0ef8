/*
 * Turns parallel name and amount lists into rows of the single_row_pending_customer layout, one
 * PendingGroupSingleRow per index, and marks rows with no amount as not paid in red.
 */
package com.ixbeto.reports;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixbeto.chitappdemo.R;

import java.util.ArrayList;

public class PendingByGroupAdapter extends BaseAdapter {
	
	Context context;
	ArrayList<PendingGroupSingleRow> list;
	
	public PendingByGroupAdapter(Context c, ArrayList<String> name, ArrayList<String> amount){
		context = c;
		list = new ArrayList<PendingGroupSingleRow>();
		
		// The row count comes from amount, so name must hold at least as many entries.
		for(int i=0;i< amount.size();i++){
			list.add(new PendingGroupSingleRow(name.get(i), amount.get(i)));
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int po) {
		return list.get(po);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, and convertView is not reused.
		View row = inflater.inflate(R.layout.single_row_pending_customer, viewGroup, false);
		TextView tvInstallmentNo = (TextView)row.findViewById(R.id.tvInstallmentNo);
		TextView tvAmtPaid = (TextView)row.findViewById(R.id.tvAmtPaid);
		
		PendingGroupSingleRow temp = list.get(i);
		// An amount equal to "null" in any letter case gets the not-paid text in red, the same
		// wording PendingByCustomer checks on a tap. Any other value is shown after "Pending:"
		// unchanged.
		if(temp.amount.equalsIgnoreCase("null")){
			tvInstallmentNo.setText("Name: "+temp.name);
			tvAmtPaid.setText("Amount Paid: NOT PAID");
			tvInstallmentNo.setTextColor(Color.RED);
			tvAmtPaid.setTextColor(Color.RED);
		} else{
			tvInstallmentNo.setText("Name: "+temp.name);
			tvAmtPaid.setText("Pending:"+temp.amount);
		}
		
		return row;
	}

}
