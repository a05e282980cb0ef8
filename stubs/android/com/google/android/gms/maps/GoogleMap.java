// Stand-in for the Maps GoogleMap: no map is drawn; it keeps its markers and lists each one's
// title and position as a row of text in the fragment's view.
package com.google.android.gms.maps;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private LinearLayout list;

	/**
	 * Returns void here; the real addMarker returns the added Marker.
	 */
	public void addMarker(MarkerOptions marker) {
		markers.add(marker);
		if (list != null) {
			showRow(marker);
		}
	}

	void showIn(LinearLayout list) {
		this.list = list;
		list.removeAllViews();
		for (MarkerOptions marker : markers) {
			showRow(marker);
		}
	}

	private void showRow(MarkerOptions marker) {
		TextView row = new TextView(list.getContext());
		row.setText(marker.getTitle() + " (" + marker.getPosition() + ")");
		list.addView(row);
	}
}
