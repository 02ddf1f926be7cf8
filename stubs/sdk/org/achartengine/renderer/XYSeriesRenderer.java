/*
 * Stand-in for AChartEngine's XYSeriesRenderer (AChartEngine, which no registry here serves): how one
 * series is drawn; settings are held as set.
 */
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {

	private int color = Color.BLUE;
	private float lineWidth = 1f;
	private PointStyle pointStyle = PointStyle.POINT;
	private boolean displayChartValues;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public void setPointStyle(PointStyle pointStyle) {
		this.pointStyle = pointStyle;
	}

	public void setDisplayChartValues(boolean display) {
		this.displayChartValues = display;
	}
}
