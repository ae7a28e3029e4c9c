/*
 * Shows one Inventory1 listing as a detail screen: the view holds the product image and title, and
 * every resume fills a key/value list from the product. The options menu switches the lower area
 * between that list and an InventoryMultiListFragment. LoadingPriceList fills that fragment with
 * competitive prices, lowest offers or AFN supply. Other items open dialogs for buying price,
 * promotion price, price change and quantity change. Price and quantity edits are written into
 * product and sent by SendFeedReport; on success the list is rebuilt and the row saved to the
 * inventory database. The static selection records which view is shown, and onPrepareOptionsMenu
 * reads it to hide the matching menu item.
 */
package de.cyrilin.mwssales.Inventory;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.cyrilin.mwssales.Amazon.FulfillmentInventory.Model.InventorySupplyList;
import de.cyrilin.mwssales.Amazon.FulfillmentInventory.helper.FBAInventoryHelper;
import de.cyrilin.mwssales.Amazon.Products.helper.ProductsLoaderHelper;
import de.cyrilin.mwssales.Amazon.Products.model.GetMyPriceForASINResult;
import de.cyrilin.mwssales.Amazon.Products.model.OfferType;
import de.cyrilin.mwssales.Amazon.Reports.helper.ReportHelper;
import de.cyrilin.mwssales.Common.Adapter.SimpleDetailAdaper;
import de.cyrilin.mwssales.Common.AmazonWWWIntentStarter;
import de.cyrilin.mwssales.Common.CurrencyHelper;
import de.cyrilin.mwssales.Common.ImageAsinLoader;
import de.cyrilin.mwssales.Common.ImageHelper;
import de.cyrilin.mwssales.Common.Validation.Filter.PriceNumericRangeFilter;
import de.cyrilin.mwssales.Common.Validation.Filter.QuantityNumericRangeFilter;
import de.cyrilin.mwssales.Database.Inventory.Model.Inventory1;
import de.cyrilin.mwssales.Inventory.DialogPromotionPrice.PromotionPriceDialog;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.Order.OrderAdapter.OrderDisplayHelper;
import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.RootActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InventoryDetail extends SherlockFragment implements
		RootActivity.Callbacks {

	/**
	 * Item IDs are offsets from Menu.FIRST so that each is unique. Menu order comes from the add
	 * order in onCreateOptionsMenu, not from these values, because every item is added with
	 * Menu.NONE as its order.
	 */
	private static final int MENU_PRICE = Menu.FIRST;
	private static final int MENU_QUANTITY = Menu.FIRST + 1;
	private static final int MENU_PRICE_SUGGESTION = Menu.FIRST + 2;
	private static final int MENU_PRICE_COMPETION = Menu.FIRST + 3 ;
	private static final int MENU_INVENTORY_DETAIL = Menu.FIRST + 4;
	private static final int MENU_AFN_DETAIL = Menu.FIRST + 5;
	private static final int MENU_WWW_AMAZON = Menu.FIRST + 6;
	private static final int MENU_PRICE_INFO = Menu.FIRST + 7;
	private static final int MENU_PROMOTION_PRICE_INFO = Menu.FIRST + 8;
	
	/**
	 * Must be set through setProduct before the view or menu is created, since onCreateView,
	 * onCreateOptionsMenu and most menu handlers read it without a null check. A fragment that
	 * Android makes anew reads it back by its row id in onCreate.
	 */
	public Inventory1 product;
	/**
	 * Tag under which showPriceCompetion places the multi-list fragment in the content frame.
	 */
	public static final String INVENTORY_PRICE_COMPETION_LIST_TAG = "InventoryPriceCompetion";
	private SimpleDetailAdaper adapter;
	private View rootView;
	/**
	 * Which view is on screen: 0 detail list, 1 competitive prices, 2 lowest offers, 3 AFN supply.
	 * LoadingPriceList writes it on its worker thread, and showDetail, onPause and
	 * LoadingPriceList.onCancelled reset it to 0. Because it is static, every instance of this
	 * fragment shares it.
	 */
	private static int selection = 0;
	/**
	 * Set by showPriceCompetion and kept after showDetail hides its frame. MENU_PRICE checks it,
	 * together with the static listingPrices, to decide whether to offer the price spinner.
	 */
	private InventoryMultiListFragment inventoryMultiFragment;
	
	/**
	 * Each field holds the latest task of its kind, so a new request can cancel the previous one
	 * and clean can stop all of them on pause.
	 */
	private SendFeedReport sendFeedReportAsync = null;
	private LoadingPriceList loadingPriceListAsnc = null;
	private LoadBuyingPriceAsync loadPriceAsync = null;
	private PromotionPriceDialog promotionPriceDialog;

	private ImageAsinLoader imageLoader = new ImageAsinLoader(getActivity());
	/**
	 * Supplies the account currency that setAdapterContent shows in front of the price.
	 */
	private OrderDisplayHelper helper = new OrderDisplayHelper();
	
	public void setProduct(Inventory1 myproduct) {
		product = myproduct;
	}
	
	/**
	 * Required by RootActivity.Callbacks; this fragment takes no action on back press.
	 */
	@Override
	public void onBackPressedCallback() {
	
	}
	
	/**
	 * Required by RootActivity.Callbacks; the fragment releases its tasks in onPause through clean
	 * instead.
	 */
	@Override
	public void cleanFragment() {
	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// Without this flag the host never calls onCreateOptionsMenu, onPrepareOptionsMenu or
		// onOptionsItemSelected on this fragment.
		setHasOptionsMenu(true);
		// Made anew by Android (a restored activity), the product is read again by the row id
		// that onSaveInstanceState kept.
		if (product == null && savedInstanceState != null) {
			MWSSalesApplication.getSharedInstance().getInventoryDataSource().openDatabase();
			product = MWSSalesApplication.getSharedInstance().getInventoryDataSource().loadProduct(savedInstanceState.getLong("product"));
			MWSSalesApplication.getSharedInstance().getInventoryDataSource().closeDatabase();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("product", product.getId());
	}

	@Override
	public void onResume() {
		super.onResume();

		// onPause resets selection, so every return to the screen starts on the detail list,
		// rebuilt from the current product.
		showDetail();
	}
	
	@Override
	public void onPause() {

		super.onPause();
		// Resetting here keeps the menu visibility in step with the detail view that onResume will
		// show.
		selection = 0;
		clean();
	}
	
	/**
	 * Cancels all three task kinds and nulls their fields, so the checks in executeTask and
	 * MENU_PRICE_INFO start fresh. It then clears and drops the image loader; onCreateView makes
	 * a new one when it needs it.
	 */
	private void clean() {
		
		stopBackgroundTask(sendFeedReportAsync);
		sendFeedReportAsync = null;

		stopBackgroundTask(loadingPriceListAsnc);
		loadingPriceListAsnc = null;

		stopBackgroundTask(loadPriceAsync);
		loadPriceAsync = null;
		
		if( imageLoader != null){
			imageLoader.clearCache();
			imageLoader = null;
		}
	}
	
	/**
	 * The raw AsyncTask type lets one helper stop any of the three task kinds. cancel(true) also
	 * interrupts the worker thread. A null task, or one already cancelled, is skipped.
	 */
	private void stopBackgroundTask(AsyncTask mytask){
		
		if(mytask != null && !mytask.isCancelled()){
			mytask.cancel(true);
		}
	}

	@Override	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {	
		
		rootView = inflater.inflate(R.layout.inventory_detail, container,false);
	
		ImageView productView = (ImageView) rootView.findViewById(R.id.productImage);
		// Stored image bytes are decoded directly. Otherwise the loader fetches the picture by
		// ASIN1, keyed by the product id.
		if(productView != null && product.getImage() != null){
			productView.setImageBitmap(ImageHelper.getPhoto(product.getImage()));
		}
		else{
			
			if (imageLoader == null) {
				imageLoader = new ImageAsinLoader(getActivity());
			}
			imageLoader.DisplayImageWithAsin(product.getAsin1(), productView, product.getId());
		}
		
		TextView titel = (TextView) rootView.findViewById(R.id.title);

		if (titel != null) {
			titel.setText(product.getItem_name());
		}
		

		return rootView;
	}
	
	/**
	 * Builds a new adapter on every call rather than reusing the old one, so the list always
	 * reflects the current product fields. It also hides the frame that holds the multi-list
	 * fragment. Setting selection to 0 makes the menu hide the detail item and show the others.
	 */
	private void showDetail(){
		
		if (rootView != null) {
			selection = 0;
		ListView detailListView = (ListView) rootView.findViewById(R.id.listDetailView);
		if (detailListView != null) {
			adapter = new SimpleDetailAdaper(getActivity());
			setAdapterContent(adapter);
			detailListView.setAdapter(adapter);
			detailListView.setVisibility(ListView.VISIBLE);
		}
		
		FrameLayout inventoryFragment = (FrameLayout) rootView.findViewById(R.id.contentInventoryFragment);
		inventoryFragment.setVisibility(View.GONE);
		
		}	
	}

	/**
	 * Runs on the UI thread from LoadingPriceList.onPostExecute. The list may be null (no product,
	 * or no AFN result) or empty (the load threw). Using replace with the tag keeps a single
	 * multi-list fragment in the frame, however often a list is loaded.
	 */
	private void showPriceCompetion(List<Object> result){
		
		if (rootView != null) {
		ListView detailListView = (ListView) rootView.findViewById(R.id.listDetailView);
		if (detailListView != null) {
			detailListView.setVisibility(ListView.GONE);
		}
		
		FrameLayout inventoryFragment = (FrameLayout) rootView.findViewById(R.id.contentInventoryFragment);
		if( inventoryFragment != null){
			inventoryFragment.setVisibility(View.VISIBLE);
		}
		
		inventoryMultiFragment = new InventoryMultiListFragment(result, product);
		FragmentManager fm = getActivity().getSupportFragmentManager();	
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.contentInventoryFragment, inventoryMultiFragment	,INVENTORY_PRICE_COMPETION_LIST_TAG);
		transaction.commit();
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		// Clearing first leaves only this fragment's items, with nothing carried over from items
		// added earlier to the same menu.
		menu.clear();
		
		// Price and quantity always sit in the action bar; the remaining items go to the overflow.
		menu.add(Menu.NONE, MENU_PRICE, Menu.NONE, getString(R.string.text_change_price)).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(Menu.NONE, MENU_QUANTITY, Menu.NONE, getString(R.string.text_change_quantity)).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(Menu.NONE, MENU_INVENTORY_DETAIL, Menu.NONE, getString(R.string.item_detail_titel)).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(Menu.NONE, MENU_PRICE_COMPETION, Menu.NONE, getString(R.string.text_price_competion)).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(Menu.NONE, MENU_PRICE_SUGGESTION, Menu.NONE, getString(R.string.text_price_suggestion)).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(Menu.NONE, MENU_PRICE_INFO, Menu.NONE, getString(R.string.text_buying_price)).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(Menu.NONE, MENU_PROMOTION_PRICE_INFO, Menu.NONE, getString(R.string.text_price_promotion)).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(Menu.NONE, MENU_WWW_AMAZON, Menu.NONE, "WWW").setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
		
		// The AFN item exists only when the fulfillment channel differs from "DEFAULT", ignoring
		// case. Otherwise findItem returns null in onPrepareOptionsMenu, which is why that method
		// checks each item.
		if( !product.getFulfillment_channel().equalsIgnoreCase("DEFAULT")){
			menu.add(Menu.NONE, MENU_AFN_DETAIL, Menu.NONE, "AFN").setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
		}

	}
	
	/**
	 * Called after a feed succeeds. It refills the detail list from the already changed product,
	 * then writes the row by its id, opening the database before and closing it after. Nothing
	 * happens if the detail list was never built.
	 */
	private void updateProduct(){
		
		if( adapter == null || product == null ){
			return;
		}

		adapter.clear();
		setAdapterContent(adapter);
		adapter.notifyDataSetChanged();
			
		MWSSalesApplication.getSharedInstance().getInventoryDataSource().openDatabase();
		MWSSalesApplication.getSharedInstance().getInventoryDataSource()
				.updateProductWithID(product, product.getId());
		MWSSalesApplication.getSharedInstance().getInventoryDataSource().closeDatabase();

	}
	
	/**
	 * Looks up the hosting fragment by the tag "InventoryRootFragment". If it is missing, this
	 * throws ExceptionInInitializerError, an Error rather than an Exception, so callers'
	 * catch(Exception) blocks do not stop it.
	 */
	private InventoryFragment getRootFragment() {
		
		FragmentManager fm = getActivity().getSupportFragmentManager();	
		if( fm != null && fm.findFragmentByTag(InventoryFragment.InventoryRootTag) != null){
			return (InventoryFragment) fm.findFragmentByTag(InventoryFragment.InventoryRootTag);
		}
		throw new ExceptionInInitializerError("No InventoryFragment found !");
	}
	
	/**
	 * Hides only the item that would reopen the current view and shows the other three. For
	 * example, selection 1 hides competition and shows detail, suggestion and AFN. Values outside
	 * 0 to 3 leave the menu unchanged. Price, quantity, buying price, promotion and WWW are never
	 * touched here.
	 */
	@Override
	public void onPrepareOptionsMenu (Menu menu){
		
		MenuItem detail = menu.findItem(MENU_INVENTORY_DETAIL);
		MenuItem competion = menu.findItem(MENU_PRICE_COMPETION);
		MenuItem suggestion = menu.findItem(MENU_PRICE_SUGGESTION);
		MenuItem afn = menu.findItem(MENU_AFN_DETAIL);
		
		switch(selection){
		
		case 0:
			if( detail != null){
				detail.setVisible(false);
			}
			if( competion != null){
				competion.setVisible(true);
			}
			if( suggestion != null){
				suggestion.setVisible(true);
			}
			if( afn != null){
				afn.setVisible(true);
			}
			break;
		case 1: // show Competition
			if( detail != null){
				detail.setVisible(true);
			}
			if( competion != null){
				competion.setVisible(false);
			}
			if( suggestion != null){
				suggestion.setVisible(true);
			}
			if( afn != null){
				afn.setVisible(true);
			}
			break;
		case 2: // Suggest
			if( detail != null){
				detail.setVisible(true);
			}
			if( competion != null){
				competion.setVisible(true);
			}
			if( suggestion != null){
				suggestion.setVisible(false);
			}
			if( afn != null){
				afn.setVisible(true);
			}
			break;
		case 3: // AFN
			if( detail != null){
				detail.setVisible(true);
			}
			if( competion != null){
				competion.setVisible(true);
			}
			if( suggestion != null){
				suggestion.setVisible(true);
			}
			if( afn != null){
				afn.setVisible(false);
			}
			break;
		}	
	}

	/**
	 * Cancels any list load still in progress, then starts a new one. Its constructor already
	 * shows the progress dialog, and the type travels through the constructor, so execute takes no
	 * arguments. AsyncTask skips onPostExecute for a cancelled task, so a replaced load never
	 * reaches showPriceCompetion.
	 */
	private void executeTask(int type){
		
		if( loadingPriceListAsnc != null && !loadingPriceListAsnc.isCancelled()){
			loadingPriceListAsnc.cancel(true);
		}
	 loadingPriceListAsnc = new LoadingPriceList(type, getActivity(),product){
						 
			@Override
			protected void onPostExecute(List<Object> list) {
					
				 showPriceCompetion(list);
			}
		 	};
		 	loadingPriceListAsnc.execute();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		
		
		switch (item.getItemId()) {
		/************** ShowCompetingPrice *********/
		case MENU_PRICE_COMPETION:
			executeTask(LoadingPriceList.CompetitivePricing);
			break;
		case MENU_PRICE_SUGGESTION:	
			
			executeTask(LoadingPriceList.LowestOfferListings);
			break;
		case MENU_INVENTORY_DETAIL:	
			showDetail();
			break;
		case MENU_WWW_AMAZON:
			
			AmazonWWWIntentStarter.showProduct(getActivity(), product.getAsin1());
			break;
		case MENU_AFN_DETAIL:
			
			executeTask(LoadingPriceList.AFNListings);
			break;
		case MENU_PRICE_INFO:	
			
			// A second buying-price request is ignored while one is running. A finished or
			// cancelled task is simply replaced.
			if (loadPriceAsync != null
					&& loadPriceAsync.getStatus() == AsyncTask.Status.RUNNING) {
				break;
			}

			loadPriceAsync = new LoadBuyingPriceAsync(getActivity()) {

						@Override
						protected void onPostExecute(final GetMyPriceForASINResult result) {

							// A null result (the load threw) or any status other than "Success",
							// ignoring case, ends here with no dialog.
							if (result != null && result.getStatus().equalsIgnoreCase("Success")) {

								SimpleDetailAdaper simpleAdapter = new SimpleDetailAdaper(getActivity());
								String dialogTitel = getString(R.string.text_buying_price);

								if (result != null
										&& result.getProduct() != null
										&& result.getProduct().getOffers() != null
										&& result.getProduct().getOffers().isSetOffer()) {

									// Any missing part in this getter chain, or an empty offer
									// list, throws. The exception is logged and the method returns
									// without showing a dialog.
									try {
										// Only the first offer is shown.
										OfferType offerType = result
												.getProduct().getOffers()
												.getOffer().get(0);
										String currency = offerType
												.getBuyingPrice()
												.getLandedPrice()
												.getCurrencyCode();

										simpleAdapter.addKeyValue(
												getString(R.string.inventory_lowest_offer_landed_price),
												currency + " "
														+ offerType.getBuyingPrice().getLandedPrice().getAmount());

										simpleAdapter.addKeyValue(
												getString(R.string.inventory_lowest_offer_listing_price),
												currency + " "
														+ offerType.getBuyingPrice().getListingPrice().getAmount());

										simpleAdapter.addKeyValue(
												getString(R.string.item_detail_shipping_price),
												currency + " "
														+ offerType.getBuyingPrice().getShipping().getAmount());

										simpleAdapter.addEmpty();

										simpleAdapter
												.addKeyValue(
														getString(R.string.text_listing_price),
														currency
																+ " "
																+ offerType.getRegularPrice()
																		.getAmount());

										// Amounts are compared with equals. For example, a listing
										// amount of 9.99 against a regular amount of 12.99 appends
										// " (Promotion)" to the title.
										if (!offerType.getBuyingPrice().getListingPrice().getAmount().equals(offerType.getRegularPrice().getAmount())) {
											dialogTitel = dialogTitel	+ " (Promotion)";
										}
									} catch (Exception e) {
										Log.e("InventoryDetail",	"" + e.getMessage());
										return;
									}
									AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

									builder.setTitle(dialogTitel);
									ListView modeList = new ListView(getActivity());
									modeList.setAdapter(simpleAdapter);
									builder.setView(modeList);
									builder.setPositiveButton(getString(R.string.button_okay),
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int whichButton) {
															dialog.dismiss();

														}
													});

									Dialog dialog = builder.create();
									dialog.show();

								} else {
									// Reached when the result reports success but carries no
									// offers.
									getRootFragment()
											.showInfoDialog(
													getString(R.string.dialog_message_price_details));
								}

							}

						}
					};
			loadPriceAsync.execute(product.getAsin1());
						
			break;
			case MENU_PROMOTION_PRICE_INFO:
				
				// Dismisses any earlier promotion dialog so only one is open. The new one gets the
				// formatted current price and the seller SKU.
				if( product != null){
					if( promotionPriceDialog != null){
						promotionPriceDialog.dismiss();
					}
					promotionPriceDialog = new PromotionPriceDialog(getActivity(), CurrencyHelper.getFormatPrice(product.getPrice()), product.getSeller_sku());
					promotionPriceDialog.showDialog();
				}
				
				break;
		case MENU_PRICE:

			// The spinner variant is used only after a competition or offer list has been shown
			// and its static listingPrices is not empty. Otherwise control falls to the plain
			// dialog below.
			if (inventoryMultiFragment != null
					&& InventoryMultiListFragment.listingPrices.size() != 0) {

				// Set up the input

				// create layout
				LinearLayout layout = new LinearLayout(MWSSalesApplication.getSharedInstance().getApplicationContext());
				layout.setId(R.id.layout_id);
				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
				layout.setLayoutParams(layoutParams);
				// Stacks the spinner, spacer and edit field.
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setBackgroundColor(MWSSalesApplication.getSharedInstance().getResources().getColor(R.color.white));

				final EditText inputPrice = new EditText(getActivity());
				inputPrice.setText(CurrencyHelper.getFormatPrice(product.getPrice()));
				// Restrict the input to valid prices
				inputPrice.setFilters(new InputFilter[] { new PriceNumericRangeFilter() });
				
				// This is the same list object as the static field, captured so the listener can
				// map a position back to its text.
				final List<String> mylist = InventoryMultiListFragment.listingPrices;

				ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
						getActivity(), android.R.layout.simple_spinner_item, mylist); 
				spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				
				final Spinner listPrice = new Spinner(getActivity());
				listPrice.setAdapter(spinnerArrayAdapter);

				listPrice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
					Boolean firstTime = true;
			
					@Override
					public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
							int myPosition, long myID) {

						// ignore the initial selection made when the spinner is shown
						if( firstTime){
							firstTime = false;
						}
						else{
						// The chosen price text replaces the field's content; the user can still
						// edit it before pressing okay.
						String value = mylist.get(myPosition);
						inputPrice.setText(value);
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> parentView) {

					}
				});
				
				layout.addView(listPrice);

				// A transparent 5-pixel-high spacer with margins, separating the spinner from the
				// edit field.
				ImageView divider = new ImageView(getActivity());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 5);
				lp.setMargins(20, 2, 2, 20);
				divider.setLayoutParams(lp);
				divider.setBackgroundColor(Color.TRANSPARENT);
				layout.addView(divider);

				layout.addView(inputPrice);
				
				new AlertDialog.Builder(getActivity())
						.setTitle(MWSSalesApplication.getSharedInstance().getString(R.string.dialog_titel_price_change))
						.setView(layout)
						.setPositiveButton(MWSSalesApplication.getSharedInstance().getString(R.string.button_okay), new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int whichButton) {
										String value = inputPrice.getText().toString();
										// Commas become dots, so "12,99" is stored and sent as
										// "12.99". The product holds the new value at once; a
										// failed feed gives it back the old one, and only the list
										// refresh and database write wait for success.
										final String oldPrice = product.getPrice();
										product.setPrice(PriceNumericRangeFilter.toDecimal(value));
										getRootFragment().hideKeyboard();

										// Cancels any earlier feed so that at most one runs at a
										// time.
										if (sendFeedReportAsync != null && !sendFeedReportAsync.isCancelled()) {
											sendFeedReportAsync.cancel(true);
										}
										sendFeedReportAsync = new SendFeedReport() {

											protected void onPostExecute(
													final String errorMessage) {

												// A null message means success; an exception in
												// doInBackground gives the feed's error text.
												if (errorMessage != null) {
													product.setPrice(oldPrice);
													getRootFragment()	.showInfoDialog(errorMessage);
												} else {
													updateProduct();
												}
											}
										};
										// setContext must come before execute, because
										// onPreExecute reads the fragment for strings and its
										// activity. Flag 0 selects the price branch and its
										// progress title.
										sendFeedReportAsync.setContext(InventoryDetail.this);
										sendFeedReportAsync	.setFlag(0);
										sendFeedReportAsync	.execute(product);
									}

								})

						.setNegativeButton(MWSSalesApplication.getSharedInstance().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.dismiss();

									}
								}).show();
				// This break ends the case, so the plain dialog below is skipped.
				break;
			}

			// Fallback dialog with only the edit field, used when no list prices are available.
			final EditText inputPrice = new EditText(getActivity());
			inputPrice.setText(CurrencyHelper.getFormatPrice(product.getPrice()));
			// Restrict the input to valid prices
			inputPrice.setFilters(new InputFilter[] { new PriceNumericRangeFilter() });

			new AlertDialog.Builder(getActivity())
					.setTitle(MWSSalesApplication.getSharedInstance().getString(R.string.dialog_titel_price_change))
					.setView(inputPrice)
					.setPositiveButton(MWSSalesApplication.getSharedInstance().getString(R.string.button_okay), new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int whichButton) {
									String value = inputPrice.getText()	.toString();
									final String oldPrice = product.getPrice();
									product.setPrice(PriceNumericRangeFilter.toDecimal(value));
									getRootFragment().hideKeyboard();

									if (sendFeedReportAsync != null	&& !sendFeedReportAsync.isCancelled()) {
										sendFeedReportAsync.cancel(true);
									}
									sendFeedReportAsync = new SendFeedReport() {

										protected void onPostExecute(
												final String errorMessage) {

											// This catch covers failures in the dialog or update,
											// but not the Error that getRootFragment throws.
											try {
												if (errorMessage != null) {
													product.setPrice(oldPrice);
													getRootFragment().showInfoDialog(errorMessage);
												} else {
													updateProduct();
												}
											} catch (Exception e) {
												Log.e("InventoryDetail", e.getMessage());
											}
										}
									};
									sendFeedReportAsync.setContext(InventoryDetail.this);
									sendFeedReportAsync	.setFlag(0);
									sendFeedReportAsync	.execute(product);
								}

							})

					.setNegativeButton(MWSSalesApplication.getSharedInstance().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();

								}
							}).show();
			
			break;
		case MENU_QUANTITY:

			// Set up the input
			final EditText inputQuantity = new EditText(getActivity());
			// Quantity is kept as text. The filter limits input to the range 0 to 999999.
			inputQuantity.setText(product.getQuantity());
			// Restrict the input to valid quantities
			inputQuantity.setFilters(new InputFilter[] { new QuantityNumericRangeFilter(0, 999999) });

			new AlertDialog.Builder(getActivity())
					.setTitle(MWSSalesApplication.getSharedInstance().getString(R.string.dialog_titel_quantity_change))
					.setView(inputQuantity)
					.setPositiveButton(MWSSalesApplication.getSharedInstance().getString(R.string.button_okay), new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int whichButton) {
									String value = inputQuantity.getText().toString();
									// SendFeedReport parses this text with Integer.valueOf. Empty
									// text therefore throws there and gives the quantity error.
									final String oldQuantity = product.getQuantity();
									product.setQuantity(value);
									getRootFragment().hideKeyboard();

									if (sendFeedReportAsync != null && !sendFeedReportAsync.isCancelled()) {
										sendFeedReportAsync.cancel(true);
									}
									sendFeedReportAsync = new SendFeedReport() {

										protected void onPostExecute(
												final String errorMessage) {

											if (errorMessage != null) {
												product.setQuantity(oldQuantity);
												getRootFragment().showInfoDialog(errorMessage);
											} else {
												updateProduct();
											}
										}
									};
									sendFeedReportAsync.setContext(InventoryDetail.this);
									// Flag 1 selects the quantity branch and its progress title.
									sendFeedReportAsync.setFlag(1);
									sendFeedReportAsync.execute(product);
								}

							})

					.setNegativeButton(	MWSSalesApplication.getSharedInstance().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,	int whichButton) {
									dialog.dismiss();

								}
							}).show();

			break;
		default:
			break;
		}

		// The superclass result is returned even for items handled above.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Adds a title row, then one row per field, in display order. The condition code is a 1-based
	 * index into the string array: "11" shows entry 10. Non-numeric or out-of-range codes throw,
	 * the exception is swallowed, and the raw text is shown instead.
	 */
	private void setAdapterContent(SimpleDetailAdaper myadapter){
	
		myadapter.addTitel(MWSSalesApplication.getSharedInstance().getString(R.string.item_detail_titel));
		
		String[] conditionNames = getResources().getStringArray(R.array.inventory_item_condition);
		String item_condition = product.getItem_condition();
		try{
			Integer position = Integer.valueOf(item_condition) - 1;
			item_condition = conditionNames[position];
			
		} catch (Exception e ){
			
		}
		
		myadapter.addKeyValue("ASIN1", product.getAsin1());
		myadapter.addKeyValue("ASIN2", product.getAsin2());
		myadapter.addKeyValue("ASIN3", product.getAsin3());
		
		// The product id type is also 1-based: "3" gives "(UPC)". A failed parse or lookup leaves
		// the suffix empty, so the value ends in a trailing space.
		String types[] = {"ASIN","ISBN","UPC","EAN","GTIN"};
		String productType = "";
		try{
			int type = Integer.valueOf(product.getProduct_id_type());
			productType = "(" + types[type-1] + ")";
		} catch( Exception e){
			
		}
		
		myadapter.addKeyValue(MWSSalesApplication.getSharedInstance().getString(R.string.inventory_detail_seller_sku), product.getSeller_sku());
		myadapter.addKeyValue(MWSSalesApplication.getSharedInstance().getString(R.string.inventory_detail_product_id), product.getProduct_id()+" "+productType);
		myadapter.addKeyValue(MWSSalesApplication.getSharedInstance().getString(R.string.inventory_detail_price), helper.getAccountCurrency()+" "+CurrencyHelper.getFormatPrice(product.getPrice()));
		myadapter.addKeyValue(MWSSalesApplication.getSharedInstance().getString(R.string.inventory_detail_quantity), product.getQuantity());
		myadapter.addKeyValue(MWSSalesApplication.getSharedInstance().getString(R.string.inventory_detail_fulfillment_chanel), product.getFulfillment_channel());
		myadapter.addKeyValue(MWSSalesApplication.getSharedInstance().getString(R.string.inventory_detail_pending_quantity), product.getPending_quantity());
		myadapter.addKeyValue(MWSSalesApplication.getSharedInstance().getString(R.string.inventory_detail_condition), item_condition);
		myadapter.addKeyValue(MWSSalesApplication.getSharedInstance().getString(R.string.inventory_detail_note), product.getItem_note());
		myadapter.addKeyValue(MWSSalesApplication.getSharedInstance().getString(R.string.inventory_detail_open_date), product.getOpen_date());
		myadapter.addKeyValue(MWSSalesApplication.getSharedInstance().getString(R.string.inventory_detail_marketplace_item), product.getItem_is_marketplace());
		myadapter.addKeyValue(MWSSalesApplication.getSharedInstance().getString(R.string.inventory_detail_international), product.getWill_ship_internationally());
		myadapter.addKeyValue(MWSSalesApplication.getSharedInstance().getString(R.string.inventory_detail_description), product.getItem_description(),2);
		
	}
	
	
	/**************** Show Price Competion ******************************/
	
	private static class LoadingPriceList extends AsyncTask<Integer, Void, List<Object>> {
		
		/**
		 * Selectors for which list doInBackground loads; each sets selection to 1, 2 or 3
		 * respectively.
		 */
		public static final int CompetitivePricing = 0;
		public static final int LowestOfferListings = 1;
		public static final int AFNListings = 2;
		
		private Context context;
		private Inventory1 product;
		private ProgressDialog processDialog = null;
		private Boolean running = true;
		private int type = CompetitivePricing;
		
		/**
		 * The progress dialog is shown here, on the creating thread, before execute is even
		 * called. Its cancel button cancels the task with interrupt and closes the dialog.
		 */
		public LoadingPriceList(int what, Context mycontext, Inventory1 myproduct) {
			this.context = mycontext;
			this.product = myproduct;
			this.type = what;
			
			processDialog = new ProgressDialog(context);
			processDialog.setTitle(context	.getString(R.string.dialog_titel_sending_price_requests));
			processDialog.setMessage(context.getString(R.string.text_sending));
			processDialog.setCancelable(false);
			processDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,	context.getString(R.string.button_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							cancel(true);
							dialog.dismiss();

						}
					});
			processDialog.show();
		}
		
		/**
		 * Resets selection because a cancelled load never replaces the view on screen, so the menu
		 * must match the detail state.
		 */
		@Override
		protected void onCancelled() {
			running = false;
			selection = 0;
		}
		
		/**
		 * The params are ignored; the type field picks the call. selection is set before
		 * returning, so the next menu preparation matches the list that onPostExecute shows. If
		 * the call throws after selection was set, the caller still receives an empty list.
		 */
		@Override
		protected List<Object> doInBackground(Integer... params) {
			
			List list = null;
			try{
				
				if( product != null){
				switch(type){
				case CompetitivePricing: {
					ProductsLoaderHelper helper = new ProductsLoaderHelper();
					list = helper.getCompetitivePricingForASIN(product.getAsin1());
					selection = 1;
					break;
				}
				case LowestOfferListings:{
					ProductsLoaderHelper helper = new ProductsLoaderHelper();
					list = helper.getLowestOfferListingsForASIN(product.getAsin1());
					selection = 2;
					break;
				}
				case AFNListings:{
					
					FBAInventoryHelper afn_helper = new FBAInventoryHelper();
		    		// Queries supply for the single seller SKU and wraps the result as a
		    		// one-element list. A null result leaves the list null.
		    		List<String> skuList = Arrays.asList(product.getSeller_sku());
		    		InventorySupplyList resultList = afn_helper.getListInventorySupply(skuList);
		    		if( resultList != null ){
		    			list = Arrays.asList(resultList);
		    		}
		    		selection = 3;
					break;
				}
				default:
					selection = 0;
					break;
				}
				}
				else{
					selection = 0;
				}
			}
			catch(Exception e){
				
				// On failure the caller gets an empty list rather than null.
				list = new ArrayList<Object>();
				
			}
			// The dialog is dismissed on every path, including failure, before the result is
			// handed over.
			if (processDialog != null) {
				processDialog.dismiss();
			}
			return list;
		}
	}
	
	/**************** LoadBuyingPriceAsync ******************************/

	private static class LoadBuyingPriceAsync extends	AsyncTask<String, Void, GetMyPriceForASINResult> {

		private Context context;
		private ProgressDialog processDialog = null;
		private Boolean running = true;

		public LoadBuyingPriceAsync(Context mycontext) {
			this.context = mycontext;
		}

		@Override
		protected void onPreExecute() {

			// Unlike LoadingPriceList, this task shows its progress dialog in onPreExecute, so the
			// dialog appears only once execute is called.
			processDialog = new ProgressDialog(context);
			processDialog.setTitle(context.getString(R.string.text_processing));
			processDialog.setMessage(context.getString(R.string.text_sending));
			processDialog.setCancelable(false);
			processDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, context.getString(R.string.button_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							cancel(true);
							dialog.dismiss();

						}
					});
			processDialog.show();
		}

		@Override
		protected void onCancelled() {
			running = false;
		}

		@Override
		protected GetMyPriceForASINResult doInBackground(String... params) {

			GetMyPriceForASINResult result = null;
			// Expects the ASIN as the first argument. The first element of the helper's list is
			// cast to the result type. An empty list or any other failure is logged and leaves the
			// result null.
			String asin = params[0];

			ProductsLoaderHelper helper = new ProductsLoaderHelper();

			try {
				result = helper.getPricesForASIN(asin).get(0);
			} catch (Exception e) {

				de.cyrilin.mwssales.Common.Log.d("InventoryDetail", e.getMessage());
			}

			if (processDialog != null) {
				processDialog.dismiss();
			}

			return result;
		}
	}
	
	/**************** Send Feed ******************************/
	
	private static class SendFeedReport extends AsyncTask<Inventory1, Void, String> {

		/**
		 * The fragment supplies both strings and the activity for the dialog. A flag left at -1
		 * leads to the unknown-feed error in doInBackground.
		 */
		private InventoryDetail context;
		private ProgressDialog processDialog = null;
		private int flag = -1;
		private Boolean running = true;
		
		public void setContext(InventoryDetail mycontext){
			context = mycontext;
		}
		
		public void setFlag(int myflag){
			flag = myflag;
		}
		
		@Override
		protected void onPreExecute() {

			// The title defaults to the generic processing text; flags 0 and 1 swap in the price
			// or quantity wait message.
			String titel = context.getString(R.string.text_processing);
			if( flag == 0 ){
				titel = MWSSalesApplication.getSharedInstance().getString(R.string.dialog_titel_change_price_waiting);
			}
			if( 1 == flag ){
				titel = MWSSalesApplication.getSharedInstance().getString(R.string.dialog_titel_change_quantity_waiting);
			}
			
			processDialog = new ProgressDialog(context.getActivity());
			processDialog.setTitle(titel);
			processDialog.setMessage(context.getString(R.string.text_sending));
			processDialog.setCancelable(false);
			processDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,	context.getString(R.string.button_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							cancel(true);
							dialog.dismiss();

						}
					});
			processDialog.show();
		}

		@Override
		protected void onCancelled() {
			running = false;
		}

		@Override
		protected String doInBackground(Inventory1... params) {

			String errorMessage = null;
			Inventory1 info = params[0];

			ReportHelper helper = new ReportHelper();

			try {
				switch( flag ){
				
				case 0:// Price
					
					// A false return from the helper turns into the price feed error text, which
					// onPostExecute shows instead of updating.
					if( !helper.setPrice(info.getPrice(), info.getSeller_sku())){
						
						errorMessage = MWSSalesApplication.getSharedInstance().getString(R.string.error_xml_feed_price);
					}
					break;
				case 1:// Quantity
					
					// A non-numeric quantity throws here. The catch below logs it and gives
					// the quantity error.
					if( !helper.setQuantity( Integer.valueOf(info.getQuantity()), info.getSeller_sku())){
						
						errorMessage = MWSSalesApplication.getSharedInstance().getString(R.string.error_xml_feed_quantity);
					}
					break;
				// Reached when no known flag was set, for example if setFlag was never called.
				default:
						
					errorMessage = MWSSalesApplication.getSharedInstance().getString(R.string.error_xml_feed_unkown);
				}	
				
			} catch (Exception e) {
				
				de.cyrilin.mwssales.Common.Log.d("InventoryDetail", e.getMessage());
				errorMessage = MWSSalesApplication.getSharedInstance().getString(
						flag == 0 ? R.string.error_xml_feed_price : R.string.error_xml_feed_quantity);
			}

			if (processDialog != null) {
				processDialog.dismiss();
			}
			return errorMessage;
		}
	}
}
