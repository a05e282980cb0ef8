/*
 * Turns parallel lists of names, groups and plans into SingleRow objects for a list view. Each row
 * is drawn by inflating person_adapter and filling it with the name plus "Group: " and "Plan: "
 * prefixed values.
 */
package com.ixbeto.collection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixbeto.chitappdemo.R;

import java.util.ArrayList;

/**
 * One row per customer-in-group: the customer's name, the group and the plan. The three lists are
 * parallel, index i of each describing one row.
 */
public class PersonAdapter extends BaseAdapter {

	Context context;
	ArrayList<SingleRow> list;

	public PersonAdapter(Context c, ArrayList<String> names,
			ArrayList<String> groups, ArrayList<String> plans) {
		context = c;
		list = new ArrayList<SingleRow>();
		// names sets the row count; if groups or plans is shorter, get throws
		// IndexOutOfBoundsException.
		for (int i = 0; i < names.size(); i++) {
			list.add(new SingleRow(names.get(i), groups.get(i), plans.get(i)));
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
		// The position also serves as the row id.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, and the passed-in view is not reused.
		View row = inflater.inflate(R.layout.person_adapter, viewGroup, false);
		TextView name = (TextView) row.findViewById(R.id.tvPersonName);
		TextView group = (TextView) row.findViewById(R.id.tvPersonGroup);
		TextView plan = (TextView) row.findViewById(R.id.tvPersonPlan);

		SingleRow temp = list.get(i);
		name.setText(temp.getName());
		group.setText("Group: " + temp.getGroup());
		plan.setText("Plan: " + temp.getPlan());
		return row;
	}

}
