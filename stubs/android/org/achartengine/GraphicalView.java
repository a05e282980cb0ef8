// Stand-in for AChartEngine's GraphicalView: a View that draws two axes and each series' points,
// joined by a plain line, scaled to fill the view.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphicalView extends View {

	private static final int MARGIN = 20;
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Takes the dataset and renderer directly; the real constructor takes a chart object instead.
	 */
	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	/**
	 * Draws no labels, titles, grid or legend, all of which the real view can draw from the
	 * renderer.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(renderer.backgroundColor);
		float left = MARGIN, top = MARGIN, right = getWidth() - MARGIN, bottom = getHeight() - MARGIN;
		paint.setColor(renderer.axesColor);
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawLine(left, top, left, bottom, paint);

		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = 0, maxY = -Double.MAX_VALUE;
		for (TimeSeries s : dataset.series) {
			for (int i = 0; i < s.getItemCount(); i++) {
				minX = Math.min(minX, s.x.get(i));
				maxX = Math.max(maxX, s.x.get(i));
				minY = Math.min(minY, s.y.get(i));
				maxY = Math.max(maxY, s.y.get(i));
			}
		}
		double spanX = maxX > minX ? maxX - minX : 1, spanY = maxY > minY ? maxY - minY : 1;
		for (int n = 0; n < dataset.series.size(); n++) {
			TimeSeries s = dataset.series.get(n);
			paint.setColor(n < renderer.renderers.size() ? renderer.renderers.get(n).color : Color.BLACK);
			float px = 0, py = 0;
			for (int i = 0; i < s.getItemCount(); i++) {
				float x = (float) (left + (s.x.get(i) - minX) / spanX * (right - left));
				float y = (float) (bottom - (s.y.get(i) - minY) / spanY * (bottom - top));
				canvas.drawCircle(x, y, renderer.pointSize, paint);
				if (i > 0) {
					canvas.drawLine(px, py, x, y, paint);
				}
				px = x;
				py = y;
			}
		}
	}
}
