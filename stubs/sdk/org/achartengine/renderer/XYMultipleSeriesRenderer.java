/*
 * Stand-in for AChartEngine's XYMultipleSeriesRenderer (AChartEngine, which no registry here serves):
 * the settings of an XY chart with its series renderers, held as set. GraphicalView reads the
 * series renderers, the margins, the bar width and the y range of each scale (NaN: not set).
 */
package org.achartengine.renderer;

import android.graphics.Paint.Align;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class XYMultipleSeriesRenderer {

	private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();

	private final double[] minY;
	private final double[] maxY;
	private final Align[] yAxisAlign;
	private final Align[] yLabelsAlign;
	private final int[] yLabelsColor;

	/**
	 * The label counts, alignments, colours, legend, pan, zoom, background and bar-spacing
	 * settings from here on, and the y-label alignments and colours above, are stored but no
	 * getter returns them, so unlike AChartEngine they have no effect on how the chart is drawn.
	 */
	private int xLabels;
	private int yLabels;
	private boolean showAxes = true;
	private Align xLabelsAlign = Align.CENTER;
	private boolean fitLegend;
	private boolean showLegend = true;
	private boolean zoomButtonsVisible;
	private boolean panXEnabled = true;
	private boolean panYEnabled = true;
	private boolean zoomXEnabled = true;
	private boolean zoomYEnabled = true;
	private int labelsColor;
	private float labelsTextSize = 10f;
	private int[] margins = new int[] { 20, 30, 10, 20 };
	private int xLabelsColor;
	private int axesColor;
	private boolean applyBackgroundColor;
	private int backgroundColor;
	private int marginsColor;
	private double barSpacing;
	private float barWidth = 1f;

	public XYMultipleSeriesRenderer(int scaleNumber) {
		minY = new double[scaleNumber];
		maxY = new double[scaleNumber];
		Arrays.fill(minY, Double.NaN);
		Arrays.fill(maxY, Double.NaN);
		yAxisAlign = new Align[scaleNumber];
		Arrays.fill(yAxisAlign, Align.LEFT);
		yLabelsAlign = new Align[scaleNumber];
		Arrays.fill(yLabelsAlign, Align.CENTER);
		yLabelsColor = new int[scaleNumber];
	}

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public void addSeriesRenderer(int index, XYSeriesRenderer renderer) {
		renderers.add(index, renderer);
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public int getSeriesRendererCount() {
		return renderers.size();
	}

	public void removeAllRenderers() {
		renderers.clear();
	}

	public int getScalesCount() {
		return minY.length;
	}

	/** 未设置时为 NaN */
	public double getYAxisMin(int scale) {
		return minY[scale];
	}

	public void setYAxisMin(double min, int scale) {
		minY[scale] = min;
	}

	/** 未设置时为 NaN */
	public double getYAxisMax(int scale) {
		return maxY[scale];
	}

	public void setYAxisMax(double max, int scale) {
		maxY[scale] = max;
	}

	public void setXLabels(int xLabels) {
		this.xLabels = xLabels;
	}

	public void setYLabels(int yLabels) {
		this.yLabels = yLabels;
	}

	public void setShowAxes(boolean showAxes) {
		this.showAxes = showAxes;
	}

	public void setXLabelsAlign(Align align) {
		xLabelsAlign = align;
	}

	public void setYLabelsAlign(Align align) {
		yLabelsAlign[0] = align;
	}

	public void setYLabelsAlign(Align align, int scale) {
		yLabelsAlign[scale] = align;
	}

	public void setYAxisAlign(Align align, int scale) {
		yAxisAlign[scale] = align;
	}

	public void setFitLegend(boolean fit) {
		fitLegend = fit;
	}

	public void setShowLegend(boolean showLegend) {
		this.showLegend = showLegend;
	}

	public void setZoomButtonsVisible(boolean visible) {
		zoomButtonsVisible = visible;
	}

	public void setPanEnabled(boolean enabledX, boolean enabledY) {
		panXEnabled = enabledX;
		panYEnabled = enabledY;
	}

	public void setZoomEnabled(boolean enabledX, boolean enabledY) {
		zoomXEnabled = enabledX;
		zoomYEnabled = enabledY;
	}

	public void setLabelsColor(int color) {
		labelsColor = color;
	}

	public void setLabelsTextSize(float textSize) {
		labelsTextSize = textSize;
	}

	public void setXLabelsColor(int color) {
		xLabelsColor = color;
	}

	public void setYLabelsColor(int scale, int color) {
		yLabelsColor[scale] = color;
	}

	public void setAxesColor(int color) {
		axesColor = color;
	}

	/** 上、左、下、右的边距 */
	public int[] getMargins() {
		return margins;
	}

	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public void setApplyBackgroundColor(boolean apply) {
		applyBackgroundColor = apply;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public void setMarginsColor(int color) {
		marginsColor = color;
	}

	public void setBarSpacing(double spacing) {
		barSpacing = spacing;
	}

	public float getBarWidth() {
		return barWidth;
	}

	public void setBarWidth(float width) {
		barWidth = width;
	}

	// 本替身不保存文字标签，无可清除
	public void clearXTextLabels() {
	}

	public void clearYTextLabels() {
	}
}
