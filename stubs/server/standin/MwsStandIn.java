// MWS stand-in (test support, not the app; the real service can't be had): answers the MWS operations the app
// calls on the seeded store (MwsStore) in the MWS wire format: Orders (/Orders/2011-01-01), Sellers
// (/Sellers/2011-07-01), Products (/Products/2011-10-01), Reports and feeds (/, 2009-01-01), FBA inventory
// (/FulfillmentInventory/2010-10-01), the endpoint ping (GET /) and the catalogue images (images.standin.example).
// Every POST is checked: SellerId (or Merchant) names the seller, AWSAccessKeyId must be that seller's key, and
// Signature = Base64(HmacSHA256(secret, "POST\n" + Host header lower-cased + "\n" + path + "\n" + the other
// parameters sorted by name, RFC 3986 encoded, joined as k=v with "&")), SignatureMethod HmacSHA256, SignatureVersion 2.
// The parameters come from the form body, or from the query string when it holds Action (SubmitFeed: the body is the feed).
// Paging: ListOrders by MaxResultsPerPage, ListOrderItems by 5 items, ListMarketplaceParticipations by 3 marketplaces.
// Reports: RequestReport answers _SUBMITTED_; the next GetReportRequestList or GetReportList of that seller first
// turns every _SUBMITTED_ request of the seller into _DONE_ and builds its report file from the store at that moment.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import standin.MwsStore.*;

/**
 * Keeps every piece of state in static fields: the store, the paging tokens, and the report and
 * feed changes the store holds. Every instance therefore shares that state, and each signed call
 * runs under the class lock, so calls see one another's changes in the order they arrive.
 */
public class MwsStandIn implements HttpHandler {
	static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
	static final String ITEM_NS = "http://mws.amazonservices.com/schema/Products/2011-10-01/default.xsd";
	static final List<String> REPORTS = List.of("_GET_MERCHANT_LISTINGS_DATA_", "_GET_FLAT_FILE_OPEN_LISTINGS_DATA_", "_GET_AFN_INVENTORY_DATA_");
	private static MwsStore store;
	private static final Map<String, Page> pages = new HashMap<>();

	static final class Page { String op, seller, extra; int size; List<?> rest; }

	static final class Fault extends RuntimeException {
		final int status; final String code;
		Fault(int status, String code, String message) { super(message); this.status = status; this.code = code; }
	}

