/*
 * Encrypts and decrypts strings with a key string: encrypt puts a fresh random IV in front of each
 * result, so the same plain text gives a different output on every call. decrypt reads that IV
 * back from the first 16 bytes, so both calls must get the same key string. Both wrap any failure
 * in IllegalStateException instead of returning null.
 */
package de.cyrilin.mwssales.Common;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC with a 128-bit key taken from the SHA-256 of the given key string. The text form is
 * Base64 of the random IV followed by the cipher bytes.
 */
public class Encryption {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	public String encrypt(String key, String plain) {
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
			// A null plain text is encrypted as the empty string, so decrypting its result gives
			// "" and not null.
			byte[] data = cipher.doFinal((plain == null ? "" : plain).getBytes("UTF-8"));
			byte[] out = new byte[iv.length + data.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(data, 0, out, iv.length, data.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String decrypt(String key, String cipherText) {
		try {
			byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			// The first 16 bytes are the IV written by encrypt, and the cipher bytes start at
			// offset 16; bad Base64, input shorter than 16 bytes or bad padding all end in
			// IllegalStateException.
			cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(in, 0, 16));
			return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static SecretKeySpec secretKey(String key) throws Exception {
		// A null key throws here, and encrypt or decrypt wraps that in IllegalStateException.
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		return new SecretKeySpec(hash, 0, 16, "AES");
	}
}
