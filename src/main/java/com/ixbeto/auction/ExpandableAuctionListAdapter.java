/*
 * Turns a list of group names and a multimap from group name to string lists into rows for an
 * expandable list. Each group header shows its name in bold, and each child row splits a text of
 * the form part0%%part1%%part2 into date, winner and amount views. Child counts and child texts
 * are both looked up by the group's name at the same position in the header list, so the two must
 * stay in step.
 */
package com.ixbeto.auction;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.ixbeto.chitappdemo.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ExpandableAuctionListAdapter extends BaseExpandableListAdapter {

	private Context _context;
	private List<String> _listDataHeader; // header titles
	// child data in format of header title, child title
	Multimap<String, List<String>> _listDataChild = ArrayListMultimap.create();
	/**
	 * Scratch list shared by every getChild call; each call clears and refills it, so a returned
	 * list is only good until the next call.
	 */
	ArrayList<String> childList = new ArrayList<String>();
	public ExpandableAuctionListAdapter(Context context,
			List<String> listDataHeader,
			Multimap<String, List<String>> listChildData) {
		this._context = context;
		this._listDataHeader = listDataHeader;
		this._listDataChild = listChildData;
	}

	@Override
	public ArrayList<String> getChild(int groupPosition, int childPosititon) {
		// Returns every child text of the group, not one child: childPosititon is unused and
		// callers index the result themselves. Only the first string of each stored list is taken.
		String temp = this._listDataHeader.get(groupPosition);

		Collection<List<String>> collection = _listDataChild.get(temp);
		// rebuild the list of all child texts of this group
		childList.clear();
		try {
			Iterator<List<String>> itr = collection.iterator();
			while (itr.hasNext()) {
				childList.add(itr.next().get(0));
			}
		} catch (Exception e) {
			// A failing iteration is logged and whatever was collected so far is returned.
			Log.e("expAdapter", e.toString());
		}

		return childList;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		final ArrayList<String> childText = getChild(groupPosition,
				childPosition);

		try {
			// For example "d%%c%%5" splits into ["d", "c", "5"]; a text with fewer than three
			// parts throws below and ends in the toast.
			String[] parts = childText.get(childPosition).split("%%");

			// A recycled row view is reused; a new one is inflated only when none is given.
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) _context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(
						R.layout.exp_auction_child, null);
			}

			TextView tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			TextView tvWinner = (TextView) convertView
					.findViewById(R.id.tvWinner);
			TextView tvWithdrawAmt = (TextView) convertView
					.findViewById(R.id.tvWithdrawAmt);

			tvDate.setText(parts[0]);
			tvWinner.setText(parts[1]);
			tvWithdrawAmt.setText(parts[2]);
		} catch (Exception e) {
			Toast.makeText(_context, e.toString(),
					Toast.LENGTH_SHORT).show();
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// An ArrayListMultimap returns an empty collection for a name it does not hold, so such a
		// group reports 0 children.
		return this._listDataChild.get(_listDataHeader.get(groupPosition))
				.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this._listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this._listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which is why hasStableIds returns false.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String headerTitle = (String) getGroup(groupPosition);
		
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(
					R.layout.exp_auction_group_header, null);
		}

		TextView lblListHeader = (TextView) convertView.findViewById(R.id.tvGrpNameHeader);
		lblListHeader.setTypeface(null, Typeface.BOLD);
		lblListHeader.setText(headerTitle);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
