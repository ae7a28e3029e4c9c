package de.cyrilin.mwssales.Common;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class HttpPhpHelper {

	/**
	 * The password form the backend expects in the field "p": hex SHA-512 of the plain text.
	 */
	public static String generateHash(String plain) {
		return hex("SHA-512", plain);
	}

	/**
	 * Hex MD5, used for cache file names and preference keys.
	 */
	public static String md5(String plain) {
		return hex("MD5", plain);
	}

	private static String hex(String algorithm, String plain) {
		try {
			byte[] digest = MessageDigest.getInstance(algorithm).digest(plain.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Reads the whole stream as UTF-8 text and closes it.
	 */
	public static String convertStreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}
		return out.toString("UTF-8");
	}

	/**
	 * A short device and OS summary, sent with the registration.
	 */
	public static String getOSInformations() {
		return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + "); "
				+ Build.MANUFACTURER + " " + Build.MODEL + "; " + Build.FINGERPRINT;
	}
}
