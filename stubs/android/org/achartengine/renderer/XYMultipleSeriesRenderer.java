// Stand-in for AChartEngine's XYMultipleSeriesRenderer: accepts the setters the app calls and keeps
// what the plain chart draws with (background, axes colour, point size, one renderer per series).
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {

	public int backgroundColor = Color.TRANSPARENT;
	public int axesColor = Color.BLACK;
	public float pointSize = 3f;
	public final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();

	public void addSeriesRenderer(XYSeriesRenderer r) {
		renderers.add(r);
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public void setAxesColor(int color) {
		axesColor = color;
	}

	public void setPointSize(float size) {
		pointSize = size;
	}

	/**
	 * This setter and the others with empty bodies drop their value, while AChartEngine's renderer
	 * keeps each value and draws with it.
	 */
	public void setAxisTitleTextSize(float size) {
	}

	public void setChartTitleTextSize(float size) {
	}

	public void setLabelsTextSize(float size) {
	}

	public void setLegendTextSize(float size) {
	}

	public void setExternalZoomEnabled(boolean enabled) {
	}

	public void setPanEnabled(boolean enabled) {
	}

	public void setZoomButtonsVisible(boolean visible) {
	}

	public void setMarginsColor(int color) {
	}

	public void setLabelsColor(int color) {
	}

	public void setXLabelsColor(int color) {
	}

	public void setYLabelsColor(int scale, int color) {
	}

	public void setBarSpacing(double spacing) {
	}

	public void setXLabels(int count) {
	}

	public void setClickEnabled(boolean enabled) {
	}

	public void setSelectableBuffer(int buffer) {
	}
}
