/*
 * Shows each string in the plans_list_adapter row. No field id is given to ArrayAdapter, so that
 * layout's root must be a TextView.
 */
package com.ixbeto.plans;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.ixbeto.chitappdemo.R;

import java.util.ArrayList;

/**
 * One text row per string; row position equals the list index.
 */
public class PlansListAdapter extends ArrayAdapter<String> {

	public PlansListAdapter(Context context, ArrayList<String> names) {
		super(context, R.layout.plans_list_adapter, names);
	}
}
