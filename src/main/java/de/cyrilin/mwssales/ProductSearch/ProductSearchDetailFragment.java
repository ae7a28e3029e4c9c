/*
 * Shows one product's details in a single list and can swap that list for live price data.
 * setProduct must run before the view is created, because onCreateView, showDetail and the menu
 * actions read the product and the helpers it builds. onCreateView fills the image and title, and
 * every onResume refills the list with the product details. Menu items either open web pages or
 * start a LoadingPriceList task. That task fetches competitive prices or lowest offers off the UI
 * thread, and its onPostExecute replaces the list adapter with the result. The root view, the
 * current adapter and the one running task are shared fields.
 */
package de.cyrilin.mwssales.ProductSearch;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.cyrilin.mwssales.Amazon.BrowserNodeHelper;
import de.cyrilin.mwssales.Amazon.Products.helper.ProductsLoaderHelper;
import de.cyrilin.mwssales.Amazon.Products.model.CompetitivePriceType;
import de.cyrilin.mwssales.Amazon.Products.model.GetCompetitivePricingForASINResult;
import de.cyrilin.mwssales.Amazon.Products.model.GetLowestOfferListingsForASINResult;
import de.cyrilin.mwssales.Amazon.Products.model.LowestOfferListingType;
import de.cyrilin.mwssales.Amazon.Products.model.Product;
import de.cyrilin.mwssales.Amazon.Products.model.SalesRankType;
import de.cyrilin.mwssales.Common.Adapter.SimpleDetailAdaper;
import de.cyrilin.mwssales.Common.AmazonWWWIntentStarter;
import de.cyrilin.mwssales.Common.CurrencyHelper;
import de.cyrilin.mwssales.Common.ImageLoader;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.Order.OrderAdapter.OrderDisplayHelper;
import de.cyrilin.mwssales.ProductSearch.Adapter.ProductXMLHelper;
import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.RootActivity;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProductSearchDetailFragment extends SherlockFragment implements RootActivity.Callbacks {

	public static final String ASIN_EXTRA_TAG = "ASIN";

	/**
	 * Source for every display path (details, web page, sell flow, price requests); set through
	 * setProduct.
	 */
	public Product product;

	/**
	 * Builds the image loader, the condition translator and, for a non-null product, an XML helper
	 * from the product's attribute sets serialized to XML. The title, image, price and attribute
	 * rows are read from that XML helper.
	 */
	public void setProduct(Product productObjekt) {
		product = productObjekt;
		imageLoader = new ImageLoader(getActivity());
		helper = new OrderDisplayHelper();
		if (product != null) {
			xmlHelper = new ProductXMLHelper(product.getAttributeSets()
					.toXML());
		}
	}

	/**
	 * Distinct item ids: onCreateOptionsMenu registers them and onOptionsItemSelected switches on
	 * them.
	 */
	private static final int MENU_WWW = 1;
	private static final int MENU_PRODUCT_CREATION = 2;
	private static final int MENU_PRICE_COMPETION = 3;
	private static final int MENU_PRICE_SUGGESTION = 4;
	private static final int MENU_DETAIL = 5;
	/**
	 * The single outstanding price request, kept so it can be cancelled by a new request or by
	 * onDestroy.
	 */
	private LoadingPriceList loadingPriceListAsnc;
	/**
	 * Kept after inflation so the list can be refilled later from the menu and from async results.
	 */
	private View rootView;

	/**
	 * Replaced by a fresh adapter each time the list shows other content, rather than being
	 * cleared.
	 */
	private SimpleDetailAdaper adapter;
	private ImageLoader imageLoader;
	private ProductXMLHelper xmlHelper;
	private OrderDisplayHelper helper;

	/**
	 * Preferences key whose stored value is the literal string "checked" or "NOT checked".
	 */
	private static final String TAG = "skipMessageSearchAndSell";

	/**
	 * Held in a field so the OK listener can read the box state after the dialog is shown;
	 * reassigned each time the dialog is built.
	 */
	private CheckBox dontShowAgain;

	/**
	 * Deliberately empty: this screen adds no back handling or cleanup of its own.
	 */
	@Override
	public void onBackPressedCallback() {
	}

	@Override
	public void cleanFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, the options menu callbacks below are never invoked for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to the screen always shows the product details
		// again, not a price list shown before.
		showDetail();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A price request still running ends with the fragment: it is cancelled and its dialog
		// closed, so it neither keeps the screen nor renders into it.
		if (loadingPriceListAsnc != null) {
			loadingPriceListAsnc.cancel(true);
			loadingPriceListAsnc.processDialog.dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.product_search_detail, container,
				false);

		if (rootView != null) {
			ImageView productView = (ImageView) rootView
					.findViewById(R.id.productImage);
			if (productView != null) {
				String url = xmlHelper.getImageURL();
				// The image is requested only for a non-empty URL; otherwise the layout's image is
				// left as is.
				if (url != null && url.length() > 0) {
					imageLoader.DisplayImage(xmlHelper.getImageURL(),
							productView);
				}
			}
			TextView titel = (TextView) rootView.findViewById(R.id.title);
			if (titel != null) {
				titel.setText(xmlHelper.getTitel());
			}
		}

		return rootView;
	}

	// -----------------------------------------------------------------
	// Details
	// -----------------------------------------------------------------

	private void showDetail() {
		if (rootView != null) {
			ListView detailListView = (ListView) rootView
					.findViewById(R.id.listDetailView);
			if (detailListView != null) {
				adapter = new SimpleDetailAdaper(getActivity());
				setAdapterContent(adapter);
				detailListView.setAdapter(adapter);
			}
		}
	}

	/**
	 * Called from onPostExecute with the raw service result, which may be null.
	 */
	private void showLowestOfferListings(List<Object> lowestOfferListings) {
		if (rootView != null) {
			ListView detailListView = (ListView) rootView
					.findViewById(R.id.listDetailView);
			if (detailListView != null) {
				adapter = new SimpleDetailAdaper(getActivity());
				setupLowestOfferListingsForASINResult(adapter,
						lowestOfferListings);
				detailListView.setAdapter(adapter);
			}
		}
	}

	/**
	 * Called from onPostExecute with the raw service result, which may be null.
	 */
	private void showCompetitivePricing(List<Object> competitivePricing) {
		if (rootView != null) {
			ListView detailListView = (ListView) rootView
					.findViewById(R.id.listDetailView);
			if (detailListView != null) {
				adapter = new SimpleDetailAdaper(getActivity());
				setupGetCompetitivePricingForASINResult(adapter,
						competitivePricing);
				detailListView.setAdapter(adapter);
			}
		}
	}

	/**
	 * Only index 0 of the list is read, and it is cast to GetLowestOfferListingsForASINResult, so
	 * any other type there throws ClassCastException.
	 */
	private void setupLowestOfferListingsForASINResult(
			SimpleDetailAdaper adapter, List<Object> lowestOfferListings) {

		GetLowestOfferListingsForASINResult data = null;
		if (lowestOfferListings != null && lowestOfferListings.size() > 0) {
			data = (GetLowestOfferListingsForASINResult) lowestOfferListings
					.get(0);
		}
		// Any missing level, or an empty offer list, yields a "(0) <title>" header plus a "no
		// data" row, and the method stops there.
		if (data == null
				|| data.getProduct() == null
				|| data.getProduct().getLowestOfferListings() == null
				|| data.getProduct().getLowestOfferListings()
						.getLowestOfferListing() == null
				|| data.getProduct().getLowestOfferListings()
						.getLowestOfferListing().size() <= 0) {
			adapter.addTitel("(0) "
					+ MWSSalesApplication.getSharedInstance().getString(
							R.string.inventory_lowest_offer_titel));
			adapter.addTitel(MWSSalesApplication.getSharedInstance().getString(
					R.string.text_no_data));
			return;
		}

		if (data != null && data.getProduct() != null) {
			if (data.getProduct().isSetLowestOfferListings()) {
				List<LowestOfferListingType> offer = data.getProduct()
						.getLowestOfferListings().getLowestOfferListing();
				if (offer != null && offer.size() > 0) {
					// Offers are numbered from 1, so three entries get headers "<offer> 1",
					// "<offer> 2", "<offer> 3".
					int offerCount = 1;
					for (LowestOfferListingType entry : offer) {
						adapter.addTitel(MWSSalesApplication.getSharedInstance()
								.getString(R.string.inventory_lowest_offer_offer)
								+ " " + offerCount);
						offerCount++;
						// Each amount is shown as currency code, a space, then CurrencyHelper's
						// formatting of the amount's string form. Price rows appear only when the
						// entry has a price.
						if (entry.getPrice() != null) {
							adapter.addKeyValue(
									MWSSalesApplication
											.getSharedInstance()
											.getString(
													R.string.inventory_lowest_offer_landed_price),
									entry.getPrice().getLandedPrice()
											.getCurrencyCode()
											+ " "
											+ CurrencyHelper
													.getFormatPrice(entry
															.getPrice()
															.getLandedPrice()
															.getAmount()
															.toString()));
							adapter.addKeyValue(
									MWSSalesApplication
											.getSharedInstance()
											.getString(
													R.string.inventory_lowest_offer_listing_price),
									entry.getPrice().getListingPrice()
											.getCurrencyCode()
											+ " "
											+ CurrencyHelper
													.getFormatPrice(entry
															.getPrice()
															.getListingPrice()
															.getAmount()
															.toString()));
							adapter.addKeyValue(
									MWSSalesApplication
											.getSharedInstance()
											.getString(
													R.string.inventory_lowest_offer_shipping_preis),
									entry.getPrice().getShipping()
											.getCurrencyCode()
											+ " "
											+ CurrencyHelper
													.getFormatPrice(entry
															.getPrice()
															.getShipping()
															.getAmount()
															.toString()));
						}
						// Channel, condition and feedback count always appear when qualifiers
						// exist; rating, maximum shipping time and domestic shipping appear only
						// when non-null.
						if (entry.getQualifiers() != null) {
							adapter.addKeyValue(
									MWSSalesApplication
											.getSharedInstance()
											.getString(
													R.string.inventory_lowest_offer_fulfillment_channel),
									entry.getQualifiers()
											.getFulfillmentChannel());
							adapter.addKeyValue(
									MWSSalesApplication
											.getSharedInstance()
											.getString(
													R.string.inventory_lowest_offer_item_condition),
									helper.getConditionalTranslation(entry
											.getQualifiers().getItemCondition()));
							if (entry.getQualifiers()
									.getSellerPositiveFeedbackRating() != null) {
								adapter.addKeyValue(
										MWSSalesApplication
												.getSharedInstance()
												.getString(
														R.string.inventory_lowest_offer_seller_feedback),
										entry.getQualifiers()
												.getSellerPositiveFeedbackRating());
							}

							// The count is read from the entry itself, not from its qualifiers,
							// and concatenated into a string.
							adapter.addKeyValue(
									MWSSalesApplication
											.getSharedInstance()
											.getString(
													R.string.inventory_lowest_offer_seller_feedback_count),
									"" + entry.getSellerFeedbackCount());
							if (entry.getQualifiers().getShippingTime() != null) {
								adapter.addKeyValue(
										MWSSalesApplication
												.getSharedInstance()
												.getString(
														R.string.inventory_lowest_offer_max_shippment_time),
										entry.getQualifiers().getShippingTime()
												.getMax());
							}
							if (entry.getQualifiers().getShipsDomestically() != null) {
								adapter.addKeyValue(
										MWSSalesApplication
												.getSharedInstance()
												.getString(
														R.string.inventory_lowest_offer_ships_domestic),
										entry.getQualifiers()
												.getShipsDomestically());
							}
						}
					}
				}
			}
		}
	}

	private void setupGetCompetitivePricingForASINResult(
			SimpleDetailAdaper adapter, List<Object> competitivePricing) {
		// Only index 0 of the list is read, and it is cast to GetCompetitivePricingForASINResult.
		GetCompetitivePricingForASINResult data = null;
		if (competitivePricing != null && competitivePricing.size() > 0) {
			data = (GetCompetitivePricingForASINResult) competitivePricing
					.get(0);
		}
		// Same guard as for lowest offers, one level deeper, because competitive prices are
		// wrapped in an extra container; sales ranks are still listed below it.
		if (data == null
				|| data.getProduct() == null
				|| data.getProduct().getCompetitivePricing() == null
				|| data.getProduct().getCompetitivePricing()
						.getCompetitivePrices() == null
				|| data.getProduct().getCompetitivePricing()
						.getCompetitivePrices().getCompetitivePrice() == null
				|| data.getProduct().getCompetitivePricing()
						.getCompetitivePrices().getCompetitivePrice().size() <= 0) {
			adapter.addTitel("(0) "
					+ MWSSalesApplication.getSharedInstance().getString(
							R.string.inventory_competitive_pricing_titel));
			adapter.addTitel(MWSSalesApplication.getSharedInstance().getString(
					R.string.text_no_data));
			// Unlike the lowest-offer view, this returns only when there is no product at all, so
			// a product without prices still shows "no data" followed by its sales ranks.
			if (data == null || data.getProduct() == null)
				return;
		}

		if (data != null && data.getProduct() != null) {
			if (data.getProduct().isSetCompetitivePricing()
					&& data.getProduct().getCompetitivePricing().getCompetitivePrices() != null) {
				List<CompetitivePriceType> prices = data.getProduct()
						.getCompetitivePricing().getCompetitivePrices()
						.getCompetitivePrice();
				if (prices != null && prices.size() > 0) {

					int offerCount = 1;

					// Competitive prices are numbered with the same label and counter scheme as
					// lowest offers.
					for (CompetitivePriceType price : prices) {
						adapter.addTitel(MWSSalesApplication.getSharedInstance()
								.getString(R.string.inventory_lowest_offer_offer)
								+ " " + offerCount);
						offerCount++;

						adapter.addKeyValue(
								MWSSalesApplication
										.getSharedInstance()
										.getString(
												R.string.inventory_lowest_offer_item_condition),
								helper.getConditionalTranslation(price
										.getCondition()));

						// Landed, listing and shipping prices are shown in the same "code amount"
						// form as the offers.
						adapter.addKeyValue(
								MWSSalesApplication
										.getSharedInstance()
										.getString(
												R.string.inventory_lowest_offer_landed_price),
								price.getPrice().getLandedPrice()
										.getCurrencyCode()
										+ " "
										+ CurrencyHelper.getFormatPrice(price
												.getPrice().getLandedPrice()
												.getAmount().toString()));
						adapter.addKeyValue(
								MWSSalesApplication
										.getSharedInstance()
										.getString(
												R.string.inventory_lowest_offer_listing_price),
								price.getPrice().getListingPrice()
										.getCurrencyCode()
										+ " "
										+ CurrencyHelper.getFormatPrice(price
												.getPrice().getListingPrice()
												.getAmount().toString()));
						adapter.addKeyValue(
								MWSSalesApplication
										.getSharedInstance()
										.getString(
												R.string.inventory_lowest_offer_shipping_preis),
								price.getPrice().getShipping()
										.getCurrencyCode()
										+ " "
										+ CurrencyHelper.getFormatPrice(price
												.getPrice().getShipping()
												.getAmount().toString()));
					}
				}
			}

			// Sales ranks come after the prices, one key/value pair each for rank and category id.
			if (data.getProduct().isSetSalesRankings()) {
				List<SalesRankType> salesRank = data.getProduct()
						.getSalesRankings().getSalesRank();
				if (salesRank.size() > 0) {

					adapter.addTitel(MWSSalesApplication.getSharedInstance()
							.getString(
									R.string.inventory_competitive_pricing_ranking));

					for (SalesRankType rank : salesRank) {
						adapter.addKeyValue(
								MWSSalesApplication
										.getSharedInstance()
										.getString(
												R.string.inventory_competitive_pricing_rank),
								"" + rank.getRank());
						adapter.addKeyValue(
								MWSSalesApplication
										.getSharedInstance()
										.getString(
												R.string.inventory_competitive_pricing_category_id),
								"" + rank.getProductCategoryId());
						// An empty row separates consecutive rank entries.
						adapter.addEmpty();
					}

				}
			}

		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Clearing first drops any items already in the menu, so exactly these five are shown
		// while this fragment builds the menu.
		menu.clear();
		// Only the sell action sits in the action bar; the other four go to the overflow menu.
		menu.add(0, MENU_WWW, 0, "WWW").setIcon(R.drawable.ic_action_web_site)
				.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(0, MENU_PRODUCT_CREATION, 0,
				getString(R.string.menu_sell_it))
				.setShowAsActionFlags(
						MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, MENU_DETAIL, 0, getString(R.string.item_detail_titel))
				.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(0, MENU_PRICE_COMPETION, 0,
				getString(R.string.text_price_competion))
				.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(0, MENU_PRICE_SUGGESTION, 0,
				getString(R.string.text_price_suggestion))
				.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Own ids report handled; any other id is passed to the superclass and its answer
		// returned.
		boolean isKnown = true;

		switch (item.getItemId()) {
		case MENU_WWW:
			// Opens the product web page by ASIN; nothing happens if identifiers are missing.
			if (product != null && product.isSetIdentifiers()) {
				AmazonWWWIntentStarter.showProduct(getActivity(), product
						.getIdentifiers().getMarketplaceASIN().getASIN());
			}
			break;
		case MENU_PRODUCT_CREATION:
			// Skip dialog
			AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
			LayoutInflater adbInflater = LayoutInflater.from(getActivity());
			View dialogLayout = adbInflater.inflate(
					R.layout.dialog_withcheckbox, null);
			dontShowAgain = (CheckBox) dialogLayout.findViewById(R.id.skipInfo);
			adb.setView(dialogLayout);
			adb.setTitle(getActivity().getString(
					R.string.text_do_not_show_again_titel));
			adb.setMessage(getActivity().getString(
					R.string.text_do_not_show_again_message));
			adb.setPositiveButton(getActivity()
					.getString(R.string.button_okay),
					new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String checkBoxResult = "NOT checked";
							if (dontShowAgain.isChecked())
								checkBoxResult = "checked";
							// Save
							SharedPreferences settings = MWSSalesApplication
									.getSharedInstance().getPreferences();
							SharedPreferences.Editor editor = settings.edit();
							editor.putString(TAG, checkBoxResult);
							editor.commit();
							addProduct();
						}
					});
			// The default "NOT checked" makes the dialog appear on first use. After one
			// confirmation with the box ticked, later taps go straight to addProduct.
			if (MWSSalesApplication
					.getSharedInstance()
					.getPreferences()
					.getString(
							TAG,
							"NOT checked") // KEY,VALUE
					.equals("checked")) {
				addProduct();
			} else {
				adb.show();
			}
			break;

		case MENU_PRICE_COMPETION:
			// Both price items go through executeTask, which replaces any running request.
			executeTask(LoadingPriceList.CompetitivePricing);
			break;

		case MENU_PRICE_SUGGESTION:
			executeTask(LoadingPriceList.LowestOfferListings);
			break;

		case MENU_DETAIL:
			// Rebuilds the detail list, switching back from a price view.
			showDetail();
			break;
		default:
			isKnown = super.onOptionsItemSelected(item);
			break;
		}

		return isKnown;

	}

	/**
	 * Assumes the product has identifiers with a marketplace ASIN; none of these is null-checked
	 * here.
	 */
	private void addProduct() {
		String asin = product.getIdentifiers().getMarketplaceASIN().getASIN();
		AmazonWWWIntentStarter.showCreationProduct(getActivity(), asin);
	}

	/**
	 * Appends rows in this order: header, ASIN, price, attribute pairs from the XML, then sales
	 * ranks with their category ids.
	 */
	private void setAdapterContent(SimpleDetailAdaper myadapter) {
		// titel
		myadapter.addTitel(MWSSalesApplication.getSharedInstance().getString(
				R.string.item_detail_titel));
		// ASIN
		myadapter
				.addKeyValue(
						"ASIN",
						product.getIdentifiers().getMarketplaceASIN()
								.getASIN());
		// price
		myadapter.addKeyValue(
				MWSSalesApplication.getSharedInstance().getString(
						R.string.text_price),
				xmlHelper.getPrice());
		// XML based content
		Hashtable<String, String> hash = xmlHelper.iterateXML();
		// The pairs come from a Hashtable, whose iteration order is unspecified, so attribute rows
		// do not follow XML order.
		Set<Map.Entry<String, String>> set = hash.entrySet();
		Iterator<Map.Entry<String, String>> it = set.iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> me = it.next();
			if (me.getKey() != null || me.getValue() != null)
				myadapter.addKeyValue(me.getKey(), me.getValue());
		}
		if (product.isSetSalesRankings()) {
			List<SalesRankType> rank = product.getSalesRankings()
					.getSalesRank();
			// This local helper shadows the field of the same name within this block.
			BrowserNodeHelper helper = new BrowserNodeHelper();
			if (rank != null && rank.size() > 0) {
				myadapter.addEmpty();
				for (SalesRankType salesRank : rank) {
					myadapter
							.addKeyValue(
									MWSSalesApplication.getSharedInstance()
											.getString(R.string.text_rank),
									String.valueOf(salesRank.getRank()));

					// checkCategoryId either returns a replacement id or null. On null the raw
					// category id from the rank is shown instead.
					String catID = helper.checkCategoryId(salesRank
							.getProductCategoryId());

					if (catID == null) {
						myadapter.addKeyValue("ID",
								salesRank.getProductCategoryId());
					} else {
						myadapter.addKeyValue("ID", catID);
					}
					myadapter.addEmpty();
				}
			}
		}
	}

	// -----------------------------------------------------------------
	// Async Result from Amazon
	// -----------------------------------------------------------------

	private void executeTask(int type) {
		// Without an ASIN no request is made and the list stays as it is.
		if (product != null && product.getIdentifiers() != null
				&& product.getIdentifiers().getMarketplaceASIN() != null) {

			// Only one price request runs at a time; a running one is cancelled before a new one
			// starts (and when the fragment is destroyed), and cancel(true) may interrupt its
			// network call.
			if (loadingPriceListAsnc != null
					&& !loadingPriceListAsnc.isCancelled()) {
				loadingPriceListAsnc.cancel(true);
			}

			// The anonymous subclass supplies onPostExecute, which runs on the UI thread and
			// renders the result into this fragment's list.
			loadingPriceListAsnc = new LoadingPriceList(type, getActivity(),
					product.getIdentifiers().getMarketplaceASIN().getASIN()) {
				@Override
				protected void onPostExecute(List<Object> list) {
					// Only LowestOfferListings selects the offer view; every other type code
					// renders as competitive pricing.
					if (type == LoadingPriceList.LowestOfferListings) {
						showLowestOfferListings(list);
					} else {
						showCompetitivePricing(list);
					}
				}
			};
			// Started without arguments; doInBackground takes everything it needs from the
			// constructor.
			loadingPriceListAsnc.execute();
		}
	}

	/**
	 * Runs one price request off the UI thread. The progress dialog is shown as soon as the task
	 * is constructed, before execute is called.
	 */
	private static class LoadingPriceList extends
			AsyncTask<Integer, Void, List<Object>> {

		/**
		 * Type codes for the constructor; they decide which service call doInBackground makes.
		 */
		public static final int CompetitivePricing = 0;
		public static final int LowestOfferListings = 1;

		private ProgressDialog processDialog = null;
		private Context context;
		private Boolean running = true;
		private int type = 0;
		private String asin;

		public LoadingPriceList(int type, Context context, String asin) {
			this.context = context;
			this.asin = asin;
			this.type = type;
			this.processDialog = new ProgressDialog(context);
			processDialog
					.setTitle(context
							.getString(R.string.dialog_titel_sending_price_requests));
			processDialog.setMessage(context.getString(R.string.text_sending));
			// Non-cancelable, so the back key does not close the dialog; only its cancel button
			// does.
			processDialog.setCancelable(false);
			processDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context
					.getString(R.string.button_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Cancelling means onCancelled runs instead of onPostExecute, so no
							// result is rendered for a cancelled request.
							cancel(true);
							dialog.dismiss();
						}
					});
			this.processDialog.show();
		}

		@Override
		protected void onCancelled() {
			// Called in place of onPostExecute once the task has been cancelled.
			running = false;
		}

		@Override
		protected List<Object> doInBackground(Integer... arg0) {
			// The result stays null for a null ASIN or an unknown type; the show methods turn null
			// into a "no data" view.
			List result = null;
			if (asin != null) {
				switch (type) {
				case CompetitivePricing: {
					ProductsLoaderHelper service = new ProductsLoaderHelper();
					result = service.getCompetitivePricingForASIN(asin);
					break;
				}
				case LowestOfferListings: {
					ProductsLoaderHelper service = new ProductsLoaderHelper();
					result = service.getLowestOfferListingsForASIN(asin);
					break;
				}
				default:
					break;
				}
			}
			// The dialog is dismissed once the call returns, whether or not it produced data.
			if (processDialog != null) {
				processDialog.dismiss();
			}
			return result;
		}
	}
}
