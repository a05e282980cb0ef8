/*
 * Backs a list with one text row per group label, inflated from user_groups_list_adapter over the
 * string list the caller passes to the constructor.
 */
package com.ixbeto.usergroup;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.ixbeto.chitappdemo.R;

import java.util.ArrayList;

/**
 * One text row per group label. ArrayAdapter keeps the caller's list itself (no copy), so the
 * clear/add/set done by ListUserGroupFragment show after notifyDataSetChanged().
 */
public class UserGroupsListAdapter extends ArrayAdapter<String> {

	public UserGroupsListAdapter(Context context, ArrayList<String> groupslist) {
		super(context, R.layout.user_groups_list_adapter, groupslist);
	}
}
