// Stand-in for the IndexableListView library: a plain ListView that layouts can name. The app calls
// only ListView members on it (setAdapter, setOnItemClickListener, setFastScrollEnabled).
package com.woozzu.indexablelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class IndexableListView extends ListView {

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
