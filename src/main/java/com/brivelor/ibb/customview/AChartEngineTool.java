/*
 * Builds AChartEngine data for the heart and breath curves. setRenderer adds one series renderer
 * per color, and addXYSeries adds one series per title. The chart pairs renderers and series by
 * index, so colors and titles must be given in the same order and number.
 */
package com.brivelor.ibb.customview;

import java.util.List;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * AChartEngine 图表工具：心跳、呼吸曲线的渲染器和数据
 */
public class AChartEngineTool {

	/**
	 * 按颜色和点样式给每条曲线加一个渲染器
	 */
	public static void setRenderer(XYMultipleSeriesRenderer renderer, int[] colors, PointStyle[] styles) {
		// The colors array sets the count, so styles needs at least as many entries as colors.
		for (int i = 0; i < colors.length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			r.setPointStyle(styles[i]);
			renderer.addSeriesRenderer(r);
		}
	}

	/**
	 * 每个标题一条曲线，点取 xValues、yValues 中对应的数组，scale 为曲线所用的 y 轴
	 */
	public static void addXYSeries(XYMultipleSeriesDataset dataset, String[] titles,
			List<double[]> xValues, List<double[]> yValues, int scale) {
		// Series i takes the i-th arrays of xValues and yValues, point by point; for x {0, 1, 2}
		// and y {70, 72, 71} it adds (0,70), (1,72) and (2,71).
		for (int i = 0; i < titles.length; i++) {
			XYSeries series = new XYSeries(titles[i], scale);
			double[] xV = xValues.get(i);
			double[] yV = yValues.get(i);
			// The x array sets the number of points, so each y array must be at least as long as
			// its x array.
			for (int k = 0; k < xV.length; k++) {
				series.add(xV[k], yV[k]);
			}
			dataset.addSeries(series);
		}
	}
}
