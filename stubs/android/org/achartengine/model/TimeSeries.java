// Stand-in for AChartEngine's TimeSeries: keeps the points added to it, x as milliseconds.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeSeries {

	public final List<Double> x = new ArrayList<Double>();
	public final List<Double> y = new ArrayList<Double>();

	/**
	 * The title is dropped here, while AChartEngine's TimeSeries keeps it as the series title.
	 */
	public TimeSeries(String title) {
	}

	public void add(Date date, double value) {
		x.add((double) date.getTime());
		y.add(value);
	}

	public int getItemCount() {
		return x.size();
	}
}
