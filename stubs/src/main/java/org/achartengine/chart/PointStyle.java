// Stand-in for AChartEngine (not served by any registry), written from the callers in Graph/GraphFragment.java:
// the point style of a series.
package org.achartengine.chart;

public enum PointStyle {
	CIRCLE
}
