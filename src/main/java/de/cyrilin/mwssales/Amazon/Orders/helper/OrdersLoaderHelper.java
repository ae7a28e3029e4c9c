/*
 * Fetches orders from the Amazon MWS Orders service and mirrors them into the local order content
 * provider. A load builds a ListOrders request from preferences, or from a buyer e-mail, and sends
 * it. It then follows next tokens page by page, inserting or updating each order and collecting
 * all of them into one returned list. The shared singleton state (cancel, busy and two Observable
 * counters) lets other code stop a load, poll whether one is running, and follow page and
 * new-order progress. Service exceptions reset busy and are rethrown to the caller.
 */
package de.cyrilin.mwssales.Amazon.Orders.helper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import de.cyrilin.mwssales.Amazon.Orders.backend.MarketplaceWebServiceOrders;
import de.cyrilin.mwssales.Amazon.Orders.backend.MarketplaceWebServiceOrdersActiveAccountConfig;
import de.cyrilin.mwssales.Amazon.Orders.backend.MarketplaceWebServiceOrdersClient;
import de.cyrilin.mwssales.Amazon.Orders.backend.MarketplaceWebServiceOrdersException;
import de.cyrilin.mwssales.Amazon.Orders.model.FulfillmentChannelEnum;
import de.cyrilin.mwssales.Amazon.Orders.model.FulfillmentChannelList;
import de.cyrilin.mwssales.Amazon.Orders.model.GetOrderRequest;
import de.cyrilin.mwssales.Amazon.Orders.model.GetOrderResponse;
import de.cyrilin.mwssales.Amazon.Orders.model.ListOrdersByNextTokenRequest;
import de.cyrilin.mwssales.Amazon.Orders.model.ListOrdersByNextTokenResponse;
import de.cyrilin.mwssales.Amazon.Orders.model.ListOrdersRequest;
import de.cyrilin.mwssales.Amazon.Orders.model.ListOrdersResponse;
import de.cyrilin.mwssales.Amazon.Orders.model.MarketplaceIdList;
import de.cyrilin.mwssales.Amazon.Orders.model.Order;
import de.cyrilin.mwssales.Amazon.Orders.model.OrderIdList;
import de.cyrilin.mwssales.Amazon.Orders.model.OrderStatusEnum;
import de.cyrilin.mwssales.Amazon.Orders.model.OrderStatusList;
import de.cyrilin.mwssales.Amazon.Orders.model.ResponseHeaderMetadata;
import de.cyrilin.mwssales.Common.Log;
import de.cyrilin.mwssales.Common.Time.TimeTools;
import de.cyrilin.mwssales.Database.Orders.Provider.OrderDatabaseProvider;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.R;

import it.tidalwave.android.javax.xml.datatype.XMLGregorianCalendar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Observer;
import java.util.Set;

/*
 * Load the orders from Amazons database and store/update them
 * in my own internal_orders database
 */
public class OrdersLoaderHelper {

	/**
	 * Sent as MaxResultsPerPage on the first ListOrders request only; with up to 30 per page, 75
	 * matching orders need at least three calls (one ListOrders and two by next token).
	 */
	private static final int MAX_RESULT_PER_PAGE = 30;

	// ///////////////////////////////////////////////////////
	// Singleton
	// / ///////////////////////////////////////////////////////
	private static OrdersLoaderHelper instance = null;

	/**
	 * Cleared at the start of each load and set by cancel(); the loops check it after each order
	 * and after each page, so a running call finishes before the load stops.
	 */
	private Boolean cancel = false;
	/**
	 * True from the start of a load until it returns or a service exception is caught.
	 */
	private Boolean busy = false;

	public static OrdersLoaderHelper getInstance() {
		if (instance == null) {
			instance = new OrdersLoaderHelper();
		}
		
		return instance;
	}
	
	public void cancel() {
		cancel = true;
	}
	
	public Boolean isBusy() {
		return busy;
	}

	/**
	 * Counts orders inserted as new during a list load; observers are notified once, after the
	 * last page.
	 */
	private OrderChanges countChanges = new OrderChanges();
	/**
	 * Counts pages received during a list load; observers are notified after every page, including
	 * the first.
	 */
	private PageChanges pageChanges = new PageChanges();

