/*
 * A list adapter that zips three parallel lists (amounts, customer names and cheque numbers) into
 * SingleRow objects and shows each one in the report_emp_single_row layout with labelled text. The
 * item id is simply the position.
 */
package com.ixbeto.cheque;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixbeto.chitappdemo.R;
import com.ixbeto.global.CommaFormater;

import java.util.ArrayList;

public class ChequeDetailsAdapter extends BaseAdapter {

	Context context; // to reference the current Activity
	ArrayList<SingleRow> list;

	public ChequeDetailsAdapter(Context c, ArrayList<Integer> amount,
			ArrayList<String> customerName,ArrayList<String> chequeNo) {
		context = c;
		list = new ArrayList<SingleRow>();

		// Loops over customerName's size, so amount and chequeNo must each be at least that long
		// or get throws IndexOutOfBoundsException; extra entries in them are ignored.
		for (int i = 0; i < customerName.size(); i++) {
			list.add(new SingleRow(amount.get(i), customerName.get(i),chequeNo.get(i)));
		}
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int i) {
		return list.get(i);
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(int i, View view, ViewGroup viewGroup) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call; the recycled view passed in is not reused.
		View row = inflater.inflate(R.layout.report_emp_single_row, viewGroup,false);

		// get text view
		TextView chequeNo = (TextView) row.findViewById(R.id.tvDate);
		TextView Amount = (TextView) row.findViewById(R.id.tvAmountRecvd);
		TextView paidBy = (TextView) row.findViewById(R.id.tvPaidByCus);
		SingleRow temp = list.get(i);
		chequeNo.setText("Cheque No:" +temp.chequeNo);
		Amount.setText("Amount :" + CommaFormater.IndianNumberFormat(temp.amount));
		paidBy.setText("Paid By: " + temp.customerName);
		return row;
	}

	class SingleRow {
		int amount;
		String customerName,chequeNo;
		SingleRow(int amount, String customerName,String chequeNo) {
			this.amount = amount;
			this.chequeNo=chequeNo;
			this.customerName = customerName;
		}
	}
}
