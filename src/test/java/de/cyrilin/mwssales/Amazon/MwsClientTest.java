/*
 * Drives the app's order, order item, report, inventory and product helpers in the way the jobs
 * call them, against the MWS service's seeded data. Each test first calls behindTheGate, and most
 * then set an active account. One test checks paging across NextToken for orders and items. One
 * checks how each helper reacts when a signature is rejected, one follows a report from request to
 * download, and one checks that a price feed is seen by the next price lookup.
 */
package de.cyrilin.mwssales.Amazon;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

import android.database.Cursor;
import android.preference.PreferenceManager;

import de.cyrilin.mwssales.Amazon.FulfillmentInventory.helper.FBAInventoryHelper;
import de.cyrilin.mwssales.Amazon.Orders.backend.MarketplaceWebServiceOrdersException;
import de.cyrilin.mwssales.Amazon.Orders.helper.OrderItemLoaderHelper;
import de.cyrilin.mwssales.Amazon.Orders.helper.OrdersLoaderHelper;
import de.cyrilin.mwssales.Amazon.Orders.model.Order;
import de.cyrilin.mwssales.Amazon.Products.helper.ProductsLoaderHelper;
import de.cyrilin.mwssales.Amazon.Reports.helper.ReportHelper;
import de.cyrilin.mwssales.Amazon.Reports.model.ReportInfo;
import de.cyrilin.mwssales.Amazon.Reports.model.ReportRequestInfo;
import de.cyrilin.mwssales.Database.Accounts.AccountsDataSource;
import de.cyrilin.mwssales.Database.Accounts.Model.Account;
import de.cyrilin.mwssales.Database.Orders.Provider.OrderDatabaseProvider;
import de.cyrilin.mwssales.JobTestBase;
import de.cyrilin.mwssales.MWSSalesApplication;

/** The MWS clients through the app's helpers as the jobs call them, against the MWS stand-in's store. */
public class MwsClientTest extends JobTestBase {

	@Test
	public void ordersAndTheirItemsArePagedAcrossNextToken() {
		behindTheGate();
		activeAccount();
		// a 10-day window over every status: the stand-in's 36 DE orders, 30 to a page
		PreferenceManager.getDefaultSharedPreferences(MWSSalesApplication.getSharedInstance()).edit()
				.putString("title_time_intervall", "10")
				.putStringSet("amazon_order_status", new HashSet<String>(Arrays.asList("Pending", "Unshipped", "Shipped", "Canceled"))).commit();
		// With no arguments the loader works from the settings committed just above, so the commit
		// must come first.
		List<Order> orders = OrdersLoaderHelper.getInstance().loadOrderFromInternet();
		// The count uses distinct ids, so an order repeated across a page boundary would not raise
		// it. 36 orders at 30 a page need a second page of 6.
		HashSet<String> ids = new HashSet<String>();
		for (Order o : orders) ids.add(o.getAmazonOrderId());
		assertEquals(36, ids.size());
		// The loader also wrote each fetched order through the orders provider, one row per order.
		Cursor stored = MWSSalesApplication.getSharedInstance().getContentResolver().query(OrderDatabaseProvider.CONTENT_URI, null, null, null, null);
		assertEquals(36, stored.getCount());
		stored.close();
		// The busy flag is released once paging ends.
		assertFalse(OrdersLoaderHelper.getInstance().isBusy());

		// PartiallyShipped is not among the four statuses set above, so a lookup by id does not
		// apply the status filter.
		Order one = OrdersLoaderHelper.getInstance().loadOrderFromInternet("302-4711018-5500126", false, false);
		assertEquals("PartiallyShipped", one.getOrderStatus().toString());
		// six items, five to a page
		assertEquals(6, new OrderItemLoaderHelper().loadOrderItems("302-4711018-5500126").size());
	}