	public void addCountOrderChangesObserver(Observer obj) {
		countChanges.addObserver(obj);
	}
	
	public void deleteCountOrderChangesObserver(Observer obj) {
		countChanges.deleteObserver(obj);
	}
	
	public void addPageChangesObserver(Observer obj) {
		pageChanges.addObserver(obj);
	}

	public void deletePageChangesObserver(Observer obj) {
		pageChanges.deleteObserver(obj);
	}

	// ///////////////////////////////////////////////////////
	// invoke request
	// / ///////////////////////////////////////////////////////

	/**
	 * Read and write all Order from Amazon by calling listOrdersByNextToken
	 */
	private ListOrdersByNextTokenResponse invokeListOrdersByNextToken(
			MarketplaceWebServiceOrders client,
			ListOrdersByNextTokenRequest request, Boolean writeFlag) {
		// MarketplaceWebServiceOrdersException is rethrown without a throws clause, so it is
		// unchecked and reaches the caller of the public load method after busy has been cleared.
		try {
			// Call the service.
			ListOrdersByNextTokenResponse response = client
					.listOrdersByNextToken(request);

			ResponseHeaderMetadata rhmd = response.getResponseHeaderMetadata();
			List<Order> listOfOrders = response.getListOrdersByNextTokenResult()
					.getOrders().getOrder();
			// A cancel stops only the writing of the remaining orders; the returned response still
			// holds the whole page, and the caller adds all of it to its list.
			for (Order order : listOfOrders) {
				processOrder(order, writeFlag);

				if (cancel)
					break;
			}

			Log.v("OrdersLoaderHelper", "Response:");
			Log.v("OrdersLoaderHelper", "RequestId: " + rhmd.getRequestId());
			Log.v("OrdersLoaderHelper", "Timestamp: " + rhmd.getTimestamp());
			
			return response;
		} catch (MarketplaceWebServiceOrdersException ex) {
			busy = false;

			Log.d("OrdersLoaderHelper", "Service Exception:");
			ResponseHeaderMetadata rhmd = ex.getResponseHeaderMetadata();
			if (rhmd != null) {
				Log.d("OrdersLoaderHelper", "RequestId: " + rhmd.getRequestId());
				Log.d("OrdersLoaderHelper", "Timestamp: " + rhmd.getTimestamp());
			}
			Log.d("OrdersLoaderHelper", "Message: " + ex.getMessage());
			Log.d("OrdersLoaderHelper", "StatusCode: " + ex.getStatusCode());
			Log.d("OrdersLoaderHelper", "ErrorCode: " + ex.getErrorCode());
			Log.d("OrdersLoaderHelper", "ErrorType: " + ex.getErrorType());
			throw ex;
		}
	}

	/**
	 * Read and write all Order from Amazon by calling listOrders
	 */
	private ListOrdersResponse invokeListOrders(
			MarketplaceWebServiceOrders client, ListOrdersRequest request, 
			Boolean writeFlag, Boolean cleanDBFlag) {
		try {
			// Call the service.
			ListOrdersResponse response = client.listOrders(request);

			ResponseHeaderMetadata rhmd = response.getResponseHeaderMetadata();
			List<Order> listOfOrders = response.getListOrdersResult()
					.getOrders().getOrder();
			
			// The local table is emptied only after the service has answered, so a failed first
			// call leaves the stored orders untouched.
			if (cleanDBFlag)
				cleanOrderDB();
			
			for (Order order : listOfOrders) {
				processOrder(order, writeFlag);

				if (cancel)
					break;
			}

			Log.v("OrdersLoaderHelper", "Response:");
			Log.v("OrdersLoaderHelper", "RequestId: " + rhmd.getRequestId());
			Log.v("OrdersLoaderHelper", "Timestamp: " + rhmd.getTimestamp());
			
			return response;
		} catch (MarketplaceWebServiceOrdersException ex) {
			busy = false;

			Log.d("OrdersLoaderHelper", "Service Exception:");
			ResponseHeaderMetadata rhmd = ex.getResponseHeaderMetadata();
			if (rhmd != null) {
				Log.d("OrdersLoaderHelper", "RequestId: " + rhmd.getRequestId());
				Log.d("OrdersLoaderHelper", "Timestamp: " + rhmd.getTimestamp());
			}
			Log.d("OrdersLoaderHelper", "Message: " + ex.getMessage());
			Log.d("OrdersLoaderHelper", "StatusCode: " + ex.getStatusCode());
			Log.d("OrdersLoaderHelper", "ErrorCode: " + ex.getErrorCode());
			Log.d("OrdersLoaderHelper", "ErrorType: " + ex.getErrorType());
			throw ex;
		}
	}

