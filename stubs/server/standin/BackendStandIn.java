// Stand-in for the maker's backend (sign-in and subscription service), a plain stand-in, not a rebuild:
// users live in memory (register, then login with cookies uid/key); every reply body is Base64 of an XML
// document. Licence: the subscription is always reported expired and every payment is refused (unpaid);
// no key, date, setting or class makes it pass. Also serves tiny HTML pages for the help/terms/privacy links
// and the MWS registration page (/mws/register?marketplace=<id>).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendStandIn implements HttpHandler {

	private static final String SELLER = "/MobileSellerWebservices.php/";
	private static final String SERVICES = "/Webservices.php/";
	private static final String OFFERS_DATE = "2024-01-15";
	// Offers: country (as in res/xml/countries.xml), currency, amount for a month, amount for a year; served as
	// <month>/<year> elements whose attributes the app reads by position: country, type, currency, amount, article.
	private static final String[][] OFFERS = {
		{"Germany", "EUR", "4.99", "49.99"},
		{"France", "EUR", "4.99", "49.99"},
		{"Italy", "EUR", "4.99", "49.99"},
		{"Spain", "EUR", "4.99", "49.99"},
		{"United States", "USD", "5.99", "59.99"},
		{"United Kingdom", "GBP", "4.49", "44.99"},
		{"Canada", "CAD", "7.49", "74.99"},
	};

	private static final class User {
		final String id, email;
		String p, country;

		User(String id, String email, String p, String country) {
			this.id = id;
			this.email = email;
			this.p = p;
			this.country = country;
		}
	}

	private static final Map<String, User> users = new HashMap<String, User>(); // by lower-case e-mail
	private static final Map<String, User> keys = new HashMap<String, User>(); // login key -> user
	private static final List<Map<String, String>> contacts = new ArrayList<Map<String, String>>();
	private static final SecureRandom random = new SecureRandom();
	private static int nextId = 1;

	public static synchronized void reset() {
		users.clear();
		keys.clear();
		contacts.clear();
		nextId = 1;
	}

	/** The last contact messages received (name, email, subject, message), oldest first. */
	public static synchronized List<Map<String, String>> contactMessages() {
		return new ArrayList<Map<String, String>>(contacts);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			int s = path.indexOf(SELLER), w = path.indexOf(SERVICES);
			if (s >= 0) {
				reply(ex, seller(ex, path.substring(s + SELLER.length()), form(ex)));
			} else if (w >= 0) {
				reply(ex, services(path.substring(w + SERVICES.length()), form(ex), cookies(ex)));
			} else if (path.startsWith("/php/help/") || path.equals("/common/agb.php")
					|| path.equals("/common/datenschutz.php") || path.startsWith("/pdf/")) {
				String title = path.endsWith("agb.php") ? "Terms of use" : path.endsWith("datenschutz.php") ? "Privacy"
						: path.startsWith("/pdf/") ? "Manual" : "Help";
				send(ex, 200, "text/html; charset=utf-8", "<html><head><title>" + title + "</title></head><body><h1>"
						+ title + "</h1><p>Stand-in page for " + esc(path) + ".</p></body></html>");
			} else if (path.equals("/mws/register")) {
				send(ex, 200, "text/html; charset=utf-8", registrationPage(String.valueOf(ex.getRequestURI().getQuery())));
			} else {
				send(ex, 404, "text/plain; charset=utf-8", "Not found");
			}
		} finally {
			ex.close();
		}
	}

	// The page shown once the seller has granted MWS access: the credentials of the stand-in seller selling on that
	// marketplace (stubs/server/data/sellers.tsv) in the <mwscredentials> block the app reads from the page.
	private static String registrationPage(String query) throws IOException {
		String marketplace = query.replaceFirst("^(.*&)?marketplace=([^&]*).*$", "$2"), body = "<p>No seller sells on " + esc(marketplace) + ".</p>";
		for (String line : Files.readAllLines(Paths.get("stubs/server/data/sellers.tsv"))) {
			String[] r = line.split("\t");
			if (!line.startsWith("#") && r.length > 3 && List.of(r[3].split(",")).contains(marketplace)) {
				body = "<p>MWS access granted.</p><mwscredentials><merchantid>" + r[0] + "</merchantid><marketplaceid>" + marketplace
						+ "</marketplaceid><mwsaccesskey>" + r[1] + "</mwsaccesskey><secretkey>" + r[2] + "</secretkey></mwscredentials>";
				break;
			}
		}
		return "<html><head><title>MWS registration</title></head><body><h1>MWS registration</h1>" + body + "</body></html>";
	}

	private static synchronized String seller(HttpExchange ex, String op, Map<String, String> f) {
		if (op.equals("register")) {
			String email = f.getOrDefault("email", "").trim(), p = f.getOrDefault("p", "");
			if (email.isEmpty() || p.isEmpty())
				return error("E-mail and password are required");
			if (users.containsKey(email.toLowerCase()))
				return error("This e-mail address is already registered");
			users.put(email.toLowerCase(), new User(String.valueOf(nextId++), email, p, f.getOrDefault("country", "")));
			return "<r><register>true</register></r>";
		}
		if (op.equals("login")) {
			User u = users.get(f.getOrDefault("email", "").trim().toLowerCase());
			if (u == null || !u.p.equals(f.get("p")))
				return error("Wrong e-mail or password");
			byte[] b = new byte[16];
			random.nextBytes(b);
			StringBuilder key = new StringBuilder();
			for (byte x : b)
				key.append(String.format("%02x", x));
			keys.put(key.toString(), u);
			ex.getResponseHeaders().add("Set-Cookie", "uid=" + u.id + "; Path=/");
			ex.getResponseHeaders().add("Set-Cookie", "key=" + key + "; Path=/");
			return "<r><login>true</login><country>" + esc(u.country) + "</country>" + expired() + "</r>";
		}
		if (op.equals("passwordRecover")) {
			User u = users.get(f.getOrDefault("email", "").trim().toLowerCase());
			if (u == null)
				return error("Unknown e-mail address");
			return "<r><message>An e-mail with instructions to reset your password was sent to " + esc(u.email)
					+ ".</message></r>";
		}
		if (op.equals("contact")) {
			Map<String, String> m = new LinkedHashMap<String, String>();
			for (String k : new String[] {"name", "email", "subject", "message"})
				m.put(k, f.get(k));
			contacts.add(m);
			if (contacts.size() > 20)
				contacts.remove(0);
			return "<r><contact>true</contact></r>";
		}
		String[] a = op.split("/");
		if (a.length == 3 && a[0].equals("advertising") && a[1].equals("Werbung1")) {
			boolean de = a[2].equals("German");
			if (!de && !a[2].equals("English"))
				return error("No content for " + a[2]);
			return "<r>" + container("titel1", de ? "Ihr Abonnement" : "Your subscription")
					+ container("titel2", de ? "Monatlich oder jährlich" : "Monthly or yearly")
					+ container("teaser", de ? "Wählen Sie unten ein Paket und bezahlen Sie mit PayPal."
							: "Choose a package below and pay with PayPal.")
					+ "</r>";
		}
		return error("Unknown call " + op);
	}

	private static synchronized String services(String op, Map<String, String> f, Map<String, String> c) {
		User u = keys.get(c.get("key"));
		if (u == null || !u.id.equals(c.get("uid")))
			return error("Not logged in");
		if (op.equals("changePassword")) {
			if (f.getOrDefault("p", "").isEmpty())
				return error("No password given");
			u.p = f.get("p");
			return "<r><passwordChanged>true</passwordChanged></r>";
		}
		if (op.equals("changeCountry")) {
			if (f.getOrDefault("country", "").isEmpty())
				return error("No country given");
			u.country = f.get("country");
			return "<r><countryChanged>true</countryChanged><newCountry>" + esc(u.country) + "</newCountry></r>";
		}
		if (op.equals("expired"))
			return "<r>" + expired() + "</r>";
		if (op.equals("offers")) {
			StringBuilder x = new StringBuilder("<money date=\"" + OFFERS_DATE + "\">");
			for (String[] o : OFFERS)
				x.append(offer("month", o, o[2]));
			for (String[] o : OFFERS)
				x.append(offer("year", o, o[3]));
			return x.append("</money>").toString();
		}
		if (op.equals("payment")) // licence: never paid
			return "<r><payment>false</payment><state>refused</state><expireDate>none</expireDate></r>";
		return error("Unknown call " + op);
	}

	private static String expired() {
		return "<expireDate>none</expireDate><expired>true</expired>";
	}

	private static String offer(String tag, String[] o, String amount) {
		return "<" + tag + " country=\"" + esc(o[0]) + "\" type=\"silver\" currency=\"" + o[1] + "\" amount=\"" + amount
				+ "\" article=\"Premium\"/>";
	}

	private static String container(String type, String value) {
		return "<container><type>" + type + "</type><value>" + esc(value) + "</value><key>" + type
				+ "</key><parent_id>0</parent_id></container>";
	}

	private static String error(String message) {
		return "<r><errorResponse><message>" + esc(message) + "</message></errorResponse></r>";
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Charset cs = StandardCharsets.UTF_8;
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		int i = ct == null ? -1 : ct.toLowerCase().indexOf("charset=");
		if (i >= 0)
			cs = Charset.forName(ct.substring(i + 8).split(";")[0].replace("\"", "").trim());
		Map<String, String> f = new HashMap<String, String>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		for (String pair : body.split("&")) {
			int e = pair.indexOf('=');
			if (e > 0)
				f.put(URLDecoder.decode(pair.substring(0, e), cs), URLDecoder.decode(pair.substring(e + 1), cs));
		}
		return f;
	}

	private static Map<String, String> cookies(HttpExchange ex) {
		Map<String, String> c = new HashMap<String, String>();
		List<String> headers = ex.getRequestHeaders().get("Cookie");
		if (headers != null)
			for (String h : headers)
				for (String part : h.split(";")) {
					int e = part.indexOf('=');
					if (e > 0)
						c.put(part.substring(0, e).trim(), part.substring(e + 1).trim().replace("\"", ""));
				}
		return c;
	}

	private static void reply(HttpExchange ex, String xml) throws IOException {
		String xmlDoc = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml;
		send(ex, 200, "text/plain; charset=us-ascii", Base64.getEncoder().encodeToString(xmlDoc.getBytes(StandardCharsets.UTF_8)));
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}
}
