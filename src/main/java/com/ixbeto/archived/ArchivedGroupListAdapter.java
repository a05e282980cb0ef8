/*
 * Binds two parallel string lists to list rows, showing the group name and plan name found at the
 * same position; the row count comes from the group-name list handed to the superclass, so the
 * plan-name list must be at least as long. Rows are inflated once and then reused through a holder
 * kept in the view's tag.
 */
package com.ixbeto.archived;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixbeto.chitappdemo.R;

import java.util.List;

public class ArchivedGroupListAdapter extends ArrayAdapter<String> {

	private Context context;
	List<String> groupNames, planNames;
	/**
	 * The fields hold the caller's own lists, so getView reads whatever they contain when a row is
	 * drawn.
	 */
	public ArchivedGroupListAdapter(Context _context, List<String> _groupNames, List<String> _planNames) {
		super(_context,0,_groupNames);
		this.context=_context;
		this.groupNames=_groupNames;
		planNames=_planNames;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder holder = null;
		if (convertView==null) {
			//Inflate the Layout
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.simple_list_archived_group_list_item,parent,false);
			holder = new ViewHolder();
			
			//instantiate all the ids
			holder.tvgroupName = (TextView)convertView.findViewById(R.id.tvgroupName);
			holder.tvplanName = (TextView)convertView.findViewById(R.id.tvplanName);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		//Actual set
		holder.tvgroupName.setText(groupNames.get(position));
		holder.tvplanName.setText(planNames.get(position));

		return convertView;
	}

	/**
	 * Caches the row's two text views so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		private TextView tvgroupName,tvplanName;
	}
}