	/**
	 * Setup the request for calling listOrders
	 */
	private ListOrdersRequest buildOrderRequest(String email) {
		ListOrdersRequest request = new ListOrdersRequest();

		// Uses the seller and marketplace of the currently active account, so switching accounts
		// between loads changes which orders are fetched.
		String sellerId = MarketplaceWebServiceOrdersActiveAccountConfig.activeAccount.getSellerid();
		request.setSellerId(sellerId);
		request.setMaxResultsPerPage(MAX_RESULT_PER_PAGE);

		// Without an e-mail, the date window, status filter and channel filter all come from
		// preferences. With an e-mail, only the buyer and a fixed 600-day creation window are
		// sent, so no status or channel filter is applied.
		if (email == null) {
			setTimeInterval(request);

			// Order status list from preferences
			OrderStatusList orderStatus = getOrderStatusList();
			request.setOrderStatus(orderStatus);

			// Fulfillment channel list from preferences
			request.setFulfillmentChannel(getFulfillmentChannelList());
			
		} else {	
			request.setBuyerEmail(email);

			// Orders of the last 600 days
			Date createdAfterDate = TimeTools.addDays(new Date(), -600);
			XMLGregorianCalendar createdAfter = TimeTools
					.toXMLGregorianCalendar(createdAfterDate);
			request.setCreatedAfter(createdAfter);
		}

		// Marketplace of the active account
		MarketplaceIdList marketplaceId = new MarketplaceIdList();
		marketplaceId.withId(MarketplaceWebServiceOrdersActiveAccountConfig.activeAccount.getMarketplaceid());
		request.setMarketplaceId(marketplaceId);

		return request;
	}

