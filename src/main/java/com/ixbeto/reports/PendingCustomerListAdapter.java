/*
 * Turns parallel installment-number and amount lists into list rows for PendingByCustomer,
 * building one CustomerSingleRow per index and showing unpaid installments in red.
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
import com.ixbeto.global.CommaFormater;

import java.util.ArrayList;

public class PendingCustomerListAdapter extends BaseAdapter {
	
	Context context;
	ArrayList<CustomerSingleRow> list;
	
	public PendingCustomerListAdapter(Context c, ArrayList<Integer> installmentNo, ArrayList<String> amount){
		context = c;
		list = new ArrayList<CustomerSingleRow>();
		
		// The count comes from amount, so installmentNo must be at least as long.
		// LoadPendingDetails adds to both lists for each row.
		for(int i=0;i< amount.size();i++){
			list.add(new CustomerSingleRow(installmentNo.get(i), amount.get(i)));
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
		// A fresh row is inflated on each call, without reusing convertView.
		View row = inflater.inflate(R.layout.single_row_pending_customer, viewGroup, false);
		TextView tvInstallmentNo = (TextView)row.findViewById(R.id.tvInstallmentNo);
		TextView tvAmtPaid = (TextView)row.findViewById(R.id.tvAmtPaid);
		
		CustomerSingleRow temp = list.get(i);
		// An amount of "null" in any letter case yields "Amount Paid: NOT PAID", the exact text
		// PendingByCustomer.onItemClick tests before offering the SMS. Other amounts go through
		// CommaFormater.IndianNumberFormat.
		if(temp.amount.equalsIgnoreCase("null")){
			tvInstallmentNo.setText("Installment No: "+temp.installmentNo);
			tvAmtPaid.setText("Amount Paid: NOT PAID");
			tvInstallmentNo.setTextColor(Color.RED);
			tvAmtPaid.setTextColor(Color.RED);
		} else{
			tvInstallmentNo.setText("Installment No: "+temp.installmentNo);
			tvAmtPaid.setText("Amount Paid:"+CommaFormater.IndianNumberFormat(temp.amount));
		}
		
		return row;
	}

}
