/*
 * Stand-in for AChartEngine's GraphicalView (AChartEngine, which no registry here serves): the
 * chart is not rebuilt. This View draws each series in its renderer's colour and line width
 * inside the renderer's margins: "Bar" series as bars of the renderer's bar width, the others as
 * a line through their points. x spans the data; y spans the renderer's range of the series'
 * scale where set, else the data of that scale. repaint() draws anew.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.util.Arrays;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphicalView extends View {

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final String[] types;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	GraphicalView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String[] types) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		this.types = types;
	}

	/** 数据或设置变了，重画 */
	public void repaint() {
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = Math.min(dataset.getSeriesCount(), renderer.getSeriesRendererCount());
		int scales = renderer.getScalesCount();
		// x 取全部数据的范围，y 取各 scale 的数据范围
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
		double[] minY = new double[scales], maxY = new double[scales];
		Arrays.fill(minY, Double.MAX_VALUE);
		Arrays.fill(maxY, -Double.MAX_VALUE);
		for (int i = 0; i < count; i++) {
			XYSeries series = dataset.getSeriesAt(i);
			int scale = series.getScaleNumber();
			for (int k = 0; k < series.getItemCount(); k++) {
				minX = Math.min(minX, series.getX(k));
				maxX = Math.max(maxX, series.getX(k));
				minY[scale] = Math.min(minY[scale], series.getY(k));
				maxY[scale] = Math.max(maxY[scale], series.getY(k));
			}
		}
		// 设置了的 y 范围优先
		for (int s = 0; s < scales; s++) {
			if (!Double.isNaN(renderer.getYAxisMin(s))) {
				minY[s] = renderer.getYAxisMin(s);
			}
			if (!Double.isNaN(renderer.getYAxisMax(s))) {
				maxY[s] = renderer.getYAxisMax(s);
			}
		}
		int[] margins = renderer.getMargins();
		float left = margins[1];
		float top = margins[0];
		float width = getWidth() - margins[1] - margins[3];
		float height = getHeight() - margins[0] - margins[2];
		double spanX = maxX > minX ? maxX - minX : 1;

		// No axes, labels, grid or legend are drawn here, unlike AChartEngine's chart.
		paint.setStyle(Paint.Style.STROKE);
		for (int i = 0; i < count; i++) {
			XYSeries series = dataset.getSeriesAt(i);
			int n = series.getItemCount();
			if (n == 0) {
				continue;
			}
			int scale = series.getScaleNumber();
			double low = minY[scale];
			double spanY = maxY[scale] > low ? maxY[scale] - low : 1;
			XYSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(i);
			paint.setColor(seriesRenderer.getColor());
			// Unlike AChartEngine, a "Cubic" series is drawn here with straight segments, not a
			// smoothed curve.
			boolean bar = "Bar".equals(types[i]);
			paint.setStrokeWidth(bar ? renderer.getBarWidth() : seriesRenderer.getLineWidth());
			float baseY = top + height;
			Path path = new Path();
			for (int k = 0; k < n; k++) {
				float x = (float) (left + (series.getX(k) - minX) / spanX * width);
				float y = (float) (top + height - (series.getY(k) - low) / spanY * height);
				if (bar) {
					canvas.drawLine(x, baseY, x, y, paint);
				} else if (k == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			if (!bar) {
				canvas.drawPath(path, paint);
			}
		}
	}
}
