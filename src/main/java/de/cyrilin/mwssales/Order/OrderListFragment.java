/*
 * Shows the stored orders in a list fragment, fed by one loader id (LoaderTags.ORDERLOADER). The
 * loader's Bundle argument picks a load mode: a local database query, a full download from the
 * remote order service, or a lookup by order id or by buyer e-mail; every network mode ends by
 * querying the database again. The busy flag is set in onCreateLoader and cleared in
 * onLoadFinished, onLoaderReset and cancelLoader, and each load entry point checks it, so only one
 * load runs at a time. The static mCurFilter and mAdapter are read by the static database query,
 * so the search text and the adapter type decide the selection clause. During a refresh the
 * fragment observes page-count notifications to update a progress dialog, and the loaded orders
 * feed a CSV export and the context-menu actions.
 */
package de.cyrilin.mwssales.Order;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;

import de.cyrilin.mwssales.Amazon.Orders.backend.MarketplaceWebServiceOrdersException;
import de.cyrilin.mwssales.Amazon.Orders.helper.OrdersLoaderHelper;
import de.cyrilin.mwssales.Amazon.Orders.helper.PageChanges;
import de.cyrilin.mwssales.Amazon.Orders.model.Order;
import de.cyrilin.mwssales.Amazon.Orders.model.OrderItem;
import de.cyrilin.mwssales.Common.BasisListFragment;
import de.cyrilin.mwssales.Common.EMailHelper;
import de.cyrilin.mwssales.Common.IntentHelper;
import de.cyrilin.mwssales.Common.Time.TimeTools;
import de.cyrilin.mwssales.Cvs.GenerateCsv;
import de.cyrilin.mwssales.Database.Orders.Cvs.CvsOrderBuilder;
import de.cyrilin.mwssales.Database.Orders.OrdersDataSource;
import de.cyrilin.mwssales.Database.Orders.Provider.OrderDatabaseProvider;
import de.cyrilin.mwssales.LoaderTags;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.Order.OrderAdapter.AdapterOrderFactory;
import de.cyrilin.mwssales.Order.OrderAdapter.SectionedListOrderComplexAdapter;
import de.cyrilin.mwssales.Order.OrderAdapter.SectionedListOrderSimplyAdapter;
import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.RootActivity;
import de.cyrilin.mwssales.Shipment.OrderShipmentActivity;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class OrderListFragment extends BasisListFragment implements LoaderManager.LoaderCallbacks<Cursor>, RootActivity.Callbacks, Observer {

	// ################################################################
	// #
	// # - Variables
	// #
	// ################################################################

	// ################################################################
	// #
	// # - Cursor - Adapter
	// #
	// ################################################################
	public static CursorAdapter mAdapter;
	/**
	 * Read by loadOrderFromDB on the loader's background thread and written by the search view
	 * listeners before each reload. Null or an empty string both mean the query gets no selection
	 * clause.
	 */
	public static String mCurFilter = null; // set current filter to null, we want no filter by an order search

	/**
	 * Load modes stored under ORDERLOAD_ARGS in the loader Bundle; onCreateLoader and
	 * OrderListLoader.loadInBackground both switch on them. BOTH uses the database cursor and goes
	 * to the network only when the query returns null; ID and EMAIL also need the matching string
	 * key below.
	 */
	private static final int ORDERLOAD_BOTH = 0;
	private static final int ORDERLOAD_DB = 1;
	private static final int ORDERLOAD_INTERNET = 2;
	private static final int ORDERLOAD_AMAZON_ID = 3;
	private static final int ORDERLOAD_AMAZON_EMAIL = 4;
	/**
	 * Bundle keys: the load mode, and the order id or e-mail address that loadAmazonID and
	 * loadEMail pass and onCreateLoader hands to the loader as its content.
	 */
	private static String ORDERLOAD_ARGS = "ORDER_ARGS";
	private static String ORDERLOAD_ARGS_AMAZONID = "AMAZONID";
	private static String ORDERLOAD_ARGS_AMAZONEMAIL = "AMAZONEMAIL";

	/**
	 * True from onCreateLoader until onLoadFinished, onLoaderReset or cancelLoader. loadDBAction,
	 * refreshAction, loadAmazonID and loadEMail test it before starting a load.
	 */
	private Boolean busy = false;

	// ################################################################
	// #
	// # - Menues
	// #
	// ################################################################

	private MenuItem searchViewMenuItem = null;
	/**
	 * Assigned only when the refresh item is chosen, so it stays null until then, and that value
	 * is what the RootActivity start and stop animation calls receive.
	 */
	private MenuItem refreshMenuItem = null;
	/**
	 * Kept across loads so createHeaderView can remove the same header view once no update time is
	 * stored.
	 */
	private RelativeLayout orderHeaderLayout = null;
	/**
	 * Ids for the options menu items; onOptionsItemSelected switches on them, and the MENU_SEARCH
	 * item carries the collapsible search view.
	 */
	private static final int MENU_REFRESH = 601;
	private static final int MENU_SEARCH = 602;
	private static final int MENU_VIEW = 603;
	private static final int MENU_SORT_BY = 604;
	private static final int MENU_EXPORT_1 = 605;
	private static final int MENU_FILTER = 606;

	// ################################################################
	// #
	// # - Process Dialog
	// #
	// ################################################################
	private ProgressDialog processDialog = null;

	// ################################################################
	// #
	// # CVS-Builder
	// #
	// ################################################################
	private CvsOrderBuilder cvsBuilder;

	// ################################################################
	// #
	// # - Dialog
	// #
	// ################################################################
	AlertDialog.Builder adb;
	/**
	 * Despite its name, this is a SharedPreferences key, not a log tag. It holds "checked" or "NOT
	 * checked" from the "don't show again" box of the background-service info dialog.
	 */
	private static final String TAG = "skipServiceDialogInfo";
	private CheckBox dontShowAgain;

	// ################################################################
	// #
	// # - Last Update
	// #
	// ################################################################
	public static String loadLastOrderUpdate() {
		// ORDER_LAST_UPDATE holds epoch milliseconds written by saveLastOrderUpdate. The default 0
		// means no load has ever been saved and gives null, which createHeaderView treats as "no
		// header". Otherwise the result is the localized label, a space and the formatted date and
		// time.
		Date lastUpdateDate = null;

		long lastUpdate = MWSSalesApplication.getSharedInstance().getPreferences().getLong("ORDER_LAST_UPDATE", 0);
		if (lastUpdate == 0) {
			return null;
		} else {
			lastUpdateDate = new Date(lastUpdate);
			return MWSSalesApplication.getSharedInstance().getApplicationContext()
					.getString(R.string.text_last_update)
					+ " " + TimeTools.dateAndTimeFormat(lastUpdateDate);
		}

	}

	// ################################################################
	// #
	// # - Last Update short, only DateAndTime
	// #
	// ################################################################
	public static String loadLastOrderUpdateShort() {
		// Same stored time without the label; createHeaderView appends it to the empty-list text.
		Date lastUpdateDate = null;

		long lastUpdate = MWSSalesApplication.getSharedInstance().getPreferences().getLong("ORDER_LAST_UPDATE", 0);
		if (lastUpdate == 0) {
			return null;
		} else {
			lastUpdateDate = new Date(lastUpdate);
			return TimeTools.dateAndTimeFormat(lastUpdateDate);
		}

	}

	// ################################################################
	// #
	// # - Save Last UPdate
	// #
	// ################################################################
	public synchronized static void saveLastOrderUpdate() {

		// Called from the loader's background thread after a network load. commit writes
		// synchronously, so the header built in onLoadFinished already reads the new time.
		SharedPreferences prefs = MWSSalesApplication.getSharedInstance().getPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("ORDER_LAST_UPDATE", new Date().getTime());
		editor.commit();

	}

	// ################################################################
	// #
	// # - newInstance
	// #
	// ################################################################
	public static OrderListFragment newInstance() {
		// Takes no arguments; all state comes from preferences, statics and the loader Bundle.
		OrderListFragment f = new OrderListFragment();

		return f;
	}

	// ################################################################
	// #
	// # - Methods of NEW Rootactivity
	// #
	// ################################################################
	@Override
	public void onBackPressedCallback() {
		if (isBusy()) {
			// dont do anything
		}
	};

	@Override
	public void cleanFragment() {
		// nothing to do
	}

	/**
	 * Looks up the enclosing OrderFragment by the tag "OrderRootFragment". Its trackingBundle
	 * carries the list scroll position: onListItemClick stores it and onLoadFinished restores and
	 * clears it.
	 */
	private OrderFragment getRootFragment() {
		return (OrderFragment) findFragment(OrderFragment.OrderRootTag, OrderFragment.class);
	}

	// ################################################################
	// #
	// # - ON ACTIVITY CREATED
	// #
	// ################################################################
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Without setHasOptionsMenu the onCreateOptionsMenu and onOptionsItemSelected callbacks
		// below are never called.
		super.onActivityCreated(savedInstanceState);
		// Give some text to display if there is no data.

		setEmptyText(MWSSalesApplication.getSharedInstance().getResources().getString(R.string.text_no_data));
		setHasOptionsMenu(true);
	}

	// ################################################################
	// #
	// # - ON PAUSE
	// #
	// ################################################################
	public void onPause() {
		super.onPause();
		// cancelLoader clears busy and dismisses the progress dialog before the loader is
		// destroyed, so onResume's loadDBAction is not dropped as busy. The CSV task is cancelled
		// so it cannot post its share chooser after the fragment has paused, and the search query
		// is emptied so the next expand starts clean.
		this.cancelLoader();

		if (cvsBuilder != null) {
			if (!cvsBuilder.isCancelled()) {
				cvsBuilder.cancel(true);
			}
		}

		if (searchViewMenuItem != null) {

			SearchView searchView = (SearchView) searchViewMenuItem.getActionView();

			if (searchView != null) {
				searchView.setQuery("", false);
				searchView.clearFocus();
			}
		}

		// stop refresh menuanimmation
		((RootActivity) getActivity()).stopRefreshAnimation(refreshMenuItem);

	}

	// ################################################################
	// #
	// # - ON RESUME
	// #
	// ################################################################
	public void onResume() {
		// The list stays hidden until onLoadFinished shows it. Every resume reloads from the
		// database, so orders stored while the fragment was away appear.
		super.onResume();

		// Start out with a progress indicator.
		setListShown(false);

		loadDBAction();

		// show service infodialog if needed
		showBackgroundProcessingDialog();
	}

	/**
	 * A non-null adb means a dialog is already built or showing, which keeps a second one from
	 * stacking. adb goes back to null when OK is pressed or when the dialog is not shown. Any
	 * exception while building or showing it is ignored and no dialog appears.
	 */
	public void showBackgroundProcessingDialog() {

		try {

			if (adb == null) {

				// Inflate the dialog contents
				adb = new AlertDialog.Builder(getActivity());
				View back_info = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_withcheckbox, null);

				dontShowAgain = (CheckBox) back_info.findViewById(R.id.skipInfo);

				adb.setView(back_info);

				adb.setTitle(getString(R.string.text_background_service_info_titel));

				adb.setMessage(getString(R.string.text_background_service_info_message));

				adb.setPositiveButton(getString(R.string.button_okay), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						// The string written here, not a boolean, is what the check at the bottom
						// compares against "checked".
						String checkBoxResult = "NOT checked";

						// save the users response to shared prefs when checkBox is clicked
						if (dontShowAgain.isChecked()) {
							checkBoxResult = "checked";
						}

						// save the state of checkbox to SharedPreferences
						SharedPreferences settings = MWSSalesApplication.getSharedInstance().getPreferences();
						SharedPreferences.Editor editor = settings.edit();
						editor.putString(TAG, checkBoxResult);
						editor.commit();

						// Releasing the builder lets a later resume build and evaluate the dialog
						// again, unless the box was ticked.
						adb = null;

					}
				});

				SharedPreferences settings = MWSSalesApplication.getSharedInstance().getPreferences();
				// A missing preference counts as false, meaning the service is treated as off.
				Boolean onOffService = settings.getBoolean("preferences_service_switcher", false);

				// if it's not checked and the service is off, show the infodialog
				if (!settings.getString(TAG, "NOT checked").equals("checked") && !onOffService) {
					adb.show();
				} else {
					adb = null;
				}
			}
		} catch (Exception e) {
			// do nothing
		}

	}

	// ################################################################
	// #
	// # - Create Header - View
	// #
	// ################################################################
	private void createHeaderView() {

		// Called from onLoadFinished after every load. The header shows the last-update text only
		// when a time is stored and is removed otherwise. The empty text gains " - " plus the
		// short date, and a footer with the long-press hint is added once. Exceptions are logged
		// and the list keeps whatever views it already had.
		try {

			// Header
			String lastUpdate = loadLastOrderUpdate();

			if (lastUpdate != null) {

				if (orderHeaderLayout == null) {
					orderHeaderLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(
							R.layout.inventory_header, null);
				}

				if (orderHeaderLayout != null) {
					TextView titel = (TextView) orderHeaderLayout.findViewById(R.id.text_titel);
					titel.setText(lastUpdate);
				}

				// The count check keeps repeated reloads from stacking header views; the same
				// orderHeaderLayout is only retitled.
				if (getListView() != null && getListView().getHeaderViewsCount() == 0) {
					getListView().addHeaderView(orderHeaderLayout);
				}

			} else {

				if (getListView() != null && orderHeaderLayout != null) {
					getListView().removeHeaderView(orderHeaderLayout);
				}

			}

			String lastUpdateShort = loadLastOrderUpdateShort();

			if (lastUpdateShort != null) {
				setEmptyText(MWSSalesApplication.getSharedInstance().getResources()
						.getString(R.string.text_no_data)
						+ " - " + lastUpdateShort);
			} else {
				setEmptyText(MWSSalesApplication.getSharedInstance().getResources()
						.getString(R.string.text_no_data));
			}

			// Footer
			if (getListView() != null) {
				RelativeLayout orderFooterLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(
						R.layout.inventory_header, null);

				if (orderFooterLayout != null) {
					TextView titel = (TextView) orderFooterLayout.findViewById(R.id.text_titel);
					titel.setText(getString(R.string.text_long_press_on_order));
				}

				// A footer layout is inflated on every call, but it is attached only when the list
				// has none yet.
				if (getListView().getFooterViewsCount() == 0) {
					getListView().addFooterView(orderFooterLayout);
				}
			}

		} catch (Exception ex) {
			Log.e("OrderListFragment", ex.getMessage() + "");
		}

	}

	// ################################################################
	// #
	// # - Menu
	// #
	// ################################################################

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// menu.clear drops items from earlier calls, so the fixed ids below are never added twice
		// when the menu is rebuilt.
		super.onCreateOptionsMenu(menu, inflater);

		if (menu != null) {

			menu.clear();

			// ################################################################
			// #
			// # Search
			// #
			// ################################################################
			searchViewMenuItem = menu
					.add(Menu.NONE, MENU_SEARCH, Menu.NONE,
							MWSSalesApplication.getSharedInstance().getResources().getString(R.string.text_refresh))
					.setIcon(R.drawable.ic_action_search)
					.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

			// The item's own action view is kept as a fallback. The try replaces it with one built
			// on the action bar's themed context, and only ExceptionInInitializerError is caught;
			// any other exception propagates.
			SearchView searchView = (SearchView) searchViewMenuItem.getActionView();

			try {
				searchView = new SearchView(getRootFragment().getSherlockActivity()
						.getSupportActionBar().getThemedContext());
			} catch (ExceptionInInitializerError e) {
				// nothing, keep the standard searchview
			}

			// the searchview may be null
			if (searchView != null) {

				// attach the collapsible actionview
				searchViewMenuItem.setActionView(searchView);

				// we want the searchfield become visible by pressing the search-button
				searchView.setIconifiedByDefault(true);

				// firstTime suppresses the reload for the first change event this listener sees.
				// After that, only clearing the text triggers a reload.
				SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

					Boolean firstTime = true;

					public boolean onQueryTextChange(String newText) {
						// Typing only stores the filter; the database is requeried when the query
						// is submitted or the field is emptied.
						mCurFilter = !TextUtils.isEmpty(newText) ? newText : null;
						// Example: the user types "abc", submits, then deletes the text.
						// mCurFilter becomes null and loadDBAction shows the whole list again
						// without a submit.
						if (newText.length() == 0 && !firstTime) {
							loadDBAction(); // load all items, without filter
						}

						firstTime = false;

						return true;
					}

					public boolean onQueryTextSubmit(String query) {
						// An empty submit is stored as null, which loadOrderFromDB treats as no
						// filter.
						mCurFilter = TextUtils.isEmpty(query) ? null : query;
						loadDBAction(); // load items with the current filter

						return true;
					}
				};

				searchView.setOnQueryTextListener(queryTextListener);
				// On expand the field is refilled with the active filter, so a filter applied
				// earlier stays visible; mCurFilter may be null here.
				searchViewMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
					@Override
					public boolean onMenuItemActionExpand(MenuItem p_menuItem) {
						SearchView searchView = (SearchView) p_menuItem.getActionView();
						searchView.onActionViewExpanded();
						searchView.setQuery(mCurFilter, false);

						return true;
					}

					@Override
					public boolean onMenuItemActionCollapse(MenuItem p_menuItem) {
						SearchView searchView = (SearchView) p_menuItem.getActionView();
						searchView.onActionViewCollapsed();

						return true;
					}
				});

				// we want a empty field when we expand
				searchView.setQuery("", false);

				// we want the searchfield to be invisible by default
				searchView.clearFocus();
			}

			// ################################################################
			// #
			// # Sync
			// #
			// ################################################################

			menu.add(Menu.NONE, MENU_REFRESH, Menu.NONE,
					MWSSalesApplication.getSharedInstance().getResources().getString(R.string.text_refresh))
					.setIcon(R.drawable.ic_action_refresh)
					.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

			// ################################################################
			// #
			// # VIEW
			// #
			// ################################################################

			menu.add(Menu.NONE, MENU_VIEW, Menu.NONE,
					MWSSalesApplication.getSharedInstance().getResources().getString(R.string.text_view_type))
					.setIcon(R.drawable.ic_action_view_as_list)
					.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);

			// ################################################################
			// #
			// # SORT BY
			// #
			// ################################################################
			menu.add(Menu.NONE, MENU_SORT_BY, Menu.NONE,
					MWSSalesApplication.getSharedInstance().getResources().getString(R.string.text_sort))
					.setIcon(R.drawable.ic_action_sort_by_size)
					.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);

			// ################################################################
			// #
			// # EXPORT
			// #
			// ################################################################
			menu.add(Menu.NONE, MENU_EXPORT_1, Menu.NONE, getString(R.string.menu_export_1))

			.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);

			// ################################################################
			// #
			// # Filter
			// #
			// ################################################################

			menu.add(Menu.NONE, MENU_FILTER, Menu.NONE,
					MWSSalesApplication.getSharedInstance().getResources().getString(R.string.text_order_filter))
					.setIcon(R.drawable.ic_action_settings)
					.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = false;

		switch (item.getItemId()) {
		case MENU_REFRESH:
			// Stored before refreshAction so onCreateLoader and the stop calls animate this exact
			// item.
			refreshMenuItem = item;
			refreshAction();
			result = true;
			break;
		case MENU_SEARCH:
			// nothing to do because of collaps actionview in oncreate

			result = true;
			break;
		case MENU_VIEW:

			// GET THE CURSOR
			Cursor cursorAdapter = ((CursorAdapter) this.getListAdapter()).getCursor();

			// SET THE ADAPTER
			mAdapter = AdapterOrderFactory.next(getActivity(), cursorAdapter);
			this.setListAdapter(mAdapter);

			result = true;
			break;
		case MENU_SORT_BY:

			// TOGGLE THE FLAG FOR SORTING
			Boolean sorting = OrdersDataSource.getSorting();

			if (sorting) {
				OrdersDataSource.setSorting(false);
			} else {
				OrdersDataSource.setSorting(true);
			}

			// LOAD DB
			loadDBAction();

			result = true;
			break;
		case MENU_EXPORT_1:

			// getCount includes header and footer views; with only the footer present the count is
			// 1 and nothing is exported.
			if ((getListView() == null) || (getListView().getCount() <= 1)) {
				// no item count
			} else {

				try {

					// Kept in a field so onPause can cancel it. onPostExecute gets the CSV text,
					// writes it to "OrderList.csv" in the default folder (the same name on every
					// export) and offers it through a share chooser. A null result does nothing,
					// and failures are only logged.
					cvsBuilder = new CvsOrderBuilder(getActivity()) {

						@Override
						protected void onPostExecute(String cvs_data) {
							if (cvs_data != null) {
								final Intent intent = new Intent(Intent.ACTION_SEND);
								intent.setType("application/csv");

								try {
									// GET THE FILE
									final String filename = MWSSalesApplication.getSharedInstance().getDefaultFolder()
											+ File.separator + "OrderList.csv";

									// ######################################
									// # 
									// # Prepare file
									// #
									// ######################################
									File tempFile = new File(filename);

									// ######################################
									// # 
									// # Create CSV
									// #
									// ######################################

									GenerateCsv.generateCsvFile(tempFile, cvs_data);

									// ######################################
									// # 
									// # Send Intent
									// #
									// ######################################

									intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tempFile));

									startActivity(Intent.createChooser(intent, getString(R.string.menu_export_1)));
								} catch (Exception e) {
									Log.e("GraphFragment", e.getMessage() + "");
								}

							}

						}
					};

					// Started with no parameters; the builder gathers the order data on its own.
					cvsBuilder.execute(new String[] {});

				} catch (Exception ex) {
					Log.e("OrderListFragment", ex.getMessage() + "");
				}

			}

			result = true;
			break;
		case MENU_FILTER:
			((RootActivity) getActivity()).showFilter();
	
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;

		}

		return result;

	}

	// ################################################################
	// #
	// # - LIST ITEM CLICK
	// #
	// ################################################################
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// A null item from the adapter opens nothing. The scroll position is saved in the root
		// fragment first, so onLoadFinished can restore it when the list reloads after the detail
		// view.
		Order myOrder = (Order) getListAdapter().getItem(position);

		if (myOrder != null) {
			this.getRootFragment().trackingBundle = this.getListPositionsBundle(); // get current listview scroll
																				   // position for going back
			this.getRootFragment().showDetailView(myOrder);
		}

	}

	// ################################################################
	// #
	// # - ON DESTROY
	// #
	// ################################################################
	@Override
	public void onDestroyView() {

		super.onDestroyView();
	}

	// ################################################################
	// #
	// # - Load DB - Action
	// #
	// ################################################################
	public void loadDBAction() {
		// While a load runs, the request is dropped, so a sort or search change made during a
		// network load is not applied. restartLoader replaces an existing loader so the new Bundle
		// takes effect; initLoader creates the first one. LoaderManager exceptions are logged and
		// no load starts.
		if (!isBusy()) {

			Bundle args = new Bundle();
			args.putInt(ORDERLOAD_ARGS, ORDERLOAD_DB);

			try {

				Loader myLoader = getLoaderManager().getLoader(LoaderTags.ORDERLOADER);

				if (myLoader != null) {
					getLoaderManager().restartLoader(LoaderTags.ORDERLOADER, args, this);
				} else {
					getLoaderManager().initLoader(LoaderTags.ORDERLOADER, args, this);
				}

			} catch (Exception myExc) {
				de.cyrilin.mwssales.Common.Log.d("OrderListFragment", myExc.getMessage());
			}

		}
	}

	// ################################################################
	// #
	// # - Refresh - Action
	// #
	// ################################################################
	public void refreshAction() {
		// The progress dialog cannot be dismissed by back or an outside touch; it ends through its
		// cancel button or stopProcessDialog when the load finishes. The observer is registered
		// before the loader restarts, so page counts from OrdersLoaderHelper reach update from the
		// start, beginning at 0.
		if (!isBusy()) {

			// make a processdialog
			processDialog = new ProgressDialog(getActivity());
			processDialog.setTitle(getString(R.string.dialog_titel_order_loading));
			processDialog.setMessage(getString(R.string.text_processing) + "0");
			processDialog.setCancelable(false);
			processDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Order matters: cancelLoader clears busy and destroys the network
							// loader, so the loadDBAction that follows is not dropped and starts a
							// fresh database loader.
							OrdersLoaderHelper.getInstance().deletePageChangesObserver(OrderListFragment.this);
							dialog.dismiss();
							cancelLoader();
							loadDBAction();

						}
					});

			// initiate observer
			OrdersLoaderHelper.getInstance().addPageChangesObserver(OrderListFragment.this);

			Bundle args = new Bundle();
			args.putInt(ORDERLOAD_ARGS, ORDERLOAD_INTERNET);

			LoaderManager lm = getLoaderManager();
			lm.restartLoader(LoaderTags.ORDERLOADER, args, this);

			// show processdialog
			processDialog.show();
		}
	}

	// ################################################################
	// #
	// # - Update
	// #
	// ################################################################
	@Override
	public void update(final Observable obj, final Object arg) {

		// Notifications may arrive on the loader's background thread, so only the captured count
		// is read here and the dialog text is changed on the UI thread. Example: the helper
		// reports 50, and the message becomes the processing text followed by "50".
		if (obj instanceof PageChanges) {

			final PageChanges changes = (PageChanges) obj;

			final int countOrders = changes.get();

			// The dialog is taken now: a cancel or the end of the load may clear the field before
			// the runnable runs.
			final ProgressDialog dialog = processDialog;
			if (dialog != null) {
				getActivity().runOnUiThread(new Runnable() {

					public void run() {
						dialog.setMessage(getString(R.string.text_processing) + countOrders);
					}
				});
			}
		}

	}

	/**
	 * Called by onLoadFinished, onLoaderReset and cancelLoader. With no dialog left it only
	 * unregisters the observer, so several of them may run for one load.
	 */
	private void stopProcessDialog() {

		if (processDialog != null) {
			processDialog.dismiss();
			processDialog = null;
		}

		// stop observer
		OrdersLoaderHelper.getInstance().deletePageChangesObserver(this);

	}

	// ################################################################
	// #
	// # - Load Amazon - ID - Action
	// #
	// ################################################################
	public void loadAmazonID(String amazonid) {
		// A null id does nothing while idle. While busy, it asks whether to stop the running load,
		// and Yes cancels it and reloads from the database. onCreateLoader wires the refresh
		// animation's click to loadAmazonID(null), so during a lookup that click opens this
		// question.
		if (!isBusy()) {
			if (amazonid != null) {
				Bundle args = new Bundle();
				args.putInt(ORDERLOAD_ARGS, ORDERLOAD_AMAZON_ID);
				args.putString(ORDERLOAD_ARGS_AMAZONID, amazonid);

				LoaderManager lm = getLoaderManager();
				lm.restartLoader(LoaderTags.ORDERLOADER, args, this);
			}
		} else {

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(
					MWSSalesApplication.getSharedInstance().getString(R.string.text_stop_processing_text))
					.setPositiveButton(
							MWSSalesApplication.getSharedInstance().getString(R.string.text_true),
							dialogStopProcessingListener)
					.setNegativeButton(
							MWSSalesApplication.getSharedInstance().getString(R.string.text_false),
							dialogStopProcessingListener).show();

		}
	}

	// ################################################################
	// #
	// # - Load E-MAIL - Action
	// #
	// ################################################################
	public void loadEMail(String email) {
		// Same pattern as loadAmazonID, with the buyer e-mail address as the loader content; a
		// null address with no load running does nothing.
		if (!isBusy()) {

			if (email != null) {
				Bundle args = new Bundle();
				args.putInt(ORDERLOAD_ARGS, ORDERLOAD_AMAZON_EMAIL);
				args.putString(ORDERLOAD_ARGS_AMAZONEMAIL, email);

				LoaderManager lm = getLoaderManager();
				lm.restartLoader(LoaderTags.ORDERLOADER, args, this);
			}
		} else {

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(
					MWSSalesApplication.getSharedInstance().getString(R.string.text_stop_processing_text))
					.setPositiveButton(
							MWSSalesApplication.getSharedInstance().getString(R.string.text_true),
							dialogStopProcessingListener)
					.setNegativeButton(
							MWSSalesApplication.getSharedInstance().getString(R.string.text_false),
							dialogStopProcessingListener).show();

		}
	}

	// ################################################################
	// #
	// # - Load From DB
	// #
	// ################################################################
	private synchronized static Cursor loadOrderFromDB() {

		// GetContentProvider
		Uri orderURL = Uri.parse(OrderDatabaseProvider.CONTENT_URI.toString());

		// GetContentResolver
		ContentResolver cr = MWSSalesApplication.getSharedInstance().getContentResolver();

		// Runs on the loader's background thread and holds the class lock, which
		// saveLastOrderUpdate also uses. The selection clause comes from the current adapter's
		// getFilterQuery for mCurFilter, and rows are always ordered by purchaseDate with the
		// sorting flag text appended. Example: filter "abc" with the complex adapter gives the
		// clause from getFilterQuery("abc").
		Cursor myCursor = null;

		// A null or empty filter queries the whole table with no selection.
		if (mCurFilter != null && mCurFilter.length() > 0) {

			// Any adapter that is not the complex one is treated as the simple adapter.
			if (mAdapter instanceof SectionedListOrderComplexAdapter) {

				SectionedListOrderComplexAdapter alphaAdapter = (SectionedListOrderComplexAdapter) mAdapter;
				String search = alphaAdapter.getFilterQuery(mCurFilter);

				myCursor = cr
						.query(orderURL, null, search, null, "purchaseDate "
								+ OrdersDataSource.getSortingFlag(OrdersDataSource.getSorting()));

			} else {

				SectionedListOrderSimplyAdapter alphaAdapter = (SectionedListOrderSimplyAdapter) mAdapter;
				String search = alphaAdapter.getFilterQuery(mCurFilter);

				myCursor = cr
						.query(orderURL, null, search, null, "purchaseDate "
								+ OrdersDataSource.getSortingFlag(OrdersDataSource.getSorting()));

			}

		} else {
			myCursor = cr.query(orderURL, null, null, null, "purchaseDate "
					+ OrdersDataSource.getSortingFlag(OrdersDataSource.getSorting()));
		}

		return myCursor;
	}

	public Boolean isBusy() {
		return this.busy;
	}

	// ################################################################
	// #
	// # - Create new Loader
	// #
	// ################################################################

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// Setting busy here covers every path that makes the LoaderManager create a loader. args
		// must be non-null, and every caller passes a Bundle. Each branch wires the refresh
		// animation's click to the action that started the load. Ids other than ORDERLOADER return
		// null.
		OrderListLoader loader = null;
		if (id == LoaderTags.ORDERLOADER) {
			this.busy = true;
			int loadType = args.getInt(ORDERLOAD_ARGS);

			switch (loadType) {
			case ORDERLOAD_AMAZON_ID:
				((RootActivity) getActivity()).startRefreshAnimation(refreshMenuItem, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						loadAmazonID(null);

					}
				});
				// The order id travels into the loader as its content string.
				String filter = args.getString(ORDERLOAD_ARGS_AMAZONID);
				loader = new OrderListLoader(getActivity(), filter, loadType);
				break;

			case ORDERLOAD_AMAZON_EMAIL:
				((RootActivity) getActivity()).startRefreshAnimation(refreshMenuItem, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						loadEMail(null);

					}
				});
				String email = args.getString(ORDERLOAD_ARGS_AMAZONEMAIL);
				loader = new OrderListLoader(getActivity(), email, loadType);
				break;
			// Covers both DB and INTERNET modes; loadType goes with it, so the loader tells them
			// apart.
			default:
				((RootActivity) getActivity()).startRefreshAnimation(refreshMenuItem, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						refreshAction();

					}
				});
				loader = new OrderListLoader(getActivity(), loadType);
				break;

			}

		}

		return loader;
	}

	// ################################################################
	// #
	// # - Finshed Loading - onLoadFinished
	// #
	// ################################################################

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		// Cleanup comes first: busy is cleared and the dialog and observer are removed before the
		// list is rebuilt.
		this.busy = false;

		stopProcessDialog();

		// Header and footer are added before setListAdapter.
		createHeaderView();

		// create an instance on the fly. by adding cursor, the afapter prepare all necessary things in adapter
		mAdapter = AdapterOrderFactory.getDefault(getActivity(), data);

		this.setListAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

		// A null trackingBundle means no detail view was opened since the last load. Clearing it
		// keeps a later reload from jumping back to an old position.
		setListPosition(getRootFragment().trackingBundle);
		getRootFragment().trackingBundle = null; // reset storage object ;

		// The list should now be shown.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}

		((RootActivity) getActivity()).stopRefreshAnimation(refreshMenuItem);

		// reset new orders
		if (((RootActivity) getActivity()).getOrderService() != null) {
			((RootActivity) getActivity()).getOrderService().getActivityObject().resetNumberOfOrders();
		}

		// reflects the amount of orders in the db to widget
		MWSSalesApplication.getSharedInstance().updateWidget();

		// activate contextmenu
		if (this.getListView() != null) {
			// Registered on every finished load, once the list view exists.
			registerForContextMenu(getListView());
			getListView().setOnCreateContextMenuListener(this);
		}

	}

	// ################################################################
	// #
	// # - onLoaderReset
	// #
	// ################################################################

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// This is called when the last Cursor provided to onLoadFinished()
		// above is about to be closed. We need to make sure we are no
		// longer using it.

		this.busy = false;
		// changeCursor(null) closes and detaches the cursor the adapter was showing, so the
		// adapter no longer reads from a cursor the loader is releasing.
		stopProcessDialog();

		if (mAdapter != null) {
			mAdapter.changeCursor(null);
		}

		((RootActivity) getActivity()).stopRefreshAnimation(refreshMenuItem);
	}

	// ################################################################
	// #
	// # - CANCEL loader
	// #
	// ################################################################
	public void cancelLoader() {

		// busy is cleared and the dialog closed before the loader is touched, so a loadDBAction
		// right after proceeds.
		this.busy = false;
		stopProcessDialog();

		Loader myLoader = getLoaderManager().getLoader(LoaderTags.ORDERLOADER);

		// Only OrderListLoader can pass the cancel request on to OrdersLoaderHelper and stop a
		// network load in progress.
		if (myLoader instanceof OrderListLoader) {
			((OrderListLoader) myLoader).cancel();
		}

		// destroyLoader removes the loader, so the next loadDBAction finds none and calls
		// initLoader.
		if (myLoader != null) {
			myLoader.stopLoading();
			getLoaderManager().destroyLoader(LoaderTags.ORDERLOADER);
		}
	}

	/**
	 * Each menu item's id is its index in the order_quick_action array (0, 1, 2, ...), which
	 * contextMenuAction switches on.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		if (getListView() != null) {

			// get attribute_array
			String[] actionArray = getResources().getStringArray(R.array.order_quick_action);

			menu.setHeaderTitle("Quick Action");
			for (int i = 0; i < actionArray.length; i++) {
				menu.add(Menu.NONE, i, i, actionArray[i]);
			}

		}

	}

	/**
	 * Takes a platform MenuItem whose menu info carries the pressed row's position. Cases by
	 * index: 0 loads orders with the same buyer e-mail, 1 opens shipment for "MFN" orders, 2
	 * composes an e-mail, 3 offers a call. Missing data shows a short toast, and the method always
	 * returns true.
	 */
	public boolean contextMenuAction(android.view.MenuItem item) {

		if ((getListAdapter() != null) && item != null) {

			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			int menuItemIndex = item.getItemId();

			// get attribute_array
			String[] actionArray = getResources().getStringArray(R.array.order_quick_action);

			// get order
			final Order myOrder = (Order) getListAdapter().getItem(info.position);

			if (myOrder != null) {
				switch (menuItemIndex) {
				case 0:
					// ORDERS WITH SAME E-Mail
					if (myOrder.getBuyerEmail() != null) {
						loadEMail(myOrder.getBuyerEmail());
					}
					break;
				case 1:

					try {

						if ((myOrder != null) && (myOrder.getFulfillmentChannel() != null)
								&& (myOrder.getFulfillmentChannel().value().equalsIgnoreCase("MFN")) == true) {

							OrdersDataSource datasource = MWSSalesApplication.getSharedInstance()
									.getOrderDatabaseSource();
							datasource.openDatabase();

							// Items are read before the database is closed and are passed on as a
							// list, so the shipment screen does not need the database open.
							List<OrderItem> orderItems = datasource.loadOrderItems(myOrder.getAmazonOrderId());

							datasource.closeDatabase();

							Intent i = new Intent(getActivity(), OrderShipmentActivity.class);
							// The order and its items go through IntentHelper under these keys
							// instead of as Intent extras.
							IntentHelper.addObjectForKey(myOrder, OrderListDetailFragment.EXTRA_ORDER);
							IntentHelper.addObjectForKey(orderItems, OrderListDetailFragment.EXTRA_ITEMS_LIST);
							startActivity(i);
						} else {
							Toast.makeText(getActivity(), getString(R.string.text_not_available),
									Toast.LENGTH_SHORT).show();
						}

					} catch (Exception ex) {
						Log.e("OrderListFragment", ex.getMessage() + "");
					}

					break;
				case 2:
					// EMAIL
					if (((myOrder != null) && (myOrder.getBuyerEmail() != null)) && myOrder.getBuyerEmail().length() > 0) {
						// The subject is built from the order id, and the body is the fixed text
						// "Text".
						EMailHelper.email(getActivity(), myOrder.getBuyerEmail(),
								"Amazon-ID " + myOrder.getAmazonOrderId(), "Text");
					} else {
						Toast.makeText(
								getActivity(),
								getString(R.string.order_detail_email) + ": "
										+ getString(R.string.text_not_available),
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 3:
					// PHONE
					if ((myOrder != null) && (myOrder.getShippingAddress() != null)
							&& myOrder.getShippingAddress().getPhone() != null) {

						String phoneNumber = myOrder.getShippingAddress().getPhone();
						if (phoneNumber != null && phoneNumber.length() > 0) {

							// DIALOG

							// Yes - Listener for Dialog

							DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
									case DialogInterface.BUTTON_POSITIVE:

										// The number is read again when Yes is pressed.
										// ACTION_CALL dials without a further prompt, which is why
										// the confirmation dialog comes first.
										String phoneNumber = myOrder.getShippingAddress().getPhone();

										Intent intent = new Intent(Intent.ACTION_CALL,
												Uri.parse("tel:" + phoneNumber));
										startActivity(intent);
										break;
									case DialogInterface.BUTTON_NEGATIVE:

										break;
									}
								}
							};

							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setMessage(
									MWSSalesApplication.getSharedInstance().getString(
											R.string.dialog_dial_customer_message))
									.setPositiveButton(
											MWSSalesApplication.getSharedInstance().getString(
													R.string.button_yes), dialogClickListener)
									.setNegativeButton(
											MWSSalesApplication.getSharedInstance().getString(
													R.string.button_no), dialogClickListener).show();
						} else {
							Toast.makeText(getActivity(), getString(R.string.text_not_available),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(
								getActivity(),
								getString(R.string.order_detail_phone) + ": "
										+ getString(R.string.text_not_available), Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}

			}
		}
		return true;
	}

	// ################################################################
	// #
	// # - processInativivityDialog
	// #
	// ################################################################
	private DialogInterface.OnClickListener dialogStopProcessingListener = new DialogInterface.OnClickListener() {
		// Shared by the stop prompts of loadAmazonID and loadEMail. Yes clears busy through
		// cancelLoader so loadDBAction can start; No leaves the running load alone.
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// Yes button clicked
				cancelLoader();
				loadDBAction();

				break;

			case DialogInterface.BUTTON_NEGATIVE:
				// No button clicked

				break;
			}
		}
	};

	// ################################################################
	// #
	// # - LOADER
	// #
	// ################################################################
	public static class OrderListLoader extends AsyncTaskLoader<Cursor> {

		/**
		 * Static, so it holds no reference to the fragment. flag is the load mode from the Bundle,
		 * dbCursor is the last delivered cursor that onStartLoading can hand out again, and
		 * content is the order id or e-mail address for the lookup modes.
		 */
		private int flag = 0;
		private Cursor dbCursor;
		private Boolean running = true;
		private String content;

		/**
		 * Used for the DB, INTERNET and BOTH modes, which need no content string.
		 */
		public OrderListLoader(Context context, int flag) {
			// Loaders may be used across multiple Activitys (assuming they aren't
			// bound to the LoaderManager), so NEVER hang on to the Activity context.
			// To protect against this, Loaders should only have the Application
			// Context. The Application Context is available on the Context you
			// pass to the constructor as getApplicationContext(). You can extract
			// the Application context then and only keep that around.
			super(context);
			this.flag = flag;
		}

		/**
		 * Used for the id and e-mail modes; filter becomes the content passed to
		 * OrdersLoaderHelper.
		 */
		public OrderListLoader(Context context, String filter, int flag) {
			// Loaders may be used across multiple Activitys (assuming they aren't
			// bound to the LoaderManager), so NEVER hang on to the Activity context.
			// To protect against this, Loaders should only have the Application
			// Context. The Application Context is available on the Context you
			// pass to the constructor as getApplicationContext(). You can extract
			// the Application context then and only keep that around.
			super(context);
			this.content = filter;
			this.flag = flag;
		}

		/**
		 * Goes through the OrdersLoaderHelper singleton, so it stops whatever network load that
		 * helper is running.
		 */
		public void cancel() {
			OrdersLoaderHelper.getInstance().cancel();
			this.running = false; // result is loaded from db now

		}

		/**
		 * flag, not the argument, picks the helper call. The last-update time is saved only when
		 * no MarketplaceWebServiceOrdersException was thrown, but the database is always queried
		 * afterwards, so a failed download still returns the stored orders.
		 */
		private Cursor loadOrderFromInternet(String content) {

			try {
				switch (flag) {

				case ORDERLOAD_AMAZON_ID:
					OrdersLoaderHelper.getInstance().loadOrderFromInternet(content, true, true);

					break;

				case ORDERLOAD_AMAZON_EMAIL:
					OrdersLoaderHelper.getInstance().loadOrderFromInternetWithEmail(content, true, true);
					break;
				default:
					OrdersLoaderHelper.getInstance().loadOrderFromInternet();
					break;
				}

				// Save the last order update
				OrderListFragment.saveLastOrderUpdate();

			} catch (MarketplaceWebServiceOrdersException e) {
				de.cyrilin.mwssales.Common.Log.d("OrderListFragment", e.getMessage());
			}

			// Network modes always end with a database query, so the fragment shows stored rows,
			// filtered by mCurFilter, rather than the download result itself.
			return loadOrderFromDB();

		}

		/**
		 * This is where the bulk of our work is done. This function is called in a background thread and should
		 * generate a new set of data to be published by the loader.
		 */
		@Override
		public Cursor loadInBackground() {

			// Runs on a worker thread. An unknown flag or any exception yields null, and
			// onLoadFinished then builds its adapter on a null cursor.
			Cursor returnCursor = null;

			try {

				switch (flag) {
				// The network is used only when the query returns null, not when it returns an
				// empty cursor.
				case ORDERLOAD_BOTH:
					Cursor myCursor = OrderListFragment.loadOrderFromDB();
					if (myCursor != null) {
						returnCursor = myCursor;
					} else {
						returnCursor = loadOrderFromInternet(null);
					}

					break;
				case ORDERLOAD_DB:
					returnCursor = OrderListFragment.loadOrderFromDB();
					break;
				case ORDERLOAD_INTERNET:
					returnCursor = loadOrderFromInternet(null);
					break;
				case ORDERLOAD_AMAZON_ID:
					returnCursor = loadOrderFromInternet(content);
					break;
				case ORDERLOAD_AMAZON_EMAIL:
					returnCursor = loadOrderFromInternet(content);
					break;
				default:
					break;
				}
			} catch (Exception ex) {
				// nothing
			}

			return returnCursor;
		}

		/**
		 * Called when there is new data to deliver to the client. The super class will take care of delivering it; the
		 * implementation here just adds a little more logic.
		 */
		@Override
		public void deliverResult(Cursor listOfData) {
			// isReset is true after onReset; an async result that arrives then is handed to
			// onReleaseResources.
			if (isReset()) {
				// An async query came in while the loader is stopped. We
				// don't need the result.
				if (listOfData != null) {
					onReleaseResources(listOfData);
				}
			}
			Cursor oldApps = dbCursor;
			dbCursor = listOfData;

			// A loader that is not started keeps the cursor in dbCursor, and onStartLoading
			// delivers it later.
			if (isStarted()) {
				// If the Loader is currently started, we can immediately
				// deliver its results.
				super.deliverResult(listOfData);
			}

			// Release the cursor delivered before, unless it is the one delivered again.
			if (oldApps != null && oldApps != listOfData) {
				onReleaseResources(oldApps);
			}
		}

		/**
		 * Handles a request to start the Loader.
		 */
		@Override
		protected void onStartLoading() {
			// A cached cursor is delivered at once, and a new load is forced only when content
			// changed or nothing has been loaded yet.
			if (dbCursor != null) {
				// If we currently have a result available, deliver it
				// immediately.
				deliverResult(dbCursor);
			}

			// Has the content changed since the last load?
			if (takeContentChanged() || dbCursor == null) {
				// If the data has changed since the last time it was loaded
				// or is not currently available, start a load right away.
				forceLoad();
			}
		}

		/**
		 * Handles a request to stop the Loader.
		 */
		@Override
		protected void onStopLoading() {
			// Attempt to cancel the current load task if possible.
			cancelLoad();
		}

		/**
		 * Handles a request to cancel a load.
		 */
		@Override
		public void onCanceled(Cursor apps) {
			// A result that is finished but cancelled goes to onReleaseResources.
			super.onCanceled(apps);

			// At this point we can release the resources associated with 'apps'
			// if needed.
			onReleaseResources(apps);
		}

		/**
		 * Handles a request to completely reset the Loader.
		 */
		@Override
		protected void onReset() {
			// Stops any running load and drops the cached cursor, so a later start loads again.
			super.onReset();

			// Ensure the loader is stopped
			onStopLoading();

			// At this point we can release the resources associated with 'apps'
			// if needed.
			if (dbCursor != null) {
				onReleaseResources(dbCursor);
				dbCursor = null;
			}

		}

		/**
		 * Helper function to take care of releasing resources associated with an actively loaded data set.
		 */
		protected void onReleaseResources(Cursor apps) {
			if (apps != null && !apps.isClosed()) {
				apps.close();
			}
		}

	}

}
