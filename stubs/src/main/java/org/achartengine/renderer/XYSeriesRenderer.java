// Stand-in for AChartEngine (not served by any registry), written from the callers in Graph/GraphFragment.java:
// how one series is drawn (colour, points, line width, value labels).
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.text.NumberFormat;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
	private int color = Color.BLUE;
	/**
	 * An unset style stays null here, unlike AChartEngine, where it defaults to POINT. Because the
	 * stub's view draws markers only for CIRCLE, such a series shows no markers.
	 */
	private PointStyle pointStyle;
	private boolean fillPoints = false;
	private float lineWidth = 1;
	private boolean displayChartValues = false;
	private float chartValuesTextSize = 10;
	private float chartValuesSpacing = 5;
	private Paint.Align chartValuesTextAlign = Paint.Align.CENTER;
	private NumberFormat chartValuesFormat;

	public int getColor() { return color; }
	public void setColor(int color) { this.color = color; }
	public PointStyle getPointStyle() { return pointStyle; }
	public void setPointStyle(PointStyle pointStyle) { this.pointStyle = pointStyle; }
	public boolean isFillPoints() { return fillPoints; }
	public void setFillPoints(boolean fillPoints) { this.fillPoints = fillPoints; }
	public float getLineWidth() { return lineWidth; }
	public void setLineWidth(float lineWidth) { this.lineWidth = lineWidth; }
	public boolean isDisplayChartValues() { return displayChartValues; }
	public void setDisplayChartValues(boolean display) { this.displayChartValues = display; }
	public float getChartValuesTextSize() { return chartValuesTextSize; }
	public void setChartValuesTextSize(float size) { this.chartValuesTextSize = size; }
	public float getChartValuesSpacing() { return chartValuesSpacing; }
	public void setChartValuesSpacing(float spacing) { this.chartValuesSpacing = spacing; }
	public Paint.Align getChartValuesTextAlign() { return chartValuesTextAlign; }
	public void setChartValuesTextAlign(Paint.Align align) { this.chartValuesTextAlign = align; }
	public NumberFormat getChartValuesFormat() { return chartValuesFormat; }
	public void setChartValuesFormat(NumberFormat format) { this.chartValuesFormat = format; }
}
