// Stand-in for AChartEngine's XYSeriesRenderer: keeps the line colour; the point style is accepted.
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {

	public int color = Color.BLACK;

	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * The style is dropped here, while AChartEngine's renderer keeps it and draws points with it.
	 */
	public void setPointStyle(PointStyle style) {
	}

	public void setFillPoints(boolean fill) {
	}
}
