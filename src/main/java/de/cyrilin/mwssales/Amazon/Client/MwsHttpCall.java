/*
 * Builds one signed query request. Request objects write their fields through the writer methods,
 * which flatten nesting into dotted parameter names kept in a sorted map. execute adds the common
 * parameters and the signature, posts either a form body or a raw feed with the query in the URL,
 * records the request id and timestamp headers, and copies the body out. invoke runs execute,
 * parses the body as namespace-aware XML, and either returns a reader over the root or turns a
 * non-2xx status into an MwsException. params and rhmd stay on the instance after a call.
 */
package de.cyrilin.mwssales.Amazon.Client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.entity.ByteArrayEntity;
import de.cyrilin.mwssales.Common.CommonHTTPClient;
import de.cyrilin.mwssales.Common.Time.TimeTools;

/** A signed (SigV2, HmacSHA256) MWS query call over POST. */
public class MwsHttpCall implements MwsCall {

	private final String serviceUrl;
	private final String servicePath;
	private final String version;
	private final String operation;
	private final String accessKey;
	private final String secretKey;
	private final String userAgent;
	/**
	 * Natural String key order fixes the parameter order of both the signed string and the sent
	 * query; writing the same name again overwrites the earlier value.
	 */
	private final Map<String, String> params = new TreeMap<String, String>();
	/**
	 * Stack of dotted prefixes for the objects being written; the top entry is the full path, e.g.
	 * "A.B.", so a nested name is built by a single concatenation.
	 */
	private final List<String> prefixes = new ArrayList<String>();
	/**
	 * When set, the call posts this raw body, and the signed parameters go into the URL instead.
	 */
	private byte[] feed;
	private String contentMD5;
	/**
	 * Filled by execute from the response headers; null until a call has run.
	 */
	private MwsResponseHeaderMetadata rhmd;

	public MwsHttpCall(String serviceUrl, String servicePath, String version, String operation,
			String accessKey, String secretKey, String userAgent) {
		this.serviceUrl = serviceUrl;
		this.servicePath = servicePath;
		this.version = version;
		this.operation = operation;
		this.accessKey = accessKey;
		this.secretKey = secretKey;
		this.userAgent = userAgent;
	}

	public void setFeed(byte[] body, String contentMD5) {
		this.feed = body;
		this.contentMD5 = contentMD5;
	}

	@Override
	public MwsResponseHeaderMetadata getResponseHeaderMetadata() {
		return rhmd;
	}

	/**
	 * Empty at top level; otherwise the top entry already holds every enclosing level.
	 */
	private String prefix() {
		return prefixes.isEmpty() ? "" : prefixes.get(prefixes.size() - 1);
	}

	@Override
	public void write(String name, Object obj) {
		if (obj == null) {
			return;
		}
		// A nested object pushes a prefix, so its fields become e.g. "Address.City"; a plain value
		// is stored through String.valueOf under the current prefix, and a null value adds no
		// parameter.
		if (obj instanceof MwsObject) {
			beginObject(name);
			((MwsObject) obj).writeFragmentTo(this);
			endObject(name);
		} else {
			params.put(prefix() + name, String.valueOf(obj));
		}
	}

	@Override
	public void write(String name, String subName, MwsObject object) {
		if (object != null) {
			write(name + "." + subName, object);
		}
	}

	@Override
	public void writeValue(Object value) {
		// Stores the object's own value under its prefix without the trailing dot, e.g. prefix
		// "Price." gives "Price"; at top level there is no name, so the value is dropped.
		String p = prefix();
		if (value != null && p.length() > 0) {
			params.put(p.substring(0, p.length() - 1), String.valueOf(value));
		}
	}

	@Override
	public void beginObject(String name) {
		// Each new prefix includes the previous one, e.g. beginObject("A") and then
		// beginObject("B") push "A." and "A.B.".
		prefixes.add(prefix() + name + ".");
	}

	@Override
	public void endObject(String name) {
		// Pops whatever is on top and ignores name, so begin and end calls must be balanced.
		prefixes.remove(prefixes.size() - 1);
	}

	@Override
	public void writeAny(Collection<Element> anys) {
	}

	@Override
	public void writeAttribute(String name, Object value) {
		write(name, value);
	}

	@Override
	public void writeList(String name, Collection<?> col) {
		if (col == null) {
			return;
		}
		// Members are numbered from 1, e.g. writeList("SellerSkus.member", [x, y]) yields
		// SellerSkus.member.1=x and SellerSkus.member.2=y.
		int i = 1;
		for (Object o : col) {
			write(name + "." + i++, o);
		}
	}

	@Override
	public void writeList(String name, String subName, Collection<?> col) {
		writeList(name + "." + subName, col);
	}

	@Override
	public void close() {
	}

