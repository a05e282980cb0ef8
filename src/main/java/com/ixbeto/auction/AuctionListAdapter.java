/*
 * Turns the parallel lists from AuctionHistoryListFragment into SingleRow items once, in the
 * constructor, then inflates a new auction_single_row view on each getView call. A customer name
 * equal to the text "null" marks an auction without a winner; such rows show "NA" for both winner
 * and discount, which is the label the fragment's click handler tests.
 */
package com.ixbeto.auction;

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

public class AuctionListAdapter extends BaseAdapter {

	Context context;
	ArrayList<SingleRow> list;

	public AuctionListAdapter(Context baseContext,
			ArrayList<String> auctionDate, ArrayList<String> customerName,
			ArrayList<String> withDrawAmt, ArrayList<Integer> chitNo) {
		context = baseContext;
		list = new ArrayList<SingleRow>();

		// Bounded by customerName; the other three lists come from the same load and have the same
		// length.
		for (int i = 0; i < customerName.size(); i++) {

			// For example, customer_name null with date D and chit 4 becomes SingleRow(D, "NA",
			// "NA", 4), whatever the withdraw amount was.
			if (customerName.get(i).equals("null")) {
				list.add(new SingleRow(auctionDate.get(i), "NA", "NA", chitNo
						.get(i)));
			} else {
				list.add(new SingleRow(auctionDate.get(i), customerName.get(i),
						withDrawAmt.get(i), chitNo.get(i)));
			}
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
		// The row position doubles as its id.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The recycled view argument is not used; a new row is inflated each time.
		View row = inflater.inflate(
				com.ixbeto.chitappdemo.R.layout.auction_single_row, viewGroup,
				false);
		TextView date = (TextView) row.findViewById(R.id.tvDate);
		TextView winner = (TextView) row.findViewById(R.id.tvWinner);
		TextView withdraw = (TextView) row.findViewById(R.id.tvWithdrawAmt);
		TextView tvChitNo = (TextView) row.findViewById(R.id.tvChitNo);

		SingleRow temp = list.get(i);

		tvChitNo.setText("Chit No: " + temp.chitNo);
		date.setText("Date: " + DateFormatter.formatDate(temp.date));
		// This "Winner :" prefix plus "NA" is the exact text AuctionHistoryListFragment compares
		// against.
		winner.setText("Winner :" + temp.winner);
		// "NA" is shown as is; any other amount string goes through CommaFormater's Indian
		// grouping.
		if (temp.withdrawAmt.equalsIgnoreCase("NA")) {
			withdraw.setText("Discount: " + "NA");
		} else {
			withdraw.setText("Discount: "
					+ CommaFormater.IndianNumberFormat(temp.withdrawAmt));
		}

		return row;
	}

}
