package de.cyrilin.mwssales.Registration.fragments;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the MWS credentials from the text of a <mwscredentials> block of the registration page:
 * <merchantid>, <marketplaceid>, <mwsaccesskey> and <secretkey>.
 */
public class PageMWSParser {

	private String merchantid = null;
	private String marketplaceid = null;
	private String mwsaccesskey = null;
	private String secretkey = null;

	public PageMWSParser(String credentials) {
		this.merchantid = firstBetween(credentials, "merchantid");
		this.marketplaceid = firstBetween(credentials, "marketplaceid");
		this.mwsaccesskey = firstBetween(credentials, "mwsaccesskey");
		this.secretkey = firstBetween(credentials, "secretkey");
	}

	private static String firstBetween(String text, String tag) {
		String[] found = substringsBetween(text, "<" + tag + ">", "</" + tag + ">");
		return found == null || found.length == 0 ? null : found[0].trim();
	}

	/**
	 * Every substring between open and close, in order; null when str, open or close is null,
	 * open or close empty, or nothing is found; an empty array for an empty str.
	 */
	public static String[] substringsBetween(String str, String open, String close) {
		if (str == null || open == null || open.length() == 0 || close == null || close.length() == 0) {
			return null;
		}
		if (str.length() == 0) {
			return new String[0];
		}
		List<String> list = new ArrayList<String>();
		int pos = 0;
		while (pos < str.length() - close.length()) {
			int start = str.indexOf(open, pos);
			if (start < 0) {
				break;
			}
			start += open.length();
			int end = str.indexOf(close, start);
			if (end < 0) {
				break;
			}
			list.add(str.substring(start, end));
			pos = end + close.length();
		}
		return list.isEmpty() ? null : list.toArray(new String[list.size()]);
	}

	public String getMerchantid() {
		return merchantid;
	}

	public String getMarketplaceid() {
		return marketplaceid;
	}

	public String getMwsaccesskey() {
		return mwsaccesskey;
	}

	public String getSecretkey() {
		return secretkey;
	}
}
