// Stand-in for AChartEngine (not served by any registry), written from the callers in Graph/DataBuilder.java:
// a series whose x values are dates (milliseconds).
package org.achartengine.model;

import java.util.Date;

public class TimeSeries extends XYSeries {

	public TimeSeries(String title) {
		super(title);
	}

	public synchronized void add(Date x, double y) {
		add(x.getTime(), y);
	}
}
