/*
 * Stand-in for AChartEngine's XYMultipleSeriesDataset (AChartEngine, which no registry here serves):
 * the ordered series of one chart.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {

	private final List<XYSeries> series = new ArrayList<XYSeries>();

	public synchronized void addSeries(XYSeries s) {
		series.add(s);
	}

	public synchronized void addSeries(int index, XYSeries s) {
		series.add(index, s);
	}

	public synchronized XYSeries getSeriesAt(int index) {
		return series.get(index);
	}

	public synchronized int getSeriesCount() {
		return series.size();
	}

	public synchronized void clear() {
		series.clear();
	}
}
