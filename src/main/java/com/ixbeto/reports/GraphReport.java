/*
 * Plots amounts against dates as a time chart with AChartEngine. onCreate reads the parallel
 * "amount" and "dates" string lists from the launching Intent and styles an
 * XYMultipleSeriesRenderer with one black circle-point series. It then puts a single TimeSeries
 * into the dataset, fills it through fillData, and adds the resulting GraphicalView to the chart
 * layout. The two lists are matched by index, so each date pairs with the amount at the same
 * position.
 */
package com.ixbeto.reports;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixbeto.chitappdemo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphReport extends Activity{

	private LinearLayout layout ;

	ArrayList<String> amount;
	ArrayList<String> payDates;
	private GraphicalView mChartView;
	private XYMultipleSeriesDataset mDataset ;
	private XYMultipleSeriesRenderer mRenderer;
	private TimeSeries time_series;
	List<double[]> values = new ArrayList<double[]>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.graph_report);
		layout = (LinearLayout) findViewById(R.id.chart);
		
		amount = getIntent().getStringArrayListExtra("amount");
		payDates = getIntent().getStringArrayListExtra("dates");

		mDataset = new XYMultipleSeriesDataset();
		mRenderer = new XYMultipleSeriesRenderer();
		mRenderer.setAxisTitleTextSize(16);
		mRenderer.setChartTitleTextSize(20);
		// Label and legend sizes go through spToPixels so they follow the user's font scale, while
		// axis and title sizes are passed as raw values.
		mRenderer.setLabelsTextSize(spToPixels(15));
		mRenderer.setLegendTextSize(spToPixels(15));
		mRenderer.setPointSize(3f);
		mRenderer.setExternalZoomEnabled(false);
 		mRenderer.setPanEnabled(false);
 		mRenderer.setZoomButtonsVisible(true);
		// Alpha 0 makes the margin area transparent, so the layout's background shows around the
		// plot.
		mRenderer.setMarginsColor(Color.argb(0, 1, 1, 1));
		mRenderer.setBackgroundColor(Color.TRANSPARENT);
		mRenderer.setBackgroundColor(Color.TRANSPARENT);
		mRenderer.setAxesColor(Color.BLACK);
		mRenderer.setLabelsColor(Color.BLACK);
		mRenderer.setXLabelsColor(Color.BLACK);
		mRenderer.setYLabelsColor(0,Color.BLACK);
		mRenderer.setBarSpacing(10);
		mRenderer.setXLabels(3);
		XYSeriesRenderer r = new XYSeriesRenderer();
		r.setColor(Color.BLACK);
		r.setPointStyle(PointStyle.CIRCLE);
		r.setFillPoints(true);
		mRenderer.addSeriesRenderer(r);

		mRenderer.setClickEnabled(true);
		mRenderer.setSelectableBuffer(20);
		// This later call overrides setPanEnabled(false) above, so panning ends up on.
		mRenderer.setPanEnabled(true);
		time_series = new TimeSeries("");

		mDataset.addSeries(time_series);
		// fillData writes into time_series, which is already in mDataset, so the points are
		// present when the chart view is built.
		fillData();
		Log.v("newgraph", "pos"+time_series.getItemCount());
		// The last argument is the date pattern for x-axis labels, while fillData parses input as
		// yyyy-MM-dd.
		mChartView=ChartFactory.getTimeChartView(this, mDataset, mRenderer, "dd-MMM-yyyy");
		layout.addView(mChartView);

	}

	@SuppressLint("SimpleDateFormat")
	private void fillData() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		for (int i = 0; i < payDates.size(); i++) {
			try {
				// A date that fails to parse raises ParseException, which shows a toast and skips
				// only that point; an amount such as "1500" becomes the y value 1500.0.
				time_series.add(dateFormat.parse(payDates.get(i)),
						Double.parseDouble(amount.get(i)));
			} catch (ParseException e) {
				Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG)
						.show();
			}
		}
	}
	
	private float spToPixels(float size){
		DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
		// COMPLEX_UNIT_SP multiplies by the display's scaledDensity, so 15 sp becomes 30 px where
		// scaledDensity is 2.0.
		return TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_SP,size ,metrics );
	}
	
	
}