	@Test
	public void aWrongSecretKeyEndsInTheCallersErrorPaths() throws Exception {
		behindTheGate();
		AccountsDataSource accounts = MWSSalesApplication.getSharedInstance().getAccountDatabaseSource();
		accounts.openDatabase();
		// Every credential is the valid one except the secret key, so requests are signed but fail
		// the service's signature check.
		Account wrong = accounts.createAccount("Wrong", "Stand-in Seller", SELLER_ID, MARKETPLACE_ID, ACCESS_KEY,
				"WrongSecretKey0123456789abcdefABCDEFGHIJ", "DE", "EUR", "de_DE", "www.amazon.de", false, true, "Europe/Berlin");
		// Marked active so that every helper below signs with this account.
		accounts.setActive(wrong.getId());
		accounts.closeDatabase();

		try {
			// The orders helper passes the service error up as an exception that carries the HTTP
			// status and the MWS error code.
			OrdersLoaderHelper.getInstance().loadOrderFromInternet();
			fail("no exception");
		} catch (MarketplaceWebServiceOrdersException e) {
			assertEquals(403, e.getStatusCode());
			assertEquals("SignatureDoesNotMatch", e.getErrorCode());
		}
		// The busy flag is cleared on the error path as well.
		assertFalse(OrdersLoaderHelper.getInstance().isBusy());
		ReportHelper reports = new ReportHelper();
		// The report and inventory helpers do not throw. They report the failure as false or null.
		assertFalse(reports.requestMerchantListingsData());
		assertFalse(reports.isRequestReportInfo());
		assertNull(new FBAInventoryHelper().getListInventorySupply(Arrays.asList("EL-KOPFH-BT")));
	}

	@Test
	public void aReportIsRequestedListedAndDownloaded() throws Exception {
		behindTheGate();
		activeAccount();
		ReportHelper reports = new ReportHelper();
		// true means the service accepted the request.
		assertTrue(reports.requestMerchantListingsData());
		ReportRequestInfo request = reports.loadRequestReportInfo();
		assertEquals("_SUBMITTED_", request.getReportProcessingStatus());
		assertFalse(reports.requestFlatFileOpenListingsData()); // one pending request at a time

		// checkReport returns the id of the finished report. The status check after it shows the
		// request has reached _DONE_.
		String reportId = reports.checkReport();
		assertNotNull(reportId);
		assertEquals("_DONE_", reports.getReportRequestInfoWithRequestID(request.getReportRequestId()).getReportProcessingStatus());
		List<ReportInfo> listed = reports.getMerchantListingsData();
		assertEquals(reportId, listed.get(0).getReportId());

		// Downloads the report to a file and returns its path.
		String path = reports.getReportWithID(listed.get(0));
		// The report is read as ISO-8859-1 text.
		List<String> lines = Files.readAllLines(new File(path).toPath(), StandardCharsets.ISO_8859_1);
		assertEquals(11, lines.size()); // header and the DE seller's ten listings
		// The limit of -1 keeps trailing empty fields, so a row with empty last columns still
		// counts 27.
		assertEquals(27, lines.get(1).split("\t", -1).length);
		// The title is followed by an empty description column.
		assertTrue(lines.get(1).startsWith("Der stille Garten: Roman\t\t"));
		assertNull(reports.getReportWithID(new ReportInfo("0", listed.get(0).getReportType(), null, null, false, null))); // a report the service does not have
	}

	@Test
	public void aPriceFeedChangesThePriceSeenByTheNextCall() {
		behindTheGate();
		activeAccount();
		// setPrice submits a price feed for the SKU, and the product lookup by ASIN afterwards
		// must already return the new amount. toPlainString avoids exponent notation, so the
		// string compare is exact.
		assertTrue(new ReportHelper().setPrice("19.99", "BK-GARTEN-01"));
		assertEquals("19.99", new ProductsLoaderHelper().getPricesForASIN("B00SI00001").get(0).getProduct().getOffers().getOffer().get(0)
				.getRegularPrice().getAmount().toPlainString());
	}
}
