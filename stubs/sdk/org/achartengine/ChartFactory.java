/*
 * Stand-in for AChartEngine's ChartFactory (AChartEngine, which no registry here serves): makes
 * the GraphicalView of a combined XY chart, series i drawn as types[i] ("Line", "Cubic", "Bar").
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

	/**
	 * Unlike AChartEngine, which throws IllegalArgumentException for null arguments or a types
	 * length other than the series count, this stub checks nothing.
	 */
	public static GraphicalView getCombinedXYChartView(Context context,
			XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String[] types) {
		return new GraphicalView(context, dataset, renderer, types);
	}
}
