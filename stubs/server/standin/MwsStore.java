// MWS stand-in (test support, not the app): the in-memory store seeded from stubs/server/data/*.tsv
// (marketplaces, sellers, buyers, orders with items, listings, catalogue, other sellers' offers) plus the
// report requests; applies submitted feeds to it and builds the report files (TSV) from it.
// Order dates are "now - HoursAgo" at load time, so the seed always lies in the last 10 days.
package standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class MwsStore {
	static final String DATA = "stubs/server/data/";
	static final String IMAGES = "https://images.standin.example/";

	static final class Marketplace { String id, name, lang, country, currency, domain; }
	static final class Seller { String id, accessKey, secret, suspended; List<String> marketplaces = new ArrayList<>(); }
	static final class Buyer { String email, name, line1, postal, city, state, country, phone; }
	static final class Item { String id, sku, asin, title, cond; int qty, shipped; BigDecimal price, shipping; }
	static final class Order {
		String id, seller, marketplace, status, channel, fulfilment; Instant purchase, updated; Buyer buyer;
		final List<Item> items = new ArrayList<>();
	}
	static final class Listing {
		String seller, sku, asin, channel, cond, listingId; int qty; Instant opened, saleStart, saleEnd;
		BigDecimal price, shipping, sale;
		boolean afn() { return !"DEFAULT".equals(channel); }
		BigDecimal current(Instant now) {
			boolean on = sale != null && (saleStart == null || !now.isBefore(saleStart)) && (saleEnd == null || now.isBefore(saleEnd));
			return on ? sale : price;
		}
	}
	static final class Product { String asin, ean, category, categoryId, brand, binding, title; int rank; BigDecimal listPrice; }
	static final class Offer { String seller, cond, sub, channel, rating, shipTime; BigDecimal price, shipping; int feedback; }
	static final class ReportRequest { String id, type, seller, marketplace, status, reportId, content; Instant submitted, start, end, done; }

	final Map<String, Marketplace> marketplaces = new LinkedHashMap<>();
	final Map<String, Seller> sellers = new LinkedHashMap<>();
	final Map<String, Order> orders = new LinkedHashMap<>();
	final List<Listing> listings = new ArrayList<>();
	final Map<String, Product> products = new LinkedHashMap<>();
	final Map<String, List<Offer>> offers = new LinkedHashMap<>();
	final Map<String, ReportRequest> requests = new LinkedHashMap<>();
	private long nextId = 50_000_100_001L;

	MwsStore() throws IOException {
		Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
		for (String[] r : rows("marketplaces.tsv")) {
			Marketplace m = new Marketplace();
			m.id = r[0]; m.name = r[1]; m.lang = r[2]; m.country = r[3]; m.currency = r[4]; m.domain = r[5];
			marketplaces.put(m.id, m);
		}
		for (String[] r : rows("sellers.tsv")) {
			Seller s = new Seller();
			s.id = r[0]; s.accessKey = r[1]; s.secret = r[2]; s.suspended = r[4];
			s.marketplaces.addAll(List.of(r[3].split(",")));
			sellers.put(s.id, s);
		}
		for (String[] r : rows("catalogue.tsv")) {
			Product p = new Product();
			p.asin = r[0]; p.ean = r[1]; p.category = r[2]; p.categoryId = r[3]; p.rank = Integer.parseInt(r[4]);
			p.brand = r[5]; p.listPrice = new BigDecimal(r[6]); p.binding = r[7]; p.title = r[8];
			products.put(p.asin, p);
		}
		for (String[] r : rows("offers.tsv")) {
			Offer o = new Offer();
			o.seller = "other"; o.cond = r[1]; o.sub = r[2]; o.channel = r[3]; o.price = new BigDecimal(r[4]);
			o.shipping = new BigDecimal(r[5]); o.feedback = Integer.parseInt(r[6]); o.rating = r[7]; o.shipTime = r[8];
			offers.computeIfAbsent(r[0], k -> new ArrayList<>()).add(o);
		}
		for (String[] r : rows("listings.tsv")) {
			Listing l = new Listing();
			l.seller = r[0]; l.sku = r[1]; l.asin = r[2]; l.price = new BigDecimal(r[3]); l.qty = Integer.parseInt(r[4]);
			l.channel = r[5]; l.cond = r[6]; l.shipping = new BigDecimal(r[7]); l.sale = r[8].equals("-") ? null : new BigDecimal(r[8]);
			l.listingId = String.format("0917SI%05d", listings.size() + 1);
			l.opened = now.minus(Duration.ofDays(90 + 11L * listings.size()));
			listings.add(l);
		}
		Map<String, Buyer> buyers = new LinkedHashMap<>();
		for (String[] r : rows("buyers.tsv")) {
			Buyer b = new Buyer();
			b.email = r[1]; b.name = r[2]; b.line1 = r[3]; b.postal = r[4]; b.city = r[5]; b.state = r[6]; b.country = r[7]; b.phone = r[8];
			buyers.put(r[0], b);
		}
		for (String[] r : rows("orders.tsv")) {
			Order o = new Order();
			o.id = r[0]; o.seller = r[1]; o.marketplace = sellers.get(o.seller).marketplaces.get(0);
			o.purchase = now.minus(Duration.ofHours(Long.parseLong(r[2])));
			o.status = r[3]; o.channel = r[4]; o.buyer = buyers.get(r[5]);
			boolean done = o.status.equals("Shipped") || o.status.equals("Canceled");
			o.updated = done ? o.purchase.plus(Duration.ofHours(Long.parseLong(r[2]) / 2)) : o.purchase;
			for (String spec : r[6].split(",")) {
				String[] q = spec.split("[*/]");
				Listing l = listing(o.seller, q[0]);
				Item i = new Item();
				i.id = o.id.replace("-", "").substring(5) + String.format("%02d", o.items.size() + 1);
				i.sku = l.sku; i.asin = l.asin; i.title = products.get(l.asin).title; i.cond = l.cond;
				i.qty = Integer.parseInt(q[1]);
				i.shipped = q.length > 2 ? Integer.parseInt(q[2]) : o.status.equals("Shipped") ? i.qty : 0;
				i.price = l.price.multiply(BigDecimal.valueOf(i.qty));
				i.shipping = l.shipping.multiply(BigDecimal.valueOf(i.qty));
				o.items.add(i);
			}
			orders.put(o.id, o);
		}
	}

	private static List<String[]> rows(String file) throws IOException {
		List<String[]> out = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get(DATA + file), StandardCharsets.UTF_8))
			if (!line.isBlank() && !line.startsWith("#")) out.add(line.split("\t", -1));
		return out;
	}

	synchronized String newId() { return Long.toString(nextId++); }

	Listing listing(String seller, String sku) {
		for (Listing l : listings) if (l.seller.equals(seller) && l.sku.equals(sku)) return l;
		return null;
	}

	/** The offers on an ASIN in a marketplace: other sellers' offers plus every seller's listing there. */
	List<Offer> offersFor(String asin, String marketplace, Instant now) {
		List<Offer> out = new ArrayList<>(offers.getOrDefault(asin, List.of()));
		for (Listing l : listings) {
			if (!l.asin.equals(asin) || !sellers.get(l.seller).marketplaces.get(0).equals(marketplace)) continue;
			Offer o = new Offer();
			o.seller = l.seller; o.cond = condition(l.cond); o.sub = subcondition(l.cond);
			o.channel = l.afn() ? "Amazon" : "Merchant"; o.price = l.current(now); o.shipping = l.shipping;
			// Every seller's listing gets the same feedback count, rating and ship time in this
			// stub, whereas MWS reports each seller's own feedback and shipping time.
			o.feedback = 120; o.rating = "98-100%"; o.shipTime = "0-2 days";
			out.add(o);
		}
		out.sort((a, b) -> a.price.add(a.shipping).compareTo(b.price.add(b.shipping)));
		return out;
	}

	static String condition(String code) {
		int c = Integer.parseInt(code);
		return c == 11 ? "New" : c <= 4 ? "Used" : c <= 8 ? "Collectible" : "Refurbished";
	}

	static String subcondition(String code) {
		int c = Integer.parseInt(code);
		return c == 11 ? "New" : c == 10 ? "Refurbished" : new String[] {"Mint", "VeryGood", "Good", "Acceptable"}[(c - 1) % 4];
	}

	static Instant parseDate(String s) {
		return DatatypeFactory.newDefaultInstance().newXMLGregorianCalendar(s.trim()).toGregorianCalendar().toInstant();
	}

	/** Applies a feed of the seller; unknown SKUs and orders of other sellers are skipped (as a processing report would list them). */
	void applyFeed(String seller, String type, byte[] feed, Instant now) throws Exception {
		// The feed's changes take effect before this method returns, while MWS queues a submitted
		// feed and applies it later during processing.
		if (!List.of("_POST_PRODUCT_PRICING_DATA_", "_POST_INVENTORY_AVAILABILITY_DATA_", "_POST_ORDER_FULFILLMENT_DATA_").contains(type))
			throw new IllegalArgumentException("FeedType " + type + " is not supported");
		Element root = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().parse(new ByteArrayInputStream(feed)).getDocumentElement();
		NodeList messages = root.getElementsByTagName("Message");
		for (int m = 0; m < messages.getLength(); m++) {
			Element msg = (Element) messages.item(m);
			if (type.equals("_POST_PRODUCT_PRICING_DATA_")) {
				Listing l = listing(seller, text(msg, "SKU"));
				if (l == null) continue;
				if (text(msg, "StandardPrice") != null) l.price = new BigDecimal(text(msg, "StandardPrice"));
				if (text(msg, "SalePrice") != null) {
					l.sale = new BigDecimal(text(msg, "SalePrice"));
					l.saleStart = parseDate(text(msg, "StartDate"));
					l.saleEnd = parseDate(text(msg, "EndDate")).plus(Duration.ofDays(1)); // the end day counts
				}
			} else if (type.equals("_POST_INVENTORY_AVAILABILITY_DATA_")) {
				Listing l = listing(seller, text(msg, "SKU"));
				if (l != null && !l.afn()) l.qty = Integer.parseInt(text(msg, "Quantity")); // Amazon keeps the AFN stock
			} else {
				Order o = orders.get(text(msg, "AmazonOrderID"));
				if (o == null || !o.seller.equals(seller) || !(o.status.equals("Unshipped") || o.status.equals("PartiallyShipped"))) continue;
				o.fulfilment = text(msg, "CarrierCode") + "/" + text(msg, "CarrierName") + "/" + text(msg, "ShippingMethod") + "/" + text(msg, "ShipperTrackingNumber");
				NodeList items = msg.getElementsByTagName("Item");
				for (Item i : o.items) {
					if (items.getLength() == 0) i.shipped = i.qty;
					for (int k = 0; k < items.getLength(); k++) {
						Element e = (Element) items.item(k);
						if (i.id.equals(text(e, "AmazonOrderItemCode")))
							i.shipped = Math.min(i.qty, i.shipped + Integer.parseInt(text(e, "Quantity")));
					}
				}
				boolean all = o.items.stream().allMatch(i -> i.shipped == i.qty);
				boolean some = o.items.stream().anyMatch(i -> i.shipped > 0);
				o.status = all ? "Shipped" : some ? "PartiallyShipped" : o.status;
				o.updated = now;
			}
		}
	}

	private static String text(Element e, String name) {
		NodeList l = e.getElementsByTagName(name);
		return l.getLength() == 0 ? null : l.item(0).getTextContent().trim();
	}

	/** The report file as TSV (header row, then one row per listing of the seller on the report's marketplace). */
	String reportFile(ReportRequest r, Instant now) {
		StringBuilder b = new StringBuilder();
		DateTimeFormatter open = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss 'UTC'").withZone(ZoneOffset.UTC);
		// Any report type other than the two listings reports gets the AFN inventory layout in
		// this stub, while MWS gives each report type its own columns.
		if (r.type.equals("_GET_MERCHANT_LISTINGS_DATA_"))
			b.append("item-name\titem-description\tlisting-id\tseller-sku\tprice\tquantity\topen-date\timage-url\titem-is-marketplace\t"
					+ "product-id-type\tzshop-shipping-fee\titem-note\titem-condition\tzshop-category1\tzshop-browse-path\t"
					+ "zshop-storefront-feature\tasin1\tasin2\tasin3\twill-ship-internationally\texpedited-shipping\tzshop-boldface\t"
					+ "product-id\tbid-for-featured-placement\tadd-delete\tpending-quantity\tfulfillment-channel\n");
		else if (r.type.equals("_GET_FLAT_FILE_OPEN_LISTINGS_DATA_")) b.append("sku\tasin\tprice\tquantity\n");
		else b.append("seller-sku\tfulfillment-channel-sku\tasin\tcondition-type\tWarehouse-Condition-code\tQuantity Available\n");
		if (!sellers.get(r.seller).marketplaces.get(0).equals(r.marketplace)) return b.toString();
		for (Listing l : listings) {
			if (!l.seller.equals(r.seller)) continue;
			Product p = products.get(l.asin);
			String qty = l.afn() ? "" : Integer.toString(l.qty);
			if (r.type.equals("_GET_MERCHANT_LISTINGS_DATA_"))
				b.append(String.join("\t", p.title, "", l.listingId, l.sku, l.price.toPlainString(), qty, open.format(l.opened),
						IMAGES + l.asin + ".png", "y", "4", "", "", l.cond, "", "", "", l.asin, "", "", "n", "n", "", p.ean, "", "", "0", l.channel)).append('\n');
			else if (r.type.equals("_GET_FLAT_FILE_OPEN_LISTINGS_DATA_"))
				b.append(String.join("\t", l.sku, l.asin, l.price.toPlainString(), qty)).append('\n');
			else if (l.afn())
				b.append(String.join("\t", l.sku, "X0" + l.asin.substring(2), l.asin, "NewItem", "SELLABLE", Integer.toString(l.qty))).append('\n');
		}
		return b.toString();
	}
}
