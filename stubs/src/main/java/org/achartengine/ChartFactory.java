// Stand-in for AChartEngine (not served by any registry), written from the caller in Graph/GraphFragment.java:
// builds the chart view for a dataset and its renderer.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

	/** A line chart whose x values are times (ms), labelled with the SimpleDateFormat pattern format. */
	public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String format) {
		return new GraphicalView(context, dataset, renderer, format);
	}
}
