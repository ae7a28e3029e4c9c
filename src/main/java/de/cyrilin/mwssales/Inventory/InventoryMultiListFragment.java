/*
 * Turns the first element of a loaded result list into title and key/value rows of a
 * SimpleDetailAdaper, for one of three data kinds: competitive pricing, lowest offer listings, or
 * fulfillment inventory supply. onActivityCreated builds the adapter once and hands it to
 * setAdapterContent, which picks a setup method by the runtime type of that first element. The two
 * pricing setups compare each offer's listing price and translated condition with the product's
 * own, to mark the matching offer in its title, and they record differing prices in the static
 * listingPrices. The supply setup also writes each reported in-stock quantity back to the
 * inventory database.
 */
package de.cyrilin.mwssales.Inventory;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockListFragment;

import de.cyrilin.mwssales.Amazon.FulfillmentInventory.Model.InventorySupply;
import de.cyrilin.mwssales.Amazon.FulfillmentInventory.Model.InventorySupplyList;
import de.cyrilin.mwssales.Amazon.Products.model.CompetitivePriceType;
import de.cyrilin.mwssales.Amazon.Products.model.GetCompetitivePricingForASINResult;
import de.cyrilin.mwssales.Amazon.Products.model.GetLowestOfferListingsForASINResult;
import de.cyrilin.mwssales.Amazon.Products.model.LowestOfferListingType;
import de.cyrilin.mwssales.Amazon.Products.model.SalesRankType;
import de.cyrilin.mwssales.Common.Adapter.SimpleDetailAdaper;
import de.cyrilin.mwssales.Common.CurrencyHelper;
import de.cyrilin.mwssales.Common.Time.TimeTools;
import de.cyrilin.mwssales.Database.Inventory.Model.Inventory1;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.Order.OrderAdapter.OrderDisplayHelper;
import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.RootActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InventoryMultiListFragment extends SherlockListFragment implements RootActivity.Callbacks
{
	/**
	 * Only element 0 is ever read, and its runtime type decides which rows are built; it stays
	 * null when the no-argument constructor is used.
	 */
	private List<Object> result;
	/**
	 * Created and filled in onActivityCreated and then attached as the list adapter.
	 */
	private SimpleDetailAdaper adapter;
	/**
	 * Translates offer condition codes for display; with the no-argument constructor it stays
	 * null, but then result is null too and no setup that uses it runs.
	 */
	private OrderDisplayHelper helper;
	/**
	 * Supplies the own price and stored condition that each offer is compared against.
	 */
	private Inventory1 product;
	/**
	 * Static, so every instance shares it, and each instance made with a result list replaces it
	 * with an empty list.
	 * It collects the listing prices of other offers that differ from this product's own price,
	 * each one stored once.
	 */
	public static List<String> listingPrices;

	/**
	 * Android makes the fragment again with this one when it restores the activity; with no
	 * result list it adds no rows.
	 */
	public InventoryMultiListFragment()
	{
	}

	/**
	 * A null or empty result list (a failed load) adds no rows. The product must not be null,
	 * because the offer and pricing setups read its price and condition.
	 */
	public InventoryMultiListFragment(List<Object> result, Inventory1 product)
	{
		super();
		this.result = result;
		this.helper = new OrderDisplayHelper();
		this.product = product;
		listingPrices = new ArrayList<String>();
	}

	@Override
	public void onBackPressedCallback()
	{

	}

	@Override
	public void cleanFragment()
	{

	}

	/**
	 * The adapter is built only when none is attached yet, so calling this again with an adapter
	 * already set does not add the rows a second time.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		if (getListAdapter() == null)
		{

			// This text shows whenever the adapter ends up with no rows, for example after a null
			// or empty result list.
			setEmptyText(MWSSalesApplication.getSharedInstance().getResources()
					.getString(R.string.text_no_data));

			// Create an empty adapter we will use to display the loaded data.
			adapter = new SimpleDetailAdaper(getActivity());
			// Set Adapter Content
			setAdapterContent(adapter);
			setListAdapter(adapter);
			// The list is shown with animation only when the fragment is already resumed;
			// otherwise it appears at once.
			if (isResumed())
			{
				setListShown(true);
			}
			else
			{
				setListShownNoAnimation(true);
			}
		}
	}

	/**
	 * A first element of any other type adds no rows, so only the empty text appears.
	 */
	private void setAdapterContent(SimpleDetailAdaper adapter)
	{
		if (this.result == null || this.result.isEmpty())
			return;
		if (this.result.get(0) instanceof GetCompetitivePricingForASINResult)
		{
			setupGetCompetitivePricingForASINResult(adapter);
		}
		if (this.result.get(0) instanceof GetLowestOfferListingsForASINResult)
		{
			setupLowestOfferListingsForASINResult(adapter);
		}

		if (this.result.get(0) instanceof InventorySupplyList)
		{
			setupInventorySupplyList(adapter);
		}

	}

	/**
	 * Adds one fulfillment title, then a block of rows for each supply member; an empty or missing
	 * member list gives a no-data title instead.
	 */
	private void setupInventorySupplyList(SimpleDetailAdaper adapter)
	{
		InventorySupplyList data = null;
		// Feetch first Result
		if (this.result != null && this.result.size() > 0)
		{
			data = (InventorySupplyList) this.result.get(0);
		}

		// Check if data exist
		if (data != null)
		{

			adapter.addTitel(this.getString(R.string.inventory_fulfillment));

			if (data.getMember() != null && data.getMember().size() > 0)
			{
				Iterator<InventorySupply> list_it = data.getMember()
						.listIterator();

				while (list_it.hasNext())
				{
					InventorySupply supply = list_it.next();

					adapter.addKeyValue("ASIN", supply.getASIN());
					adapter.addKeyValue("FNSKU", supply.getFNSKU());
					adapter.addKeyValue(this.getString(R.string.inventory_detail_seller_sku), supply.getSellerSKU());
					
					// A supply without earliest availability shows neither; the date is shown
					// only when a timepoint type is also present.
					if(supply.getEarliestAvailability() != null && supply.getEarliestAvailability().getTimepointType()!= null)
					{
						
						if(supply.getEarliestAvailability().getTimepointType() != null)
						{
							adapter.addKeyValue(this.getString(R.string.inventory_timepoint_type), supply.getEarliestAvailability().getTimepointType());
						}
						
						if(supply.getEarliestAvailability().getDateTime() != null)
						{
						adapter.addKeyValue(this.getString(R.string.inventory_timepoint_date), TimeTools.XMLGregorianCalendarToString(supply.getEarliestAvailability().getDateTime()));
						}
					}
					adapter.addKeyValue(this.getString(R.string.inventory_detail_condition),
							supply.getCondition());
					// String concatenation renders a null quantity as the text null here; the
					// database write below only happens for a non-null quantity.
					adapter.addKeyValue(this.getString(R.string.inventory_in_stock_quantity), supply.getInStockSupplyQuantity()+"");
					
					if(supply.getInStockSupplyQuantity() != null)
					{
						// The database is opened and closed around each single update, so each
						// supply with a quantity stores its in-stock count under its seller SKU
						// and ASIN.
						MWSSalesApplication.getSharedInstance().getInventoryDataSource().openDatabase();
						MWSSalesApplication.getSharedInstance().getInventoryDataSource().updateProductWithAsin(supply.getSellerSKU(), supply.getASIN(), null, supply.getInStockSupplyQuantity().toString());
						MWSSalesApplication.getSharedInstance().getInventoryDataSource().closeDatabase();
					}
					
					// As with the in-stock row, a null total shows as the text null.
					adapter.addKeyValue(this.getString(R.string.inventory_total_quantity), supply.getTotalSupplyQuantity()+"");
				}

			}
			else
			{
				adapter.addTitel(MWSSalesApplication.getSharedInstance()
						.getString(R.string.text_no_data));
			}

		}
	}

	/**
	 * Any exception, such as missing qualifiers, yields null, and a null condition keeps the offer
	 * from being marked as the product's own listing.
	 */
	private String getCondition(LowestOfferListingType item)
	{
		String cond = null;
		try
		{
			cond = this.helper
					.getConditionalTranslation(item.getQualifiers().getItemCondition());

		}
		catch (Exception e)
		{

		}
		return cond;

	}

	/**
	 * Same fallback as the listing variant: a failed translation returns null instead of throwing.
	 */
	private String getCondition(CompetitivePriceType item)
	{
		String cond = null;
		try
		{
			cond = this.helper.getConditionalTranslation(item.getCondition());

		}
		catch (Exception e)
		{

		}
		return cond;

	}

	/**
	 * The stored condition is a 1-based index into the condition name array: "1" gives
	 * conditionNames[0], and "3" gives conditionNames[2]. A null, non-numeric or out-of-range
	 * value falls into the catch and returns null.
	 */
	private String getConditionForProduct(Inventory1 selectedProduct)
	{
		String[] conditionNames = getResources().getStringArray(R.array.inventory_item_condition);
		String condition = selectedProduct.getItem_condition();

		String result = null;

		try
		{
			Integer value = Integer.valueOf(condition);
			value = value - 1;
			result = conditionNames[value.intValue()];

		}
		catch (Exception e)
		{

		}

		return result;

	}

	private void setupLowestOfferListingsForASINResult(SimpleDetailAdaper adapter)
	{
		
			GetLowestOfferListingsForASINResult data = null;

			// Feetch first Result
			if (this.result != null && this.result.size() > 0)
			{
				data = (GetLowestOfferListingsForASINResult) this.result.get(0);
			}
			
			// The whole path down to a non-empty listing list must exist; otherwise two titles
			// appear, a zero count and no data.
			if (!(data != null && data.getProduct() != null && data
					.getProduct().getLowestOfferListings() != null &&
					data.getProduct().getLowestOfferListings().getLowestOfferListing() != null &&
					data.getProduct().getLowestOfferListings().getLowestOfferListing().size() > 0))
			{
				// The count is always zero here, because this branch only runs when there are no
				// listings.
				adapter.addTitel("(" + 0 + ") "
						+ MWSSalesApplication
								.getSharedInstance()
								.getString(R.string.inventory_lowest_offer_titel));
				adapter.addTitel(MWSSalesApplication.getSharedInstance()
						.getString(R.string.text_no_data));

			}
			else

			{
				// The own-listing check needs both the price text and the translated condition to
				// match.
				if (data.getProduct() != null && data.getProduct()
						.isSetLowestOfferListings())
				{
					List<LowestOfferListingType> list = data.getProduct()
							.getLowestOfferListings().getLowestOfferListing();

					if (list.size() > 0)
					{

						// Offers are numbered from 1 in their titles.
						int num = 1;

						for (LowestOfferListingType item : list)
						{
							
							String productCondition_ = getCondition(item);
							// The product's condition is the same for every offer; it is looked up
							// again on each pass.
							String yourCondition_ = getConditionForProduct(this.product);
							
							String price  = null;
							String yourPrice  = null;

							
							try{
								// The amount is compared as text, so the same value written
								// differently, such as 10.0 and 10.00, counts as a different
								// price.
								price = item.getPrice().getListingPrice().getAmount().toString();
								yourPrice = this.product.getPrice();
								
								// A price is recorded once and only when it differs from the
								// product's own price text; a null own price makes
								// equalsIgnoreCase false, so the price is recorded.
								if((!listingPrices.contains(price)) && (!price.equalsIgnoreCase(yourPrice)))
								{
								listingPrices.add(price);
								}
							}
							catch(Exception e)
							{
								// After any failure both prices are null, so the offer is shown
								// without the own-listing marker.
								price = null;
								yourPrice = null;
							}
							
							// Example: offer 10.00 New against product price 10.00 with stored
							// condition translating to New gives a title ending in the
							// found-your-listing note.
							if((price!= null) &&
									(yourPrice!= null) &&
									price.equalsIgnoreCase(yourPrice) &&
									(productCondition_ != null) &&
									(yourCondition_ != null) &&
									productCondition_.equalsIgnoreCase(yourCondition_))
							{
								adapter.addTitel(MWSSalesApplication
										.getSharedInstance()
										.getString(
												R.string.inventory_lowest_offer_offer)
										+ " "
										+ num
										+ " ("+this.getString(R.string.text_found_your_listing_price)+")");
							}
							else
							{
							adapter.addTitel(MWSSalesApplication
									.getSharedInstance()
									.getString(
											R.string.inventory_lowest_offer_offer)
									+ " " + num);
							}
								

							num++;

							// The landed, listing and shipping rows each show the currency code
							// followed by the amount formatted by CurrencyHelper.
							if (item.getPrice() != null)
							{
								adapter.addKeyValue(
										MWSSalesApplication
												.getSharedInstance()
												.getString(
														R.string.inventory_lowest_offer_landed_price),
										item.getPrice().getLandedPrice().getCurrencyCode()
												+ " "
												+ CurrencyHelper
														.getFormatPrice(item
																.getPrice()
																.getLandedPrice()
																.getAmount()
																.toString()));
								adapter.addKeyValue(
										MWSSalesApplication
												.getSharedInstance()
												.getString(
														R.string.inventory_lowest_offer_listing_price),
										item.getPrice().getListingPrice().getCurrencyCode()
												+ " "
												+ CurrencyHelper
														.getFormatPrice(item
																.getPrice()
																.getListingPrice()
																.getAmount()
																.toString()));
								adapter.addKeyValue(
										MWSSalesApplication
												.getSharedInstance()
												.getString(
														R.string.inventory_lowest_offer_shipping_preis),
										item.getPrice().getShipping().getCurrencyCode()
												+ " "
												+ CurrencyHelper
														.getFormatPrice(item
																.getPrice()
																.getShipping()
																.getAmount()
																.toString()));

							}

							// Fulfillment channel, condition and feedback count rows are added
							// whenever qualifiers exist; feedback rating, shipping time and
							// domestic shipping only when present.
							if (item.getQualifiers() != null)
							{
								adapter.addKeyValue(
										MWSSalesApplication
												.getSharedInstance()
												.getString(
														R.string.inventory_lowest_offer_fulfillment_channel),
										item.getQualifiers().getFulfillmentChannel());
								adapter.addKeyValue(
										MWSSalesApplication
												.getSharedInstance()
												.getString(
														R.string.inventory_lowest_offer_item_condition),
										this.helper.getConditionalTranslation(item
												.getQualifiers().getItemCondition()));

								if (item.getQualifiers()
										.getSellerPositiveFeedbackRating() != null)
								{
									adapter.addKeyValue(
											MWSSalesApplication
													.getSharedInstance()
													.getString(
															R.string.inventory_lowest_offer_seller_feedback),
											item.getQualifiers().getSellerPositiveFeedbackRating());
								}

								// The feedback count is read from the item itself, not the
								// qualifiers, and is shown whenever qualifiers exist.
								adapter.addKeyValue(
										MWSSalesApplication
												.getSharedInstance()
												.getString(
														R.string.inventory_lowest_offer_seller_feedback_count),
										item.getSellerFeedbackCount() + "");

								if (item.getQualifiers().getShippingTime() != null)
								{
									// Only the maximum of the shipping time range is shown.
									adapter.addKeyValue(
											MWSSalesApplication
													.getSharedInstance()
													.getString(
															R.string.inventory_lowest_offer_max_shippment_time),
											item.getQualifiers().getShippingTime().getMax());
								}

								if (item.getQualifiers().getShipsDomestically() != null)
								{
									adapter.addKeyValue(
											MWSSalesApplication
													.getSharedInstance()
													.getString(
															R.string.inventory_lowest_offer_ships_domestic),
											item.getQualifiers().getShipsDomestically());
								}
							}

						}

					}
				}
			}
		
	}

	/**
	 * Builds one block of rows per competitive price, using the same numbering and own-listing
	 * marker as the lowest offer setup, followed by a sales ranking section.
	 */
	private void setupGetCompetitivePricingForASINResult(SimpleDetailAdaper adapter)
	{
			GetCompetitivePricingForASINResult data = null;

			// Feetch first Result
			if (this.result != null && this.result.size() > 0)
			{
				data = (GetCompetitivePricingForASINResult) this.result.get(0);
			}
			
			// Check if data exist
			if (!(data != null && data.getProduct() != null && data
					.getProduct().getCompetitivePricing() != null && data.getProduct()
					.getCompetitivePricing().getCompetitivePrices() != null && data
					.getProduct().getCompetitivePricing().getCompetitivePrices()
					.getCompetitivePrice() != null && data.getProduct().getCompetitivePricing().getCompetitivePrices().getCompetitivePrice().size() > 0))
			{
				// A missing or empty competitive price list shows a zero count and a no-data
				// title, and the sales ranking section is then skipped as well.
				adapter.addTitel("(" + 0 + ") "
						+ MWSSalesApplication
								.getSharedInstance()
								.getString(R.string.inventory_competitive_pricing_titel));
				adapter.addTitel(MWSSalesApplication.getSharedInstance()
						.getString(R.string.text_no_data));

			}
			else
			{

				// Check if data exist
				if (data.getProduct() != null && data
						.getProduct().isSetCompetitivePricing())
				{
					List<CompetitivePriceType> list = data.getProduct()
							.getCompetitivePricing().getCompetitivePrices()
							.getCompetitivePrice();

					if (list.size() > 0)
					{

						int num = 1;
						for (CompetitivePriceType item : list)
						{
							
							// The condition comes straight from the competitive price, not from
							// qualifiers; a failed translation gives null, which means no marker.
							String productCondition_ = getCondition(item);
							String yourCondition_ = getConditionForProduct(this.product);
							
							String price  = null;
							String yourPrice  = null;

							
							try{
								price = item.getPrice().getListingPrice().getAmount().toString();
								yourPrice = this.product.getPrice();
								
								// Feeds the same static listingPrices as the lowest offer setup,
								// so both result kinds share one set of recorded prices.
								if((!listingPrices.contains(price)) && (!price.equalsIgnoreCase(yourPrice)))
								{
								    listingPrices.add(price);
								}
							}
							catch(Exception e)
							{
								price = null;
								yourPrice = null;
							}

							// Same rule as for lowest offers: equal price text and equal
							// translated condition mark the offer as the product's own.
							if((price!= null) &&
									(yourPrice!= null) &&
									price.equalsIgnoreCase(yourPrice) &&
									(productCondition_ != null) &&
									(yourCondition_ != null) &&
									productCondition_.equalsIgnoreCase(yourCondition_))
							{
								adapter.addTitel(MWSSalesApplication
										.getSharedInstance()
										.getString(
												R.string.inventory_lowest_offer_offer)
										+ " "
										+ num
										+ " ("+this.getString(R.string.text_found_your_listing_price)+")");
							}
							else
							{
							adapter.addTitel(MWSSalesApplication
									.getSharedInstance()
									.getString(
											R.string.inventory_lowest_offer_offer)
									+ " " + num);
							}
						
							num++;

							// Each offer block shows the condition and then the landed, listing
							// and shipping prices, with the currency code before each formatted
							// amount.
							adapter.addKeyValue(MWSSalesApplication
									.getSharedInstance().getString(
											R.string.inventory_lowest_offer_item_condition),
									this.helper.getConditionalTranslation(item.getCondition()));
							
							

							adapter.addKeyValue(
									MWSSalesApplication
											.getSharedInstance()
											.getString(
													R.string.inventory_lowest_offer_landed_price),
									item.getPrice().getLandedPrice().getCurrencyCode()
											+ " "
											+ CurrencyHelper.getFormatPrice(item.getPrice()
													.getLandedPrice().getAmount().toString()));
							adapter.addKeyValue(
									MWSSalesApplication
											.getSharedInstance()
											.getString(
													R.string.inventory_lowest_offer_listing_price),
									item.getPrice().getListingPrice().getCurrencyCode()
											+ " "
											+ CurrencyHelper.getFormatPrice(item.getPrice()
													.getListingPrice().getAmount().toString()));
							adapter.addKeyValue(
									MWSSalesApplication
											.getSharedInstance()
											.getString(
													R.string.inventory_lowest_offer_shipping_preis),
									item.getPrice().getShipping().getCurrencyCode()
											+ " "
											+ CurrencyHelper.getFormatPrice(item.getPrice()
													.getShipping().getAmount().toString()));

						}

					}
				}

				// Check if data exist
				if (data.getProduct() != null && data
						.getProduct().isSetSalesRankings())
				{
					// Each sales rank becomes a rank row and a category row, with the rank printed
					// through string concatenation.
					List<SalesRankType> list = data.getProduct()
							.getSalesRankings().getSalesRank();

					if (list.size() > 0)
					{
						adapter.addTitel(MWSSalesApplication
								.getSharedInstance().getString(
										R.string.inventory_competitive_pricing_ranking));

						for (SalesRankType item : list)
						{

							adapter.addKeyValue(MWSSalesApplication
									.getSharedInstance().getString(
											R.string.inventory_competitive_pricing_rank),
									item.getRank() + "");
							adapter.addKeyValue(MWSSalesApplication
									.getSharedInstance().getString(
											R.string.inventory_competitive_pricing_category_id),
									item.getProductCategoryId() + "");

							// An empty row separates one rank entry from the next.
							adapter.addEmpty();
						}

					}
				}
			}
	}

}
