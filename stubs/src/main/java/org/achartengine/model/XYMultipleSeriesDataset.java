// Stand-in for AChartEngine (not served by any registry), written from the callers in Graph/: the series
// drawn in one chart.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
	private final List<XYSeries> series = new ArrayList<XYSeries>();

	public synchronized void addSeries(XYSeries s) {
		series.add(s);
	}

	public synchronized XYSeries[] getSeries() {
		return series.toArray(new XYSeries[series.size()]);
	}
}