	/** Reloads the seed and forgets paging tokens and report requests. */
	public static synchronized void reset() {
		try {
			store = new MwsStore();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		pages.clear();
	}

	/** Test support: a listing as "price quantity salePrice saleStart saleEnd" (instants, "null" if unset), or null. */
	public static synchronized String listing(String seller, String sku) {
		if (store == null) reset();
		Listing l = store.listing(seller, sku);
		return l == null ? null : l.price.toPlainString() + " " + l.qty + " " + l.sale + " " + l.saleStart + " " + l.saleEnd;
	}

	/** Test support: the order's last fulfilment as "carrierCode/carrierName/shippingMethod/trackingNumber" ("null" if unset), or null. */
	public static synchronized String fulfilment(String orderId) {
		if (store == null) reset();
		Order o = store.orders.get(orderId);
		return o == null ? null : o.fulfilment;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Instant now = Instant.now();
		String rid = UUID.randomUUID().toString();
		ex.getResponseHeaders().set("x-mws-request-id", rid);
		ex.getResponseHeaders().set("x-mws-timestamp", ISO.format(now));
		String path = ex.getRequestURI().getRawPath() == null || ex.getRequestURI().getRawPath().isEmpty() ? "/" : ex.getRequestURI().getRawPath();
		String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase();
		String ns = path.startsWith("/Orders/") ? "https://mws.amazonservices.com/Orders/2011-01-01"
				: path.startsWith("/Sellers/") ? "https://mws.amazonservices.com/Sellers/2011-07-01"
				: path.startsWith("/Products/") ? "http://mws.amazonservices.com/schema/Products/2011-10-01"
				: path.startsWith("/FulfillmentInventory/") ? "http://mws.amazonaws.com/FulfillmentInventory/2010-10-01/"
				: "http://mws.amazonaws.com/doc/2009-01-01/";
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			if (host.startsWith("images.standin.example")) {
				if (!path.endsWith(".png")) throw new Fault(404, "NotFound", "No image " + path);
				send(ex, 200, "image/png", png(path));
				return;
			}
			if (ex.getRequestMethod().equals("GET")) {
				if (!path.equals("/")) throw new Fault(404, "InvalidAddress", "No resource " + path);
				send(ex, 200, "text/xml", ("<?xml version=\"1.0\"?><PingResponse><Timestamp timestamp=\"" + ISO.format(now) + "\"/></PingResponse>").getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, String> p = form(ex.getRequestURI().getRawQuery());
			if (!p.containsKey("Action")) p.putAll(form(new String(body, StandardCharsets.UTF_8)));
			String op = p.getOrDefault("Action", "");
			// Nothing here throttles. Real MWS meters each operation per seller and answers 503
			// RequestThrottled once the quota is spent, but this handler serves every call at
			// once, however often it comes.
			synchronized (MwsStandIn.class) {
				if (store == null) reset();
				Seller s = check(p, host, path);
				if (op.equals("GetReport") && path.equals("/")) {
					ReportRequest r = store.requests.values().stream().filter(q -> s.id.equals(q.seller) && p.get("ReportId") != null && p.get("ReportId").equals(q.reportId))
							.findFirst().orElseThrow(() -> bad("Invalid ReportId " + p.get("ReportId")));
					byte[] file = r.content.getBytes(StandardCharsets.ISO_8859_1);
					ex.getResponseHeaders().set("Content-MD5", Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(file)));
					send(ex, 200, "text/plain; charset=ISO-8859-1", file);
					return;
				}
				String xml = path.startsWith("/Orders/2011-01-01") ? orders(s, op, p, now)
						: path.startsWith("/Sellers/2011-07-01") ? sellers(s, op, p)
						: path.startsWith("/Products/2011-10-01") ? products(s, op, p, now)
						: path.startsWith("/FulfillmentInventory/2010-10-01") ? fba(s, op, p)
						: path.equals("/") ? reports(s, op, p, now, body, ex.getRequestHeaders().getFirst("Content-MD5")) : null;
				if (xml == null) throw new Fault(404, "InvalidAddress", "No service at " + path);
				send(ex, 200, "text/xml", ("<?xml version=\"1.0\"?><" + op + "Response xmlns=\"" + ns + "\">" + xml
						+ "<ResponseMetadata><RequestId>" + rid + "</RequestId></ResponseMetadata></" + op + "Response>").getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			Fault f = e instanceof Fault ? (Fault) e : new Fault(500, "InternalError", String.valueOf(e));
			if (!(e instanceof Fault)) e.printStackTrace();
			send(ex, f.status, "text/xml", ("<?xml version=\"1.0\"?><ErrorResponse xmlns=\"" + ns + "\"><Error><Type>" + (f.status < 500 ? "Sender" : "Receiver")
					+ "</Type><Code>" + f.code + "</Code><Message>" + esc(f.getMessage()) + "</Message></Error><RequestId>" + rid + "</RequestId></ErrorResponse>")
					.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		ex.getResponseBody().write(data);
		ex.close();
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		if (s != null && !s.isEmpty())
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		return m;
	}

	static String rfc3986(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	/** The seller of a correctly signed request. */
	private static Seller check(Map<String, String> p, String host, String path) throws Exception {
		Seller s = store.sellers.get(p.containsKey("SellerId") ? p.get("SellerId") : p.get("Merchant"));
		if (s == null || !s.accessKey.equals(p.get("AWSAccessKeyId")))
			throw new Fault(401, "SignatureDoesNotMatch", "The AWSAccessKeyId " + p.get("AWSAccessKeyId") + " does not belong to the seller");
		if (!"HmacSHA256".equals(p.get("SignatureMethod")) || !"2".equals(p.get("SignatureVersion")))
			throw new Fault(403, "SignatureDoesNotMatch", "SignatureVersion 2 with SignatureMethod HmacSHA256 is required");
		// Timestamp (or Expires) is checked only as part of the signed string. Real MWS also
		// rejects a request whose Timestamp is missing or more than 15 minutes from its own clock,
		// but here an old signed request is still accepted.
		TreeMap<String, String> sorted = new TreeMap<>(p);
		sorted.remove("Signature");
		String toSign = "POST\n" + host + "\n" + path + "\n"
				+ sorted.entrySet().stream().map(e -> rfc3986(e.getKey()) + "=" + rfc3986(e.getValue())).collect(Collectors.joining("&"));
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(s.secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		if (!Base64.getEncoder().encodeToString(mac.doFinal(toSign.getBytes(StandardCharsets.UTF_8))).equals(p.get("Signature")))
			throw new Fault(403, "SignatureDoesNotMatch", "The request signature we calculated does not match the signature you provided");
		return s;
	}

	private static Fault bad(String message) { return new Fault(400, "InvalidParameterValue", message); }

	private static List<String> list(Map<String, String> p, String prefix) {
		List<String> l = new ArrayList<>();
		for (int i = 1; p.containsKey(prefix + i); i++) l.add(p.get(prefix + i));
		return l;
	}

	private static String marketplace(Seller s, String id) {
		if (id == null) return s.marketplaces.get(0);
		if (!s.marketplaces.contains(id)) throw bad("Seller " + s.id + " is not registered in marketplace " + id);
		return id;
	}

	private static Instant date(Map<String, String> p, String name) {
		try {
			return p.containsKey(name) ? MwsStore.parseDate(p.get(name)) : null;
		} catch (RuntimeException e) {
			throw bad(name + " is not a valid date: " + p.get(name));
		}
	}

	static String esc(Object v) {
		return String.valueOf(v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A small XML writer: o opens, c closes, t writes a text element (skipped when null), m a Money element. */
	static final class X {
		final StringBuilder b = new StringBuilder();
		X o(String n) { b.append('<').append(n).append('>'); return this; }
		X o(String n, String attrs) { b.append('<').append(n).append(' ').append(attrs).append('>'); return this; }
		X c(String n) { b.append("</").append(n).append('>'); return this; }
		X t(String n, Object v) { return v == null || "".equals(v) ? this : o(n).raw(esc(v)).c(n); }
		X m(String n, String currency, BigDecimal amount) { return o(n).t("CurrencyCode", currency).t("Amount", amount.setScale(2).toPlainString()).c(n); }
		X price(String n, String cur, BigDecimal listing, BigDecimal shipping) {
			return o(n).m("LandedPrice", cur, listing.add(shipping)).m("ListingPrice", cur, listing).m("Shipping", cur, shipping).c(n);
		}
		X raw(String s) { b.append(s); return this; }
		public String toString() { return b.toString(); }
	}

	// ---- paging ------------------------------------------------------------------------------------

	private static String paged(Seller s, String op, List<?> all, int size, String extra) {
		String token = null;
		if (all.size() > size) {
			Page pg = new Page();
			pg.op = op; pg.seller = s.id; pg.extra = extra; pg.size = size; pg.rest = new ArrayList<>(all.subList(size, all.size()));
			token = UUID.randomUUID().toString().replace("-", "");
			pages.put(token, pg);
		}
		X x = new X().t("NextToken", token);
		List<?> page = all.subList(0, Math.min(size, all.size()));
		if (op.equals("ListOrders")) {
			x.o("Orders");
			for (Object o : page) order(x, (Order) o);
			x.c("Orders");
		} else if (op.equals("ListOrderItems")) {
			Order o = store.orders.get(extra);
			x.t("AmazonOrderId", extra).o("OrderItems");
			for (Object i : page) orderItem(x, (Item) i, store.marketplaces.get(o.marketplace).currency);
			x.c("OrderItems");
		} else {
			x.o("ListParticipations");
			for (Object id : page) x.o("Participation").t("MarketplaceId", id).t("SellerId", s.id).t("HasSellerSuspendedListings", s.suspended).c("Participation");
			x.c("ListParticipations").o("ListMarketplaces");
			for (Object id : page) {
				Marketplace m = store.marketplaces.get(id);
				x.o("Marketplace").t("MarketplaceId", m.id).t("Name", m.name).t("DefaultCountryCode", m.country).t("DefaultCurrencyCode", m.currency)
						.t("DefaultLanguageCode", m.lang).t("DomainName", m.domain).c("Marketplace");
			}
			x.c("ListMarketplaces");
		}
		return x.toString();
	}

	private static String result(String op, String inner) { return "<" + op + "Result>" + inner + "</" + op + "Result>"; }

	private static String nextPage(Seller s, String op, Map<String, String> p) {
		Page pg = pages.get(String.valueOf(p.get("NextToken")));
		if (pg == null || !pg.seller.equals(s.id) || !op.equals(pg.op + "ByNextToken")) throw bad("Invalid NextToken " + p.get("NextToken"));
		return result(op, paged(s, pg.op, pg.rest, pg.size, pg.extra));
	}

	// ---- Orders and Sellers ------------------------------------------------------------------------

	private static String orders(Seller s, String op, Map<String, String> p, Instant now) {
		switch (op) {
		case "ListOrders": {
			List<String> mks = list(p, "MarketplaceId.Id.");
			if (mks.isEmpty()) throw new Fault(400, "MissingParameter", "MarketplaceId.Id.1 is required");
			mks.forEach(id -> marketplace(s, id));
			Instant ca = date(p, "CreatedAfter"), cb = date(p, "CreatedBefore"), ua = date(p, "LastUpdatedAfter"), ub = date(p, "LastUpdatedBefore");
			if ((ca == null) == (ua == null)) throw bad("Exactly one of CreatedAfter and LastUpdatedAfter is required");
			for (Instant t : new Instant[] {ca, cb, ua, ub})
				if (t != null && t.isAfter(now.minus(Duration.ofMinutes(2))))
					throw bad("Dates must be no later than two minutes before the request was submitted");
			List<String> st = list(p, "OrderStatus.Status."), fc = list(p, "FulfillmentChannel.Channel.");
			String email = p.get("BuyerEmail");
			int max = Integer.parseInt(p.getOrDefault("MaxResultsPerPage", "100"));
			if (max < 1 || max > 100) throw bad("MaxResultsPerPage must be 1 to 100");
			List<Order> hits = store.orders.values().stream().filter(o -> o.seller.equals(s.id) && mks.contains(o.marketplace)
					&& (ca == null || !o.purchase.isBefore(ca)) && (cb == null || !o.purchase.isAfter(cb))
					&& (ua == null || !o.updated.isBefore(ua)) && (ub == null || !o.updated.isAfter(ub))
					&& (st.isEmpty() || st.contains(o.status)) && (fc.isEmpty() || fc.contains(o.channel))
					&& (email == null || email.equalsIgnoreCase(o.buyer.email)))
					.sorted(Comparator.comparing(o -> o.purchase)).collect(Collectors.toList());
			return result(op, paged(s, op, hits, max, null));
		}
		case "GetOrder": {
			X x = new X().o("Orders");
			for (String id : list(p, "AmazonOrderId.Id.")) {
				Order o = store.orders.get(id);
				if (o != null && o.seller.equals(s.id)) order(x, o);
			}
			return result(op, x.c("Orders").toString());
		}
		case "ListOrderItems": {
			Order o = store.orders.get(String.valueOf(p.get("AmazonOrderId")));
			if (o == null || !o.seller.equals(s.id)) throw bad("Invalid AmazonOrderId " + p.get("AmazonOrderId"));
			return result(op, paged(s, op, o.items, 5, o.id));
		}
		case "ListOrdersByNextToken":
		case "ListOrderItemsByNextToken":
			return nextPage(s, op, p);
		}
		throw new Fault(400, "InvalidAction", "Unknown Orders action " + op);
	}

	private static void order(X x, Order o) {
		Marketplace m = store.marketplaces.get(o.marketplace);
		Buyer b = o.buyer;
		int shipped = 0, open = 0;
		BigDecimal total = BigDecimal.ZERO;
		for (Item i : o.items) {
			shipped += i.shipped;
			open += i.qty - i.shipped;
			total = total.add(i.price).add(i.shipping);
		}
		x.o("Order").t("AmazonOrderId", o.id).t("SellerOrderId", o.id).t("PurchaseDate", ISO.format(o.purchase)).t("LastUpdateDate", ISO.format(o.updated))
				.t("OrderStatus", o.status).t("FulfillmentChannel", o.channel).t("SalesChannel", m.name).t("ShipServiceLevel", "Std " + m.country + " Dom_1");
		if (!o.status.equals("Pending")) // Amazon gives no address for pending orders
			x.o("ShippingAddress").t("Name", b.name).t("AddressLine1", b.line1).t("City", b.city).t("StateOrRegion", b.state)
					.t("PostalCode", b.postal).t("CountryCode", b.country).t("Phone", b.phone).c("ShippingAddress");
		x.m("OrderTotal", m.currency, total).t("NumberOfItemsShipped", shipped).t("NumberOfItemsUnshipped", o.status.equals("Canceled") ? 0 : open)
				.t("PaymentMethod", "Other").t("MarketplaceId", o.marketplace).t("BuyerEmail", b.email).t("BuyerName", b.name)
				.t("ShipmentServiceLevelCategory", "Standard").t("ShippedByAmazonTFM", "false").t("OrderType", "StandardOrder")
				.t("EarliestShipDate", ISO.format(o.purchase)).t("LatestShipDate", ISO.format(o.purchase.plus(Duration.ofDays(2))))
				.t("EarliestDeliveryDate", ISO.format(o.purchase.plus(Duration.ofDays(2)))).t("LatestDeliveryDate", ISO.format(o.purchase.plus(Duration.ofDays(5))))
				.c("Order");
	}

	private static void orderItem(X x, Item i, String cur) {
		x.o("OrderItem").t("ASIN", i.asin).t("SellerSKU", i.sku).t("OrderItemId", i.id).t("Title", i.title).t("QuantityOrdered", i.qty)
				.t("QuantityShipped", i.shipped).m("ItemPrice", cur, i.price).m("ShippingPrice", cur, i.shipping).m("ItemTax", cur, BigDecimal.ZERO)
				.m("ShippingTax", cur, BigDecimal.ZERO).m("ShippingDiscount", cur, BigDecimal.ZERO).m("PromotionDiscount", cur, BigDecimal.ZERO)
				.t("ConditionId", MwsStore.condition(i.cond)).t("ConditionSubtypeId", MwsStore.subcondition(i.cond)).c("OrderItem");
	}

	private static String sellers(Seller s, String op, Map<String, String> p) {
		if (op.equals("ListMarketplaceParticipations")) return result(op, paged(s, op, s.marketplaces, 3, null));
		if (op.equals("ListMarketplaceParticipationsByNextToken")) return nextPage(s, op, p);
		throw new Fault(400, "InvalidAction", "Unknown Sellers action " + op);
	}

	// ---- Products ----------------------------------------------------------------------------------

	private static String products(Seller s, String op, Map<String, String> p, Instant now) {
		if (!p.containsKey("MarketplaceId")) throw new Fault(400, "MissingParameter", "MarketplaceId is required");
		String mk = marketplace(s, p.get("MarketplaceId"));
		String cur = store.marketplaces.get(mk).currency;
		X x = new X();
		if (op.equals("ListMatchingProducts")) {
			String q = p.getOrDefault("Query", "").toLowerCase(), ctx = p.get("QueryContextId");
			if (q.isBlank()) throw new Fault(400, "MissingParameter", "Query is required");
			x.o("Products");
			int n = 0;
			for (Product pr : store.products.values()) {
				String text = (pr.title + " " + pr.brand + " " + pr.asin + " " + pr.ean).toLowerCase();
				boolean hit = List.of(q.trim().split("\\s+")).stream().allMatch(text::contains);
				if (hit && (ctx == null || ctx.equalsIgnoreCase(pr.category) || ctx.equals(pr.categoryId)) && n++ < 10)
					product(x.o("Product"), pr, mk, cur).o("Relationships").c("Relationships").o("SalesRankings")
							.o("SalesRank").t("ProductCategoryId", pr.categoryId).t("Rank", pr.rank).c("SalesRank").c("SalesRankings").c("Product");
			}
			return result(op, x.c("Products").toString());
		}
		if (!List.of("GetMatchingProduct", "GetCompetitivePricingForASIN", "GetLowestOfferListingsForASIN", "GetMyPriceForASIN").contains(op))
			throw new Fault(400, "InvalidAction", "Unknown Products action " + op);
		for (String asin : list(p, "ASINList.ASIN.")) {
			Product pr = store.products.get(asin);
			if (pr == null) {
				x.o(op + "Result", "ASIN=\"" + esc(asin) + "\" status=\"ClientError\"").o("Error").t("Type", "Sender").t("Code", "InvalidParameterValue")
						.t("Message", "ASIN " + asin + " is not valid for marketplace " + mk).c("Error").c(op + "Result");
				continue;
			}
			x.o(op + "Result", "ASIN=\"" + esc(asin) + "\" status=\"Success\"").o("Product");
			x.o("Identifiers").o("MarketplaceASIN").t("MarketplaceId", mk).t("ASIN", asin).c("MarketplaceASIN").c("Identifiers");
			List<Offer> offers = store.offersFor(asin, mk, now);
			if (op.equals("GetMatchingProduct")) {
				x.raw(attributes(pr, cur)).o("Relationships").c("Relationships");
			} else if (op.equals("GetCompetitivePricingForASIN")) {
				x.o("CompetitivePricing").o("CompetitivePrices");
				String[] conds = {"New", "Used"};
				for (int c = 0; c < conds.length; c++)
					for (Offer o : offers)
						if (o.cond.equals(conds[c])) {
							x.o("CompetitivePrice", "belongsToRequester=\"" + o.seller.equals(s.id) + "\" condition=\"" + o.cond + "\" subcondition=\"" + o.sub + "\"")
									.t("CompetitivePriceId", c + 1).price("Price", cur, o.price, o.shipping).c("CompetitivePrice");
							break;
						}
				x.c("CompetitivePrices").o("NumberOfOfferListings").raw("<OfferListingCount condition=\"Any\">" + offers.size() + "</OfferListingCount>");
				for (String c : conds)
					x.raw("<OfferListingCount condition=\"" + c + "\">" + offers.stream().filter(o -> o.cond.equals(c)).count() + "</OfferListingCount>");
				x.c("NumberOfOfferListings").c("CompetitivePricing");
			} else if (op.equals("GetLowestOfferListingsForASIN")) {
				x.o("LowestOfferListings");
				for (Offer o : offers) {
					if ("true".equalsIgnoreCase(p.get("ExcludeMe")) && o.seller.equals(s.id) || p.containsKey("ItemCondition") && !o.cond.equalsIgnoreCase(p.get("ItemCondition")))
						continue;
					x.o("LowestOfferListing").o("Qualifiers").t("ItemCondition", o.cond).t("ItemSubcondition", o.sub).t("FulfillmentChannel", o.channel)
							.t("ShipsDomestically", "True").o("ShippingTime").t("Max", o.shipTime).c("ShippingTime").t("SellerPositiveFeedbackRating", o.rating)
							.c("Qualifiers").t("NumberOfOfferListingsConsidered", 1).t("SellerFeedbackCount", o.feedback).price("Price", cur, o.price, o.shipping)
							.t("MultipleOffersAtLowestPrice", "False").c("LowestOfferListing");
				}
				x.c("LowestOfferListings");
			} else {
				x.o("Offers");
				for (Listing l : store.listings)
					if (l.seller.equals(s.id) && l.asin.equals(asin) && s.marketplaces.get(0).equals(mk))
						x.o("Offer").price("BuyingPrice", cur, l.current(now), l.shipping).m("RegularPrice", cur, l.price)
								.t("FulfillmentChannel", l.afn() ? "AMAZON" : "MERCHANT").t("ItemCondition", MwsStore.condition(l.cond))
								.t("ItemSubCondition", MwsStore.subcondition(l.cond)).t("SellerId", s.id).t("SellerSKU", l.sku).c("Offer");
				x.c("Offers");
			}
			if (!op.equals("GetLowestOfferListingsForASIN") && !op.equals("GetMyPriceForASIN"))
				x.o("SalesRankings").o("SalesRank").t("ProductCategoryId", pr.categoryId).t("Rank", pr.rank).c("SalesRank").c("SalesRankings");
			x.c("Product").c(op + "Result");
		}
		return x.toString();
	}

	private static X product(X x, Product pr, String mk, String cur) {
		return x.o("Identifiers").o("MarketplaceASIN").t("MarketplaceId", mk).t("ASIN", pr.asin).c("MarketplaceASIN").c("Identifiers").raw(attributes(pr, cur));
	}

	private static String attributes(Product pr, String cur) {
		StringBuilder b = new StringBuilder("<AttributeSets><ns2:ItemAttributes xmlns:ns2=\"" + ITEM_NS + "\">");
		String[][] f = {{"Binding", pr.binding}, {"Brand", pr.brand}, {"Label", pr.brand}, {"ListPrice", null}, {"Manufacturer", pr.brand},
				{"ProductGroup", pr.category}, {"Publisher", pr.brand}, {"SmallImage", null}, {"Studio", pr.brand}, {"Title", pr.title}};
		for (String[] kv : f) {
			b.append("<ns2:").append(kv[0]).append('>');
			if (kv[0].equals("ListPrice"))
				b.append("<ns2:Amount>").append(pr.listPrice.setScale(2).toPlainString()).append("</ns2:Amount><ns2:CurrencyCode>").append(cur).append("</ns2:CurrencyCode>");
			else if (kv[0].equals("SmallImage"))
				b.append("<ns2:URL>").append(MwsStore.IMAGES).append(pr.asin).append(".png</ns2:URL><ns2:Height Units=\"pixels\">75</ns2:Height><ns2:Width Units=\"pixels\">75</ns2:Width>");
			else b.append(esc(kv[1]));
			b.append("</ns2:").append(kv[0]).append('>');
		}
		return b.append("</ns2:ItemAttributes></AttributeSets>").toString();
	}

	// ---- Reports, feeds and FBA --------------------------------------------------------------------

	private static String reports(Seller s, String op, Map<String, String> p, Instant now, byte[] body, String md5) throws Exception {
		List<String> ids = list(p, "ReportRequestIdList.Id."), types = list(p, "ReportTypeList.Type.");
		int max = Integer.parseInt(p.getOrDefault("MaxCount", "10"));
		X x = new X();
		switch (op) {
		case "RequestReport": {
			if (!REPORTS.contains(p.get("ReportType"))) throw bad("Invalid ReportType " + p.get("ReportType"));
			List<String> mks = list(p, "MarketplaceIdList.Id.");
			ReportRequest r = new ReportRequest();
			r.id = store.newId(); r.type = p.get("ReportType"); r.seller = s.id; r.status = "_SUBMITTED_";
			r.marketplace = marketplace(s, mks.isEmpty() ? null : mks.get(0));
			r.submitted = now;
			r.start = p.containsKey("StartDate") ? date(p, "StartDate") : now;
			r.end = p.containsKey("EndDate") ? date(p, "EndDate") : now;
			store.requests.put(r.id, r);
			return result(op, requestInfo(x, r).toString());
		}
		case "GetReportRequestList":
		case "GetReportList": {
			for (ReportRequest r : store.requests.values())
				if (r.seller.equals(s.id) && r.status.equals("_SUBMITTED_")) {
					r.status = "_DONE_"; r.done = now; r.reportId = store.newId(); r.content = store.reportFile(r, now);
				}
			List<ReportRequest> hits = store.requests.values().stream().filter(r -> r.seller.equals(s.id) && (ids.isEmpty() || ids.contains(r.id))
					&& (types.isEmpty() || types.contains(r.type)) && (op.equals("GetReportRequestList") || r.reportId != null))
					.sorted(Comparator.comparing((ReportRequest r) -> r.submitted).reversed()).limit(max).collect(Collectors.toList());
			// HasNext is always false and no NextToken is ever written. With more matches than
			// MaxCount, the list is cut after MaxCount and the rest cannot be fetched, whereas
			// real MWS hands back a NextToken in that case.
			x.t("HasNext", "false");
			for (ReportRequest r : hits)
				if (op.equals("GetReportList"))
					x.o("ReportInfo").t("ReportId", r.reportId).t("ReportType", r.type).t("ReportRequestId", r.id).t("AvailableDate", ISO.format(r.done))
							.t("Acknowledged", "false").c("ReportInfo");
				else requestInfo(x, r);
			return result(op, x.toString());
		}
		case "CancelReportRequests": {
			List<ReportRequest> hits = store.requests.values().stream().filter(r -> r.seller.equals(s.id) && r.status.equals("_SUBMITTED_")
					&& (ids.isEmpty() || ids.contains(r.id))).collect(Collectors.toList());
			x.t("Count", hits.size());
			for (ReportRequest r : hits) {
				r.status = "_CANCELLED_";
				requestInfo(x, r);
			}
			return result(op, x.toString());
		}
		case "SubmitFeed": {
			list(p, "MarketplaceIdList.Id.").forEach(id -> marketplace(s, id));
			String type = String.valueOf(p.get("FeedType"));
			if (md5 == null || !md5.equals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(body))))
				throw new Fault(400, "ContentMD5DoesNotMatch", "The Content-MD5 header does not match the feed");
			// The feed is applied to the store at once, and a feed that cannot be applied fails
			// the whole call with 400. Real MWS queues the feed, answers _SUBMITTED_, and reports
			// bad content later in the processing report, so here a returned _SUBMITTED_ status
			// means the change is already made.
			try {
				store.applyFeed(s.id, type, body, now);
			} catch (Exception e) {
				throw bad("The feed cannot be processed: " + e.getMessage());
			}
			x.o("FeedSubmissionInfo").t("FeedSubmissionId", store.newId()).t("FeedType", type).t("SubmittedDate", ISO.format(now))
					.t("FeedProcessingStatus", "_SUBMITTED_").c("FeedSubmissionInfo");
			return result(op, x.toString());
		}
		}
		throw new Fault(400, "InvalidAction", "Unknown Reports action " + op);
	}

	private static X requestInfo(X x, ReportRequest r) {
		x.o("ReportRequestInfo").t("ReportRequestId", r.id).t("ReportType", r.type).t("StartDate", ISO.format(r.start)).t("EndDate", ISO.format(r.end))
				.t("Scheduled", "false").t("SubmittedDate", ISO.format(r.submitted)).t("ReportProcessingStatus", r.status);
		if (r.done != null)
			x.t("GeneratedReportId", r.reportId).t("StartedProcessingDate", ISO.format(r.done)).t("CompletedDate", ISO.format(r.done));
		return x.c("ReportRequestInfo");
	}

	private static String fba(Seller s, String op, Map<String, String> p) {
		if (!op.equals("ListInventorySupply")) throw new Fault(400, "InvalidAction", "Unknown FulfillmentInventory action " + op);
		String mk = marketplace(s, p.get("MarketplaceId"));
		List<String> skus = list(p, "SellerSkus.member.");
		// QueryStartDateTime only switches on "every AFN SKU of the seller", and its value is
		// never read. Real MWS returns just the SKUs whose supply changed after that time.
		if (skus.isEmpty() && p.containsKey("QueryStartDateTime"))
			for (Listing l : store.listings) if (l.seller.equals(s.id) && l.afn()) skus.add(l.sku);
		if (skus.isEmpty()) throw new Fault(400, "MissingParameter", "SellerSkus or QueryStartDateTime is required");
		X x = new X().t("MarketplaceId", mk).o("InventorySupplyList");
		for (String sku : skus) {
			Listing l = store.listing(s.id, sku);
			boolean afn = l != null && l.afn() && s.marketplaces.get(0).equals(mk);
			int qty = afn ? l.qty : 0;
			x.o("member").t("Condition", afn ? "NewItem" : null).o("SupplyDetail").c("SupplyDetail").t("TotalSupplyQuantity", qty)
					.o("EarliestAvailability").t("TimepointType", qty > 0 ? "Immediately" : "Unknown").c("EarliestAvailability")
					.t("FNSKU", afn ? "X0" + l.asin.substring(2) : null).t("InStockSupplyQuantity", qty).t("ASIN", afn ? l.asin : null).t("SellerSKU", sku).c("member");
		}
		return result(op, x.c("InventorySupplyList").toString());
	}

	// ---- images ------------------------------------------------------------------------------------

	/** A 75x75 PNG in one colour taken from the name. */
	static byte[] png(String name) throws IOException {
		int rgb = 0x303030 | (name.hashCode() & 0xC0C0C0);
		ByteArrayOutputStream raw = new ByteArrayOutputStream(), z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
		for (int y = 0; y < 75; y++) {
			raw.write(0);
			for (int i = 0; i < 75; i++) raw.writeBytes(new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
		}
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			raw.writeTo(d);
		}
		out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(75).putInt(75).put(new byte[] {8, 2, 0, 0, 0}).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(t);
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
