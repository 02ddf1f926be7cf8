/*
 * Stand-in for AChartEngine's XYSeries (AChartEngine, which no registry here serves): a titled
 * series of x/y points drawn against the y axis of its scale number.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {

	private final String title;
	private final int scaleNumber;
	private final List<double[]> points = new ArrayList<double[]>();

	public XYSeries(String title) {
		this(title, 0);
	}

	public XYSeries(String title, int scaleNumber) {
		this.title = title;
		this.scaleNumber = scaleNumber;
	}

	public int getScaleNumber() {
		return scaleNumber;
	}

	public synchronized void add(double x, double y) {
		points.add(new double[] { x, y });
	}

	public synchronized int getItemCount() {
		return points.size();
	}

	public synchronized double getX(int index) {
		return points.get(index)[0];
	}

	public synchronized double getY(int index) {
		return points.get(index)[1];
	}
}
