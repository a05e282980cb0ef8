// Stand-in for AChartEngine's XYMultipleSeriesDataset: the list of series to draw.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {

	public final List<TimeSeries> series = new ArrayList<TimeSeries>();

	/**
	 * This takes only a TimeSeries, while AChartEngine's addSeries takes any XYSeries.
	 */
	public void addSeries(TimeSeries s) {
		series.add(s);
	}
}
