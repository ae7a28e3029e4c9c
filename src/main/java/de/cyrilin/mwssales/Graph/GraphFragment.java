/*
 * Shows daily sales as a time chart, either unit counts or money volume, with a per-day list below
 * it in portrait. setGraph is the single entry point: it shows a progress dialog and puts a
 * placeholder image in the graph slot. It then starts a CreateGraphView task, which takes its
 * dataset from a lazily created DataBuilder. The task's onPostExecute swaps in the chart, fills
 * the totals and the list, and dismisses the dialog. The progress field doubles as the "build in
 * flight" flag, and graphType and LANDSCAPE are shared by the menu, list and renderer code.
 */
package de.cyrilin.mwssales.Graph;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.cyrilin.mwssales.Common.Adapter.SimpleDetailAdaper;
import de.cyrilin.mwssales.Common.CurrencyHelper;
import de.cyrilin.mwssales.Common.ImageHelper;
import de.cyrilin.mwssales.Common.Time.TimeTools;
import de.cyrilin.mwssales.Cvs.GenerateCsv;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.RootActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphFragment extends SherlockFragment implements RootActivity.Callbacks {

	/**
	 * Item ids for the options menu, matched in onOptionsItemSelected.
	 */
	private static final int MENU_UNITS_GRAPH = 401;
	private static final int MENU_VOLUME_GRAPH = 402;
	private static final int MENU_EXPORT_1 = 403;
	private View rootView;
	/**
	 * Created on first use by getDataBuilder and read by both the background task and UI code;
	 * setting it to null makes the next access build a new one.
	 */
	private DataBuilder builder = null;
	private SimpleDetailAdaper adapter = null;
	/**
	 * Set only by setOrientation. When true, the chart keeps default layout params, draws values
	 * on its points and hides the detail list.
	 */
	private Boolean LANDSCAPE = false;
	/**
	 * Non-null exactly while a build is shown as running, so setGraph uses it to refuse a second
	 * concurrent build.
	 */
	private ProgressDialog progress = null;
	private CreateGraphView task = null;
	/**
	 * 0 selects the unit graph and 1 the volume graph; the fragment starts on units.
	 */
	private int graphType = 0;

	public static GraphFragment newInstance() {
		GraphFragment fragment = new GraphFragment();
		return fragment;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setOrientation(newConfig);
		// The builder and adapter are dropped so the graph is rebuilt for the new orientation,
		// which changes chart size, value labels and whether the list is shown. A build in flight
		// keeps its builder: its onPostExecute draws for the new orientation.
		if (progress == null) {
			builder = null;
			adapter = null;
		}
		// If a build is still running, setGraph returns at once because progress is set.
		setGraph(rootView);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		getActivity().setTitle(MWSSalesApplication.getSharedInstance().getString(R.string.title_section3));
		Configuration config = getResources().getConfiguration();
		setOrientation(config);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.graph_fragment, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The view exists only after onCreateView, so this guards the case where no layout has
		// been inflated.
		if (rootView != null)
			setGraph(rootView);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The cached data and list are dropped on pause, so onResume builds them again.
		builder = null;
		adapter = null;
		if (progress != null)
			progress.dismiss();
		progress = null;
		// AsyncTask does not call onPostExecute for a cancelled task, so a paused fragment's views
		// are not touched by a late result.
		if ((task != null) && (!task.isCancelled())) {
			task.cancel(true);
			task = null;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing first drops any items already in the menu, so repeated calls do not stack
		// duplicates.
		menu.clear();
		menu.add(0, MENU_UNITS_GRAPH, 0, MWSSalesApplication.getSharedInstance().getResources().getString(R.string.menu_unit_graph))
				.setShowAsActionFlags(0);
		menu.add(0, MENU_VOLUME_GRAPH, 0, MWSSalesApplication.getSharedInstance().getResources().getString(R.string.menu_volume_graph))
				.setShowAsActionFlags(0);
		menu.add(0, MENU_EXPORT_1, 0, MWSSalesApplication.getSharedInstance().getResources().getString(R.string.menu_export_1))
				.setShowAsActionFlags(0);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem units = menu.findItem(MENU_UNITS_GRAPH);
		MenuItem volumes = menu.findItem(MENU_VOLUME_GRAPH);
		// Only the item that switches to the other graph type is shown; export stays visible for
		// both types.
		switch (graphType) {
		case 0:
			if (units != null)
				units.setVisible(false);
			if (volumes != null)
				volumes.setVisible(true);
			break;
		case 1:
			if (units != null)
				units.setVisible(true);
			if (volumes != null)
				volumes.setVisible(false);
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_UNITS_GRAPH:
			// Switching type starts a rebuild with the existing builder; setGraph ignores the
			// request while another build is running.
			graphType = 0;
			setGraph(rootView);
			return true;
		case MENU_VOLUME_GRAPH:
			graphType = 1;
			setGraph(rootView);
			return true;
		case MENU_EXPORT_1:
			// Export uses a comma separator and may create a builder if none exists yet; a null
			// result exports nothing but still consumes the menu event.
			String cvs_data = getDataBuilder().getCVSData(",");
			if (cvs_data != null) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("application/csv");
				try {
					// The same file path is used on every export.
					String filename = MWSSalesApplication.getSharedInstance().getDefaultFolder() + File.separator
							+ "ReportBusinessVolume.csv";
					File file = new File(filename);
					GenerateCsv.generateCsvFile(file, cvs_data);
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
					startActivity(Intent.createChooser(intent, getString(R.string.menu_export_1)));
				} catch (Exception e) {
					Log.e("GraphFragment", "" + e.getMessage());
				}
			}
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private DataBuilder getDataBuilder() {
		if (builder == null) {
			builder = new DataBuilder();
		}
		return builder;
	}

	private SimpleDetailAdaper getSimpleDetailAdaper() {
		if (adapter == null) {
			adapter = new SimpleDetailAdaper(getActivity());
			adapter.colored = true;
		}
		return adapter;
	}

	/**
	 * In portrait the list is filled from the current builder, so it must run after a dataset was
	 * built; in landscape the adapter is discarded and both views are hidden.
	 */
	private void setDataList(View rootView) {
		RelativeLayout floatingLayout = (RelativeLayout) rootView.findViewById(R.id.floatingLayout);
		ListView detailListView = (ListView) rootView.findViewById(R.id.datasets);
		if ((detailListView != null) && (!LANDSCAPE)) {
			detailListView.setAdapter(getSimpleDetailAdaper());
			setAdapterContent(getSimpleDetailAdaper());
			getSimpleDetailAdaper().notifyDataSetChanged();
			detailListView.setVisibility(View.VISIBLE);
			floatingLayout.setVisibility(View.VISIBLE);
		} else if ((detailListView != null) && (LANDSCAPE)) {
			adapter = null;
			detailListView.setVisibility(View.GONE);
			floatingLayout.setVisibility(View.GONE);
		}
	}

	private void hideGraphElements(View rootView) {
		RelativeLayout floatingLayout = (RelativeLayout) rootView.findViewById(R.id.floatingLayout);
		ListView detailListView = (ListView) rootView.findViewById(R.id.datasets);
		// Resetting the adapter here matters because setAdapterContent only appends rows; each
		// build therefore starts from an empty list.
		adapter = null;
		if (detailListView != null)
			detailListView.setVisibility(View.GONE);
		if (floatingLayout != null)
			floatingLayout.setVisibility(View.GONE);
	}

	private void showGraphElements(View rootView) {
		RelativeLayout floatingLayout = (RelativeLayout) rootView.findViewById(R.id.floatingLayout);
		ListView detailListView = (ListView) rootView.findViewById(R.id.datasets);
		if (detailListView != null)
			detailListView.setVisibility(View.VISIBLE);
		if (floatingLayout != null)
			floatingLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Adds one row per map entry in the map's iteration order. Units are rounded by "#0" with
	 * half-even rounding, so 2.5 becomes "2" and 3.5 becomes "4". Volume values are formatted with
	 * the builder's currency.
	 */
	private void setAdapterContent(SimpleDetailAdaper myadapter) {
		if (graphType == 0) {
			for (Map.Entry<Date, Double> entry : getDataBuilder().getUnitData().entrySet()) {
				NumberFormat formatter = new DecimalFormat("#0");
				String value = formatter.format(entry.getValue()) + " " + getString(R.string.text_items);
				myadapter.addKeyValueLayout2(TimeTools.dateFormat(entry.getKey()), value);
			}
		}
		if (graphType == 1) {
			for (Map.Entry<Date, Double> entry : getDataBuilder().getData().entrySet()) {
				myadapter.addKeyValueLayout2(TimeTools.dateFormat(entry.getKey()),
						CurrencyHelper.getFormattedCurrency(entry.getValue(), getDataBuilder().currency));
			}
		}
	}

	private void setGraph(View rootView) {
		// A second call while progress is set does nothing, which keeps only one task and one
		// dialog alive.
		if (this.progress == null) {
			this.progress = new ProgressDialog(getActivity());
			this.progress.setTitle(MWSSalesApplication.getSharedInstance().getString(R.string.dialog_titel_processing_graph));
			this.progress.setMessage(MWSSalesApplication.getSharedInstance().getString(R.string.text_processing));
			this.progress.setCancelable(false);
			// Because the dialog is not cancelable, this
			// button is the only way out of a running build; it cancels the task and leaves the
			// placeholder image.
			this.progress.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					GraphFragment.this.progress = null;
					if ((GraphFragment.this.task != null) && (!GraphFragment.this.task.isCancelled())) {
						GraphFragment.this.task.cancel(true);
						GraphFragment.this.task = null;
					}
					GraphFragment.this.exchangeView(ImageHelper.getViewWithImage());
				}
			});
			this.progress.show();

			// The list is hidden and the placeholder is put in before the task starts, so a stale
			// chart is never shown next to a running build.
			hideGraphElements(rootView);
			exchangeView(ImageHelper.getViewWithImage());
			try {
				this.task = new CreateGraphView() {
					protected void onPostExecute(XYMultipleSeriesDataset dataset) {
						try {
							// A null dataset, from an exception in doInBackground, and a dataset
							// with no series both leave the placeholder image.
							if ((dataset != null) && (dataset.getSeries().length > 0)) {
								View graph = GraphFragment.this.generateGraphView(dataset);
								GraphFragment.this.exchangeView(graph);
								// Elements are shown first; setDataList then hides them again in
								// landscape.
								GraphFragment.this.showGraphElements(rootView);
								GraphFragment.this.setDataList(rootView);
							} else {
								GraphFragment.this.exchangeView(ImageHelper.getViewWithImage());
							}
							// The dialog is dismissed on success, on empty data and on any drawing
							// error, so the build flag is always cleared here.
							if (GraphFragment.this.progress != null) {
								GraphFragment.this.progress.dismiss();
								GraphFragment.this.progress = null;
							}
						} catch (Exception e) {
							Log.e("GraphFragment", "" + e.getMessage());
							if (GraphFragment.this.progress != null) {
								GraphFragment.this.progress.dismiss();
								GraphFragment.this.progress = null;
							}
						}
					}
				};
				// The task ignores its arguments, so an empty array is passed.
				this.task.execute(new String[0]);
			} catch (Exception e) {
				Log.e("GraphFragment", "" + e.getMessage());
			}
		}
	}

	private View generateGraphView(XYMultipleSeriesDataset dataset) {
		// Dates on the X axis are labelled as day and short month.
		View newGraph = ChartFactory.getTimeChartView(getActivity(), dataset, getRenderer(), "dd MMM");
		if (newGraph != null) {
			// In portrait the chart takes the full screen width and half the height, for example
			// 1920 px tall giving 960 px. In landscape no params are set, so the parent's defaults
			// apply.
			if (!LANDSCAPE) {
				int h = MWSSalesApplication.getSharedInstance().getHeightOfScreen();
				int w = MWSSalesApplication.getSharedInstance().getWidthOfScreen();
				newGraph.setLayoutParams(new LinearLayout.LayoutParams(w, (int) (h * 0.5D)));
			}
			// exchangeView finds the current graph slot by this id, so the next swap can locate
			// and replace this chart.
			newGraph.setId(R.id.layout_id);
			// Volume shows the formatted total amount and best day; units show the totals with the
			// items label.
			if (graphType == 1) {
				TextView totalAmount = (TextView) rootView.findViewById(R.id.totalAmount);
				if (totalAmount != null) {
					totalAmount.setText(getDataBuilder().getTotalAmount());
				}
				TextView bestDay = (TextView) rootView.findViewById(R.id.bestDayAmount);
				if (bestDay != null) {
					bestDay.setText(MWSSalesApplication.getSharedInstance().getString(R.string.text_highest_volume_per_day) + ": "
							+ getDataBuilder().getHighestAmountPerDay());
				}
			}
			if (graphType == 0) {
				TextView totalAmount = (TextView) rootView.findViewById(R.id.totalAmount);
				if (totalAmount != null) {
					totalAmount.setText(getDataBuilder().getTotalUnits() + " " + getString(R.string.text_items));
				}
				TextView bestDay = (TextView) rootView.findViewById(R.id.bestDayAmount);
				if (bestDay != null) {
					bestDay.setText(MWSSalesApplication.getSharedInstance().getString(R.string.text_highest_volume_per_day) + ": "
							+ getDataBuilder().getHighestUnitPerDay());
				}
			}
		}
		return newGraph;
	}

	/**
	 * Replaces the view at the same child index, so its place among its siblings is kept. Nothing
	 * happens if either view is null, the slot is missing or it has no parent.
	 */
	private void exchangeView(View newView) {
		if ((rootView != null) && (newView != null)) {
			View graph = rootView.findViewById(R.id.layout_id);
			if (graph != null) {
				ViewGroup parent = (ViewGroup) graph.getParent();
				if (parent != null) {
					int index = parent.indexOfChild(graph);
					parent.removeView(graph);
					parent.addView(newView, index);
				}
			}
		}
	}

	/**
	 * Sizes are converted from dp so text and points scale with screen density. The left margin is
	 * 30 dp against 20 dp on the other sides.
	 */
	private XYMultipleSeriesRenderer getRenderer() {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setAxisTitleTextSize(ImageHelper.getPixelFromDP(14));
		renderer.setChartTitleTextSize(ImageHelper.getPixelFromDP(16));
		renderer.setLabelsTextSize(ImageHelper.getPixelFromDP(14));
		renderer.setLegendTextSize(ImageHelper.getPixelFromDP(14));
		renderer.setPointSize(ImageHelper.getPixelFromDP(5));
		int paddingPX = (int) ImageHelper.getPixelFromDP(20);
		int paddingLeftPX = (int) ImageHelper.getPixelFromDP(30);
		renderer.setMargins(new int[] { paddingPX, paddingLeftPX, paddingPX, paddingPX });
		
		XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
		// Volume is drawn blue and units green.
		if(graphType == 1)
			seriesRenderer.setColor(Color.BLUE);
		else
			seriesRenderer.setColor(Color.GREEN);
		seriesRenderer.setPointStyle(PointStyle.CIRCLE);
		seriesRenderer.setFillPoints(true);
		seriesRenderer.setLineWidth(ImageHelper.getPixelFromDP(2));
		if(LANDSCAPE) {
			seriesRenderer.setDisplayChartValues(true);
			// These two values are raw pixels and are not converted from dp.
			seriesRenderer.setChartValuesTextSize(20);
			seriesRenderer.setChartValuesSpacing(20);
			seriesRenderer.setChartValuesTextAlign(Paint.Align.CENTER);
		}
		NumberFormat format = NumberFormat.getInstance();
		// For volume the format takes the builder's currency code. An invalid code throws here,
		// inside onPostExecute's try, so the dialog closes and the placeholder stays.
		if(graphType == 1) {
			Currency currency = Currency.getInstance(getDataBuilder().currency);
			format.setCurrency(currency);
		}
		seriesRenderer.setChartValuesFormat(format);

		renderer.addSeriesRenderer(seriesRenderer);
		renderer.setPanEnabled(false);
		renderer.setApplyBackgroundColor(true);
		renderer.setMarginsColor(Color.WHITE);
		renderer.setBackgroundColor(Color.WHITE);
		renderer.setShowGridY(true);
		renderer.setShowGridX(true);

		String titel;
		// A single-day range shows one date as the title; otherwise "start - end". The comparison
		// ignores case.
		if (!getDataBuilder().startDate.equalsIgnoreCase(getDataBuilder().endDate))
			titel = getDataBuilder().startDate + " - " + getDataBuilder().endDate;
		else {
			titel = getDataBuilder().startDate;
		}
		double highestY;
		if (graphType == 0)
			highestY = getDataBuilder().highestUnit;
		else {
			highestY = getDataBuilder().highestAmount;
		}
		// The Y axis always starts at 0 and ends at the series maximum.
		this.setChartSettings(renderer, titel, MWSSalesApplication.getSharedInstance().getString(R.string.text_date),
				getDataBuilder().getTitelY(this.graphType), getDataBuilder().minTime, getDataBuilder().maxTime, 0.0D, highestY, Color.GRAY,
				Color.BLACK);

		return renderer;
	}

	/**
	 * Applies title, axis titles, axis ranges and colours to the renderer in one call; the X range
	 * is in the builder's time values.
	 */
	protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle, String yTitle, double xMin, double xMax,
			double yMin, double yMax, int axesColor, int labelsColor) {
		renderer.setChartTitle(title);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
	}

	private void setOrientation(Configuration newConfig) {
		// Any orientation but landscape, including undefined or square, counts as portrait.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LANDSCAPE = true;
		} else
			LANDSCAPE = false;
	}

	public void cleanFragment() {
	}

	public void onBackPressedCallback() {
	}

	/**
	 * An inner class, so it reads graphType and the builder from the fragment when doInBackground
	 * runs, not when the task is created.
	 */
	private class CreateGraphView extends AsyncTask<String, Void, XYMultipleSeriesDataset> {
		private CreateGraphView() {
		}

		@Override
		protected XYMultipleSeriesDataset doInBackground(String... urls) {
			XYMultipleSeriesDataset dataset = null;
			try {
				// Any exception is swallowed and yields null, which onPostExecute turns into the
				// placeholder image.
				dataset = graphType == 0 ? getDataBuilder().getUnitDataset() : getDataBuilder().getDateDataset();
			} catch (Exception e) {
			}
			return dataset;
		}
	}
}