	/**
	 * Set Time interval to search for orders. Read from preferences, if no
	 * preferences are set, I will use 2 last days
	 */
	private void setTimeInterval(ListOrdersRequest request) {
		// Time Window
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MWSSalesApplication.getSharedInstance());
		if (sharedPreferences != null) {
			
			// When the custom-dates switch is on, the two stored millisecond values define the
			// window regardless of their order. The later one becomes the upper bound and the
			// earlier one the lower bound.
			Boolean customTimeFlag = sharedPreferences.getBoolean("preferences_start_stop_date_switcher", false);
			if (customTimeFlag ) {
				Calendar nowCalendar = new GregorianCalendar();
				nowCalendar.setTime(new Date());
				
				Calendar calendarStart = new GregorianCalendar();				
				calendarStart.setTimeInMillis(sharedPreferences.getLong("preferences_start_date", 0));
			
				Calendar calendarStop = new GregorianCalendar();			
				calendarStop.setTimeInMillis(sharedPreferences.getLong("preferences_stop_date", 0));
				
				Date latestDate = TimeTools.getLatestDate(calendarStart.getTime(), calendarStop.getTime());
				Date nearestDate = TimeTools.getNearestDate(calendarStart.getTime(), calendarStop.getTime());
				if (latestDate == null) // equal dates: a one-day window
					latestDate = nearestDate = calendarStart.getTime();
				
				// A window shorter than one day is handled apart: if the start date is today, only
				// createdAfter is set to today. Otherwise the whole of that single day is
				// requested.
				if (TimeTools.getTimeDifferentsInDays(latestDate, nearestDate) == 0) {
					if (calendarStart.get(GregorianCalendar.YEAR) == nowCalendar.get(GregorianCalendar.YEAR) && 
							calendarStart.get(GregorianCalendar.MONTH) + 1 == nowCalendar.get(GregorianCalendar.MONTH) + 1 && 
							calendarStart.get(GregorianCalendar.DAY_OF_YEAR) == nowCalendar.get(GregorianCalendar.DAY_OF_YEAR)) {
						// Heute
						Date createdAfterDate = TimeTools.getToday();
						XMLGregorianCalendar createdAfter = TimeTools
								.toXMLGregorianCalendar(createdAfterDate);
						request.setCreatedAfter(createdAfter);
					
					} else {	
						// The upper bound is the later day at 23:59:59 plus 59 ms and the lower
						// bound the earlier day at 00:00:01 plus 1 ms. For a start on the 3rd and
						// a stop on the 5th, this spans the 3rd to the end of the 5th.
						XMLGregorianCalendar createdBefore = TimeTools.toXMLGregorianCalendar(latestDate);
						createdBefore.setHour(23);
						createdBefore.setMinute(59);
						createdBefore.setSecond(59);
						createdBefore.setMillisecond(59);		

						XMLGregorianCalendar createdAfter = TimeTools.toXMLGregorianCalendar(nearestDate);
						createdAfter.setHour(0);
						createdAfter.setMinute(0);
						createdAfter.setSecond(1);
						createdAfter.setMillisecond(1);		
										
						request.setCreatedAfter(createdAfter);
						request.setCreatedBefore(createdBefore);
					}
				} else {

					XMLGregorianCalendar createdBefore = TimeTools.toXMLGregorianCalendar(latestDate);
					createdBefore.setHour(23);
					createdBefore.setMinute(59);
					createdBefore.setSecond(59);
					createdBefore.setMillisecond(59);		

					XMLGregorianCalendar createdAfter = TimeTools.toXMLGregorianCalendar(nearestDate);
					createdAfter.setHour(0);
					createdAfter.setMinute(0);
					createdAfter.setSecond(1);
					createdAfter.setMillisecond(1);		
						
					request.setCreatedAfter(createdAfter);
					// prevent no orders!
					if (createdBefore.toGregorianCalendar().before(nowCalendar)) 
						request.setCreatedBefore(createdBefore);
				}
			} else {

				// The stored string is parsed as a day count, defaulting to "2"; a non-numeric
				// value makes Integer.valueOf throw NumberFormatException.
				int valueTimeInterval = Integer.valueOf(sharedPreferences.getString("title_time_intervall", "2"));
				
				// 0 means today only and 1 means yesterday, bounded above at 23:59:59.059 of that
				// day. Any other value n sets only createdAfter to now minus n days, for example 7
				// to one week back.
				if (valueTimeInterval == 0) {
					// Heute
					XMLGregorianCalendar createdAfter = TimeTools
							.toXMLGregorianCalendar(TimeTools.getToday());
					request.setCreatedAfter(createdAfter);
				} else {
					if (valueTimeInterval == 1) {
						// Gestern
						Date createdAfterDate = TimeTools.getYesterday();
						XMLGregorianCalendar createdAfter = TimeTools
								.toXMLGregorianCalendar(createdAfterDate);
						request.setCreatedAfter(createdAfter);
	
						Calendar calendar = new GregorianCalendar();
						calendar.setTime(createdAfterDate);
						calendar.set(GregorianCalendar.HOUR_OF_DAY, 23);
						calendar.set(GregorianCalendar.MINUTE, 59);
						calendar.set(GregorianCalendar.SECOND, 59);
						calendar.set(GregorianCalendar.MILLISECOND, 59);
						
						XMLGregorianCalendar createdBefore = TimeTools
								.toXMLGregorianCalendar(calendar.getTime());
						request.setCreatedBefore(createdBefore);
	
					} else {
						// Others!!!!
						Date createdBeforeDate = new Date();
						XMLGregorianCalendar createdAfter = TimeTools
								.toXMLGregorianCalendar(TimeTools.addDays(
										createdBeforeDate, valueTimeInterval * -1));
						request.setCreatedAfter(createdAfter);
					}
				}
			}
		} else {

			// 2 days default!
			Date createdBeforeDate = new Date();
			Date createdAfterDate = TimeTools.addDays(createdBeforeDate, -2);
			XMLGregorianCalendar createdAfter = TimeTools
					.toXMLGregorianCalendar(createdAfterDate);
			request.setCreatedAfter(createdAfter);
		}
	}
	
	/**
	 * Fulfillment Channel build from preferencies
	 */
	private FulfillmentChannelList getFulfillmentChannelList(){
		// A missing preference selects both MFN and AFN. A stored set adds only the entries
		// matching "MFN" or "AFN" exactly, so an empty set yields an empty channel list.
		FulfillmentChannelList fulfillmentChannel = new FulfillmentChannelList();
		// Fulfillment Channel
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MWSSalesApplication.getSharedInstance());
		if (sharedPreferences != null) {
			Set<String> channel_status = null;
			channel_status = sharedPreferences.getStringSet("amazon_title_fulfillment_channel", null);		
			
			// Config for first use
			if (channel_status == null) {
				fulfillmentChannel.withChannel(FulfillmentChannelEnum.MFN);	
				fulfillmentChannel.withChannel(FulfillmentChannelEnum.AFN);
			} else {
			
				Iterator<String> itr = channel_status.iterator();
			    while (itr.hasNext()) {
			    	String str = itr.next();
					if (str.equals("MFN")) 					
						fulfillmentChannel.withChannel(FulfillmentChannelEnum.MFN);
						
					if (str.equals("AFN")) 
						fulfillmentChannel.withChannel(FulfillmentChannelEnum.AFN);
			    }
			}
		}	
		return fulfillmentChannel;
	}

	/**
	 * Order Status build from preferencies
	 */
	private OrderStatusList getOrderStatusList(){
		OrderStatusList orderStatus = new OrderStatusList();
		
		// Order Status
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MWSSalesApplication.getSharedInstance());
		if (sharedPreferences != null) {
			
			Set<String> order_status = null;
			// A missing preference selects unshipped, partially shipped, shipped and pending.
			// Otherwise each stored string is compared with the localized keys, and unrecognized
			// values are ignored.
			order_status = sharedPreferences.getStringSet("amazon_order_status", null);		
			
			// Config for first use
			if (order_status == null) {
				orderStatus.withStatus(OrderStatusEnum.UNSHIPPED);
				orderStatus.withStatus(OrderStatusEnum.PARTIALLY_SHIPPED);
				orderStatus.withStatus(OrderStatusEnum.SHIPPED);
				orderStatus.withStatus(OrderStatusEnum.PENDING);				
			} else {
			
				Iterator<String> itr = order_status.iterator();
			    while (itr.hasNext()) {
			    	String str = itr.next();
					if (MWSSalesApplication.getSharedInstance().getString(R.string.amazon_key_pending).equals(str)) 
						orderStatus.withStatus(OrderStatusEnum.PENDING);
						
					// Choosing "unshipped" also requests partially shipped orders, so both states
					// appear under that one setting.
					if (MWSSalesApplication.getSharedInstance().getString(R.string.amazon_key_unshipped).equals(str)) {
						orderStatus.withStatus(OrderStatusEnum.UNSHIPPED);
						orderStatus.withStatus(OrderStatusEnum.PARTIALLY_SHIPPED);			
					}
					
					if (MWSSalesApplication.getSharedInstance().getString(R.string.amazon_key_shipped).equals(str)) 
						orderStatus.withStatus(OrderStatusEnum.SHIPPED);
	
					if (MWSSalesApplication.getSharedInstance().getString(R.string.amazon_key_canceled).equals(str)) 
						orderStatus.withStatus(OrderStatusEnum.CANCELED);
			    }
			}
		}
		
		return orderStatus;
	}

	/**
	 * Setup the request for calling listOrdersByNextToken
	 */
	private ListOrdersByNextTokenRequest buildOrdersByNextTokenRequest(String token) {
		// The follow-up request carries only the token and the seller id, without filters,
		// marketplace or page size.
		ListOrdersByNextTokenRequest requestToken = new ListOrdersByNextTokenRequest();
		requestToken.setNextToken(token);

		// Set token for seller_id
		String sellerId = MarketplaceWebServiceOrdersActiveAccountConfig.activeAccount.getSellerid();
		requestToken.setSellerId(sellerId);

		return requestToken;
	}

	// ///////////////////////////////////////////////////////////////
	// loading data
	// //////////////////////////////////////////////////////////////

	public List<Order> loadOrderFromInternetWithEmail(String email, Boolean writeFlag, Boolean cleanDBFlag) {
		// Both flags are reset before the client check, so a stale cancel from an earlier load
		// cannot stop this one.
		cancel = false;
		busy = true;
		
		MarketplaceWebServiceOrdersClient client = MarketplaceWebServiceOrdersActiveAccountConfig.getClient();
		// Returns null, rather than an empty list, when no client is configured for the active
		// account.
		if (client != null) {
			List<Order> list = new ArrayList<Order>();
		
			// Reset counter
			countChanges.reset();
			pageChanges.reset();

			// First call
			ListOrdersResponse response = invokeListOrders(client, buildOrderRequest(email), writeFlag, cleanDBFlag);
			list.addAll(response.getListOrdersResult().getOrders().getOrder());

			pageChanges.add();
			pageChanges.notification();
			
			String nextToken = response.getListOrdersResult().getNextToken();
			// Pages are followed until the service returns no token or cancel is set. The order
			// list is taken from each token page even if cancel was set while it was processed.
			if (nextToken != null && !cancel)
			{
				do
				{
					// Read next orders and combine all into one list
					ListOrdersByNextTokenRequest requestToken = buildOrdersByNextTokenRequest(nextToken);
					ListOrdersByNextTokenResponse responseToken = invokeListOrdersByNextToken(client, requestToken, writeFlag);

					pageChanges.add();
					pageChanges.notification();
					
					// Reset next token
					nextToken = responseToken.getListOrdersByNextTokenResult().getNextToken();
					list.addAll(responseToken.getListOrdersByNextTokenResult().getOrders().getOrder());
				} while ((cancel == false) && (nextToken != null));
			}
				
			busy = false;			
			// New-order observers are notified only on a load that completes without a service
			// exception.
			countChanges.notification();
			
			return list;
		} else {
			busy = false;
			return null;
		}
	}
	
	/**
	 * Load Order from MWS by setting Time interval to search for orders. 
	 * Read from preferences, if no preferences are set, I will use 2 last days	 
	 */
	public List<Order> loadOrderFromInternet() {
		// Refreshes from the preference window, writes every order and clears the local table
		// first.
		return loadOrderFromInternetWithEmail(null, true, true);
	}
	
	/**
	 * A null id returns null without touching the busy or cancel flags.
	 */
	public Order loadOrderFromInternet(String amazonOrderId, Boolean writeFlag, Boolean cleanDBFlag) {
		Order resultOrder = null;
			
		if (amazonOrderId != null) {
			cancel = false;
			busy = true;
					
			MarketplaceWebServiceOrdersClient client = MarketplaceWebServiceOrdersActiveAccountConfig.getClient();
			if (client != null) {
				// Get Merchant ID 
				String sellerId = MarketplaceWebServiceOrdersActiveAccountConfig.activeAccount.getSellerid();		
	
				GetOrderRequest request = new GetOrderRequest();
				request.setSellerId(sellerId);
		
				// List with the requested AmazonOrderId
				OrderIdList listOfIds = new OrderIdList();
				listOfIds.withId(amazonOrderId);
				request.setAmazonOrderId(listOfIds);
						
				try {
					// Call the service.
					GetOrderResponse response = client.getOrder(request);
			
					ResponseHeaderMetadata rhmd = response.getResponseHeaderMetadata();

					// Only the first order of the result is used and stored. An absent result or
					// an empty order list returns null, and the table is not cleaned in that case.
					if (response.getGetOrderResult() != null)									
						if (response.getGetOrderResult().getOrders().getOrder() != null)
							if (response.getGetOrderResult().getOrders().getOrder().size() > 0) {				
								resultOrder = response.getGetOrderResult().getOrders().getOrder().get(0);
								if (cleanDBFlag)
									cleanOrderDB();
								
								processOrder(resultOrder, writeFlag);
							}
					
					Log.v("OrdersLoaderHelper", "Response:");
					Log.v("OrdersLoaderHelper", "RequestId: " + rhmd.getRequestId());
					Log.v("OrdersLoaderHelper", "Timestamp: " + rhmd.getTimestamp());
					
					busy = false; 	
					return resultOrder;
					
				} catch (MarketplaceWebServiceOrdersException ex) {
					busy = false; 						

					Log.d("OrdersLoaderHelper", "Service Exception:");
					ResponseHeaderMetadata rhmd = ex.getResponseHeaderMetadata();
					if(rhmd != null) {					
						Log.d("OrdersLoaderHelper", "RequestId: " + rhmd.getRequestId());
						Log.d("OrdersLoaderHelper", "Timestamp: " + rhmd.getTimestamp());
					}
				
					Log.d("OrdersLoaderHelper", "Message: " + ex.getMessage());
					Log.d("OrdersLoaderHelper", "StatusCode: " + ex.getStatusCode());
					Log.d("OrdersLoaderHelper", "ErrorCode: " + ex.getErrorCode());
					Log.d("OrdersLoaderHelper", "ErrorType: " + ex.getErrorType());
					
					throw ex;
				}
			}
			// Reached only when no client is configured; busy is cleared and null is returned.
			busy = false;
		}
		
		return resultOrder;
	}
		
	/**
	 * With writeFlag false nothing is stored, and the order is only returned to the caller. An
	 * order already stored under its Amazon order id gets that row id set before the update. Any
	 * other order is inserted and counted as new.
	 */
	private void processOrder(Order resultOrder, Boolean writeFlag) {
		
		if (resultOrder != null) {
			if (writeFlag) {
				long id = isOrder(resultOrder);
				if (id != -1) {
					resultOrder.setId(id);
					updateOrder(resultOrder);
				}
				else {
					createOrder(resultOrder);
					// Count new orders
					countChanges.add();
				}
			}
		}
	}
	
	// /////////////////////////////////////////////////////////////////////////////////////
	// Database
	// /////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Write order in database
	 */
	private void createOrder(Order myorder) {
		// The whole order object is serialized into one column. An IOException is only logged, and
		// the loader moves on to the next order.
		try {			
			ContentResolver cr = MWSSalesApplication.getSharedInstance().getContentResolver();
			Uri orderURL = Uri.parse(OrderDatabaseProvider.CONTENT_URI.toString());

			ContentValues newValues = new ContentValues();
			newValues.put(OrderDatabaseProvider.ORDER_OBJECT, OrderDatabaseProvider.serialize(myorder));

			cr.insert(orderURL, newValues);						
		} catch (IOException e) {
			Log.d("OrdersLoaderHelper", "IOException: " + e.getMessage());
		}
	}
	
	/**
	 * Delete all from order database
	 */
	private void cleanOrderDB() {
		Uri orderURL = Uri.parse(OrderDatabaseProvider.CONTENT_URI.toString());
		ContentResolver cr = MWSSalesApplication.getSharedInstance().getContentResolver();
		
		// All deleted
		cr.delete(orderURL, null, null);

	}
	
	/**
	 * Update order if already exists
	 */
	private void updateOrder(Order myorder) {
		// Stores the freshly serialized order, which carries the row id set by processOrder. Any
		// exception is logged and swallowed.
		try {
			Uri orderURL = Uri.parse(OrderDatabaseProvider.CONTENT_URI.toString());
			ContentResolver cr = MWSSalesApplication.getSharedInstance().getContentResolver();
			
			ContentValues newValues = new ContentValues();
			newValues.put(OrderDatabaseProvider.ORDER_OBJECT, OrderDatabaseProvider.serialize(myorder));

			cr.update(orderURL, newValues, null, null);
		} catch (Exception e) {
			Log.d("OrdersLoaderHelper", "Exception:" + e.getMessage());
		}
	}
	
	/**
	 * Check if order already exists
	 */
	private long isOrder(Order myorder) {
		// Looks up the stored row by Amazon order id; processOrder treats -1 as not stored.
		return MWSSalesApplication.getSharedInstance().getOrderDatabaseSource()
				.isOrderWithAmazonID(myorder.getAmazonOrderId());		
	}
}
