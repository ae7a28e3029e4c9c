/*
 * Key listener that lets only digits and '-' be typed; getInstance creates it on first use and
 * hands the same object to every caller.
 */
package de.cyrilin.mwssales.Common.Validation;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * Lets only digits and '-' be typed, the characters of an order id (NNN-NNNNNNN-NNNNNNN).
 */
public class AmazonIDKeyListener extends NumberKeyListener {

	private static final char[] ACCEPTED = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '-' };
	private static AmazonIDKeyListener instance = null;

	public static synchronized AmazonIDKeyListener getInstance() {
		if (instance == null) {
			instance = new AmazonIDKeyListener();
		}
		return instance;
	}

	@Override
	protected char[] getAcceptedChars() {
		return ACCEPTED;
	}

	public int getInputType() {
		// Asks for the phone-style keyboard for fields that use this listener.
		return InputType.TYPE_CLASS_PHONE;
	}
}
