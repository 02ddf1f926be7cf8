/*
 * Stand-in for AChartEngine's PointStyle (AChartEngine, which no registry here serves): the marker style
 * of a series' points.
 */
package org.achartengine.chart;

/**
 * Holds only POINT; AChartEngine's PointStyle also has X, CIRCLE, TRIANGLE, SQUARE and DIAMOND.
 */
public enum PointStyle {
	POINT
}
