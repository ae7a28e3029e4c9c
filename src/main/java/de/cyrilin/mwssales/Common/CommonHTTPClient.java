package de.cyrilin.mwssales.Common;

import ch.boye.httpclientandroidlib.cookie.Cookie;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.impl.conn.PoolingClientConnectionManager;
import ch.boye.httpclientandroidlib.impl.conn.SchemeRegistryFactory;
import ch.boye.httpclientandroidlib.impl.cookie.BasicClientCookie;
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;

import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.Session.Session;

import java.util.HashMap;
import java.util.Map;

/**
 * The one HTTP client of the app (backend and MWS calls), with a thread-safe pooling connection
 * manager and the cookies of the backend sign-in.
 */
public class CommonHTTPClient {

	/**
	 * The backend is reached under several host names; the sign-in cookies uid and key must go
	 * with the calls to each of them.
	 */
	private static final String[] BACKEND_HOSTS = { "www.sales-service.example", "www.sales-backend.example",
			"www.webservice-host.example", "www.shopbackend.example", "www.shop-helper.example" };

	private static DefaultHttpClient client = null;
	private static final Map<String, String> cookies = new HashMap<String, String>();

	public static synchronized DefaultHttpClient getDefaultHTTPClient() {
		if (client == null) {
			PoolingClientConnectionManager manager = new PoolingClientConnectionManager(SchemeRegistryFactory.createDefault());
			manager.setMaxTotal(40);
			manager.setDefaultMaxPerRoute(10);
			client = new DefaultHttpClient(manager);
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 60000);
		}
		if (cookies.get("uid") == null) {
			restoreSessionCookies();
		}
		return client;
	}

	/**
	 * Takes the cookies the last reply set into the values getCookie reads, and hands uid and key
	 * on to every backend host.
	 */
	public static synchronized void setCookies() {
		if (client == null) {
			return;
		}
		for (Cookie cookie : client.getCookieStore().getCookies()) {
			cookies.put(cookie.getName(), cookie.getValue());
		}
		addBackendCookie("uid", cookies.get("uid"));
		addBackendCookie("key", cookies.get("key"));
	}

	/**
	 * A sign-in starts from no cookies, so that its session is made from what its reply sets and
	 * not from an earlier sign-in's uid and key.
	 */
	public static synchronized void clearCookies() {
		cookies.clear();
		if (client != null) {
			client.getCookieStore().clear();
		}
	}

	public static synchronized String getCookie(String name) {
		return cookies.get(name);
	}

	/**
	 * After a restart the sign-in cookies come from the stored session (uid, and the key kept in
	 * the session's password slot).
	 */
	private static void restoreSessionCookies() {
		MWSSalesApplication app = MWSSalesApplication.getSharedInstance();
		Session session = app != null ? app.getSession() : null;
		if (session != null && session.getUid() != null) {
			cookies.put("uid", session.getUid());
			cookies.put("key", session.getPassword());
			addBackendCookie("uid", session.getUid());
			addBackendCookie("key", session.getPassword());
		}
	}

	private static void addBackendCookie(String name, String value) {
		if (value == null) {
			return;
		}
		for (String host : BACKEND_HOSTS) {
			BasicClientCookie cookie = new BasicClientCookie(name, value);
			cookie.setDomain(host);
			cookie.setPath("/");
			client.getCookieStore().addCookie(cookie);
		}
	}
}
