// Stand-in for the Maps SupportMapFragment: a support-v4 Fragment, named by a layout's <fragment>
// tag, whose view is a scrolling list of its GoogleMap's markers as text.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	/**
	 * Never null here, unlike the real getMap before the map is ready.
	 */
	public GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout list = new LinearLayout(getActivity());
		list.setOrientation(LinearLayout.VERTICAL);
		map.showIn(list);
		ScrollView scroll = new ScrollView(getActivity());
		scroll.addView(list);
		return scroll;
	}
}
