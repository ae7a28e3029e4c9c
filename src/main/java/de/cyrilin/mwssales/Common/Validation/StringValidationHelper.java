/*
 * Form input checks and the display text for flags.
 */
package de.cyrilin.mwssales.Common.Validation;

import android.util.Patterns;

import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.R;

public class StringValidationHelper {

	public static boolean checkEmail(String email) {
		// A null email is rejected before matching; otherwise the whole string must match the
		// platform email pattern.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * The display text for a flag; null shows as false.
	 */
	public static String BooleanToString(Boolean value) {
		return MWSSalesApplication.getSharedInstance().getString(
				Boolean.TRUE.equals(value) ? R.string.text_true : R.string.text_false);
	}
}
