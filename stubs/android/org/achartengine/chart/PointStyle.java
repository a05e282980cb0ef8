// Stand-in for AChartEngine's PointStyle: the one style the app names.
package org.achartengine.chart;

/**
 * AChartEngine's PointStyle has more styles than this single value.
 */
public enum PointStyle {
	CIRCLE
}
