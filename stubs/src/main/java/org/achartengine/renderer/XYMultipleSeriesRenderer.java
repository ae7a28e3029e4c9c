// Stand-in for AChartEngine (not served by any registry), written from the callers in Graph/GraphFragment.java:
// the chart settings (text sizes, margins, colours, titles, axis ranges, grid) and one renderer per series.
// An axis bound left unset (NaN) is taken from the data.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {
	private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
	private float axisTitleTextSize = 12;
	private float chartTitleTextSize = 15;
	private float labelsTextSize = 10;
	private float legendTextSize = 12;
	private float pointSize = 3;
	private int[] margins = new int[] { 20, 30, 10, 20 };
	private boolean panEnabled = true;
	private boolean applyBackgroundColor = false;
	private int marginsColor = Color.TRANSPARENT;
	private int backgroundColor = Color.TRANSPARENT;
	private boolean showGridX = false;
	private boolean showGridY = false;
	private String chartTitle = "";
	private String xTitle = "";
	private String yTitle = "";
	private double xAxisMin = Double.NaN;
	private double xAxisMax = Double.NaN;
	private double yAxisMin = Double.NaN;
	private double yAxisMax = Double.NaN;
	private int axesColor = Color.LTGRAY;
	private int labelsColor = Color.LTGRAY;

	public void addSeriesRenderer(XYSeriesRenderer renderer) { renderers.add(renderer); }
	public int getSeriesRendererCount() { return renderers.size(); }
	public XYSeriesRenderer getSeriesRendererAt(int index) { return renderers.get(index); }

	public float getAxisTitleTextSize() { return axisTitleTextSize; }
	public void setAxisTitleTextSize(float size) { axisTitleTextSize = size; }
	public float getChartTitleTextSize() { return chartTitleTextSize; }
	public void setChartTitleTextSize(float size) { chartTitleTextSize = size; }
	public float getLabelsTextSize() { return labelsTextSize; }
	public void setLabelsTextSize(float size) { labelsTextSize = size; }
	/**
	 * The stub stores the legend size but never reads it back, because its view draws no legend.
	 */
	public void setLegendTextSize(float size) { legendTextSize = size; }
	public float getPointSize() { return pointSize; }
	public void setPointSize(float size) { pointSize = size; }
	/** top, left, bottom, right */
	public int[] getMargins() { return margins; }
	public void setMargins(int[] margins) { this.margins = margins; }
	/**
	 * The stub stores this flag but nothing reads it. In AChartEngine it lets the user drag the
	 * chart, which this stub's view never allows.
	 */
	public void setPanEnabled(boolean enabled) { panEnabled = enabled; }
	public boolean isApplyBackgroundColor() { return applyBackgroundColor; }
	public void setApplyBackgroundColor(boolean apply) { applyBackgroundColor = apply; }
	public int getMarginsColor() { return marginsColor; }
	public void setMarginsColor(int color) { marginsColor = color; }
	public int getBackgroundColor() { return backgroundColor; }
	public void setBackgroundColor(int color) { backgroundColor = color; }
	public boolean isShowGridX() { return showGridX; }
	public void setShowGridX(boolean show) { showGridX = show; }
	public boolean isShowGridY() { return showGridY; }
	public void setShowGridY(boolean show) { showGridY = show; }
	public String getChartTitle() { return chartTitle; }
	public void setChartTitle(String title) { chartTitle = title; }
	public String getXTitle() { return xTitle; }
	public void setXTitle(String title) { xTitle = title; }
	public String getYTitle() { return yTitle; }
	public void setYTitle(String title) { yTitle = title; }
	public double getXAxisMin() { return xAxisMin; }
	public void setXAxisMin(double min) { xAxisMin = min; }
	public double getXAxisMax() { return xAxisMax; }
	public void setXAxisMax(double max) { xAxisMax = max; }
	public double getYAxisMin() { return yAxisMin; }
	public void setYAxisMin(double min) { yAxisMin = min; }
	public double getYAxisMax() { return yAxisMax; }
	public void setYAxisMax(double max) { yAxisMax = max; }
	public int getAxesColor() { return axesColor; }
	public void setAxesColor(int color) { axesColor = color; }
	public int getLabelsColor() { return labelsColor; }
	public void setLabelsColor(int color) { labelsColor = color; }
}