	private static String encode(String s) {
		try {
			// URLEncoder produces form encoding; the replacements turn it into percent-encoding
			// with space as %20, '*' as %2A and '~' left literal, and the signed string and the
			// sent query share this encoding.
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (IOException e) {
			throw new MwsException(e);
		}
	}

	/** Adds the common parameters and the signature; returns the signed query string. */
	private String sign(URI uri, String path) throws Exception {
		params.put("AWSAccessKeyId", accessKey);
		params.put("Action", operation);
		params.put("SignatureMethod", "HmacSHA256");
		params.put("SignatureVersion", "2");
		params.put("Timestamp", TimeTools.getFormattedTimeForXML(new Date()));
		params.put("Version", version);
		// A Signature left over from an earlier sign would otherwise become part of the signed
		// string.
		params.remove("Signature");
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
		}
		// The host line of the string to sign is lower-cased and carries the port only when the
		// URI names one.
		String host = uri.getHost().toLowerCase();
		if (uri.getPort() != -1) {
			host += ":" + uri.getPort();
		}
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(secretKey.getBytes("UTF-8"), "HmacSHA256"));
		// The string to sign is method, host, path and sorted query joined by newlines; host and
		// path must be the ones execute actually posts to, or the server's signature will not
		// match.
		byte[] sig = mac.doFinal(("POST\n" + host + "\n" + path + "\n" + query).getBytes("UTF-8"));
		// The Base64 signature is percent-encoded again because it can contain '+', '/' and '='.
		return query + "&Signature=" + encode(new String(Base64.encodeBase64(sig), "UTF-8"));
	}

	@Override
	public MwsReader invoke() throws MwsException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int status = execute(out);
		byte[] body = out.toByteArray();
		Element root = null;
		// A body that is not XML fails the call here only on a 2xx status; for e.g. a 503 the
		// exception is built from the raw body below.
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			root = f.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
		} catch (Exception e) {
			if (status / 100 == 2) {
				throw new MwsException(e);
			}
		}
		if (status / 100 != 2) {
			String xml = new String(body);
			if (root == null) {
				// No parsable error document: the message and xml are both the raw body, and the
				// request id comes from the response header.
				throw new MwsException(status, xml, null, null, rhmd.getRequestId(), xml, rhmd);
			}
			// Message, Code and Type come from the first Error child of the root, while RequestId
			// is searched anywhere below the root in any namespace.
			MwsXmlReader error = new MwsXmlReader(root).child("Error");
			throw new MwsException(status, error.read("Message", String.class), error.read("Code", String.class),
					error.read("Type", String.class), text(root, "RequestId"), xml, rhmd);
		}
		return new MwsXmlReader(root);
	}

	/**
	 * Returns the text of the first element with that local name anywhere under root, in document
	 * order, or null.
	 */
	private static String text(Element root, String name) {
		NodeList l = root.getElementsByTagNameNS("*", name);
		return l.getLength() == 0 ? null : l.item(0).getTextContent();
	}

	/** Signs, posts and copies the raw body to out; returns the HTTP status. */
	public int execute(OutputStream out) {
		try {
			URI uri = URI.create(serviceUrl);
			// The service path is appended to the URL's own path, and an empty result becomes "/",
			// so the signed path is never empty.
			String path = (uri.getRawPath() == null ? "" : uri.getRawPath()) + servicePath;
			if (path.length() == 0) {
				path = "/";
			}
			// The raw authority and raw path keep existing percent-escapes, so the posted URL
			// matches the path that was signed.
			String base = uri.getScheme() + "://" + uri.getRawAuthority() + path;
			String query = sign(uri, path);
			HttpPost post;
			// Feed calls send the signed query in the URL and the feed as text/xml with its
			// Content-MD5; all other calls send the query as a form body.
			if (feed != null) {
				post = new HttpPost(base + "?" + query);
				ByteArrayEntity entity = new ByteArrayEntity(feed);
				entity.setContentType("text/xml");
				post.setEntity(entity);
				post.setHeader("Content-MD5", contentMD5);
			} else {
				post = new HttpPost(base);
				ByteArrayEntity entity = new ByteArrayEntity(query.getBytes("UTF-8"));
				entity.setContentType("application/x-www-form-urlencoded; charset=utf-8");
				post.setEntity(entity);
			}
			post.setHeader("User-Agent", userAgent);
			HttpResponse response = CommonHTTPClient.getDefaultHTTPClient().execute(post);
			// Recorded before the body is read so invoke can use it even for error answers; a
			// missing header leaves its field null.
			rhmd = new MwsResponseHeaderMetadata(header(response, "x-mws-request-id"), header(response, "x-mws-timestamp"));
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream in = entity.getContent();
				try {
					// Copies in 8 KB chunks until end of stream, and the stream is closed even if
					// a write fails.
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
			}
			return response.getStatusLine().getStatusCode();
		} catch (MwsException e) {
			throw e;
		} catch (Exception e) {
			throw new MwsException(e);
		}
	}

	private static String header(HttpResponse response, String name) {
		Header h = response.getFirstHeader(name);
		return h == null ? null : h.getValue();
	}
}
