// Stand-in for AChartEngine (not served by any registry), written from the caller in Graph/GraphFragment.java:
// a plain view drawing the dataset's series as lines with points over a time axis, with the renderer's
// colours, margins, titles, grid, axis labels and value labels.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * In this stub the view is a plain View that handles no touch events, so the user cannot zoom or
 * pan whatever the renderer says, unlike AChartEngine's GraphicalView, which does. It also draws
 * no legend at all.
 */
public class GraphicalView extends View {
	private static final int Y_TICKS = 5;

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final SimpleDateFormat dateFormat;
	private final NumberFormat numberFormat = NumberFormat.getInstance();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
			String format) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		this.dateFormat = new SimpleDateFormat(format != null ? format : "dd MMM", Locale.getDefault());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		XYSeries[] series = dataset.getSeries();
		int w = getWidth();
		int h = getHeight();
		int[] m = renderer.getMargins(); // top, left, bottom, right

		// axis ranges: the renderer's bounds, else the data's
		double dMinX = Double.NaN, dMaxX = Double.NaN, dMinY = Double.NaN, dMaxY = Double.NaN;
		for (XYSeries s : series) {
			for (int i = 0; i < s.getItemCount(); i++) {
				double x = s.getX(i), y = s.getY(i);
				if (Double.isNaN(dMinX) || x < dMinX) dMinX = x;
				if (Double.isNaN(dMaxX) || x > dMaxX) dMaxX = x;
				if (Double.isNaN(dMinY) || y < dMinY) dMinY = y;
				if (Double.isNaN(dMaxY) || y > dMaxY) dMaxY = y;
			}
		}
		double minX = pick(renderer.getXAxisMin(), dMinX);
		double maxX = pick(renderer.getXAxisMax(), dMaxX);
		double minY = pick(renderer.getYAxisMin(), dMinY);
		double maxY = pick(renderer.getYAxisMax(), dMaxY);
		if (!(maxX > minX)) maxX = minX + 1;
		if (!(maxY > minY)) maxY = minY + 1;

		// chart area inside the margins, titles and labels
		float labelSize = renderer.getLabelsTextSize();
		float axisTitleSize = renderer.getAxisTitleTextSize();
		String title = renderer.getChartTitle();
		String xTitle = renderer.getXTitle();
		String yTitle = renderer.getYTitle();
		paint.setTextSize(labelSize);
		String[] yLabels = new String[Y_TICKS + 1];
		float yLabelWidth = 0;
		for (int k = 0; k <= Y_TICKS; k++) {
			yLabels[k] = numberFormat.format(minY + (maxY - minY) * k / Y_TICKS);
			yLabelWidth = Math.max(yLabelWidth, paint.measureText(yLabels[k]));
		}
		float top = m[0] + (isEmpty(title) ? 0 : renderer.getChartTitleTextSize() * 1.5f);
		float left = m[1] + yLabelWidth + labelSize / 2 + (isEmpty(yTitle) ? 0 : axisTitleSize * 1.5f);
		float right = w - m[3];
		float bottom = h - m[2] - labelSize * 1.5f - (isEmpty(xTitle) ? 0 : axisTitleSize * 1.5f);

		if (renderer.isApplyBackgroundColor()) {
			canvas.drawColor(renderer.getMarginsColor());
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(renderer.getBackgroundColor());
			canvas.drawRect(left, top, right, bottom, paint);
		}
		if (right <= left || bottom <= top) {
			return;
		}

		// titles
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(renderer.getLabelsColor());
		paint.setTextAlign(Paint.Align.CENTER);
		if (!isEmpty(title)) {
			paint.setTextSize(renderer.getChartTitleTextSize());
			canvas.drawText(title, w / 2f, m[0] / 2f + renderer.getChartTitleTextSize(), paint);
		}
		paint.setTextSize(axisTitleSize);
		if (!isEmpty(xTitle)) {
			canvas.drawText(xTitle, (left + right) / 2, bottom + labelSize * 1.5f + axisTitleSize * 1.2f, paint);
		}
		if (!isEmpty(yTitle)) {
			float x = m[1] + axisTitleSize;
			float y = (top + bottom) / 2;
			canvas.save();
			canvas.rotate(-90, x, y);
			canvas.drawText(yTitle, x, y, paint);
			canvas.restore();
		}

		// Y grid and labels
		int gridColor = (renderer.getAxesColor() & 0x00FFFFFF) | 0x50000000;
		paint.setTextSize(labelSize);
		paint.setStrokeWidth(1);
		for (int k = 0; k <= Y_TICKS; k++) {
			float y = bottom - (bottom - top) * k / Y_TICKS;
			if (renderer.isShowGridY() && k > 0) {
				paint.setColor(gridColor);
				canvas.drawLine(left, y, right, y, paint);
			}
			paint.setColor(renderer.getLabelsColor());
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(yLabels[k], left - labelSize / 2, y + labelSize / 3, paint);
		}

		// X labels (and grid) at the data's times, skipping those that would overlap
		paint.setTextAlign(Paint.Align.CENTER);
		float lastRight = Float.NEGATIVE_INFINITY;
		XYSeries longest = null;
		for (XYSeries s : series) {
			if (longest == null || s.getItemCount() > longest.getItemCount()) longest = s;
		}
		for (int i = 0; longest != null && i < longest.getItemCount(); i++) {
			double xv = longest.getX(i);
			if (xv < minX || xv > maxX) continue;
			float x = left + (float) ((xv - minX) / (maxX - minX) * (right - left));
			String label = dateFormat.format(new Date((long) xv));
			float half = paint.measureText(label) / 2;
			float lx = Math.min(Math.max(x, half), w - half);
			if (lx - half < lastRight + labelSize / 2) continue;
			lastRight = lx + half;
			if (renderer.isShowGridX()) {
				paint.setColor(gridColor);
				canvas.drawLine(x, top, x, bottom, paint);
			}
			paint.setColor(renderer.getLabelsColor());
			canvas.drawText(label, lx, bottom + labelSize * 1.2f, paint);
		}

		// axes
		paint.setColor(renderer.getAxesColor());
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawLine(left, top, left, bottom, paint);

		// series: lines, points, values
		for (int i = 0; i < series.length; i++) {
			XYSeries s = series[i];
			XYSeriesRenderer r = renderer.getSeriesRendererCount() > 0
					? renderer.getSeriesRendererAt(i % renderer.getSeriesRendererCount()) : new XYSeriesRenderer();
			float px = 0, py = 0;
			for (int j = 0; j < s.getItemCount(); j++) {
				float x = left + (float) ((s.getX(j) - minX) / (maxX - minX) * (right - left));
				float y = bottom - (float) ((s.getY(j) - minY) / (maxY - minY) * (bottom - top));
				paint.setColor(r.getColor());
				if (j > 0) {
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(r.getLineWidth());
					canvas.drawLine(px, py, x, y, paint);
				}
				if (r.getPointStyle() == PointStyle.CIRCLE) {
					paint.setStyle(r.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
					paint.setStrokeWidth(1);
					canvas.drawCircle(x, y, renderer.getPointSize(), paint);
				}
				if (r.isDisplayChartValues()) {
					NumberFormat f = r.getChartValuesFormat() != null ? r.getChartValuesFormat() : numberFormat;
					paint.setStyle(Paint.Style.FILL);
					paint.setTextSize(r.getChartValuesTextSize());
					paint.setTextAlign(r.getChartValuesTextAlign());
					canvas.drawText(f.format(s.getY(j)), x, y - r.getChartValuesSpacing(), paint);
				}
				px = x;
				py = y;
			}
		}
	}

	private static double pick(double set, double data) {
		if (!Double.isNaN(set)) return set;
		return Double.isNaN(data) ? 0 : data;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
