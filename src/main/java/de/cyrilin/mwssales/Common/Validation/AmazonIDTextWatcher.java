package de.cyrilin.mwssales.Common.Validation;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Formats the typed digits as an order id NNN-NNNNNNN-NNNNNNN and cuts it at 19 characters.
 */
public class AmazonIDTextWatcher implements TextWatcher {

	private boolean formatting = false;

	/**
	 * A new watcher per call: it keeps state while it rewrites its own field.
	 */
	public static AmazonIDTextWatcher getInstance() {
		return new AmazonIDTextWatcher();
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {
		if (formatting) {
			return;
		}
		String digits = s.toString().replaceAll("[^0-9]", "");
		StringBuilder formatted = new StringBuilder();
		for (int i = 0; i < digits.length() && i < 17; i++) {
			if (i == 3 || i == 10) {
				formatted.append('-');
			}
			formatted.append(digits.charAt(i));
		}
		// A dash typed at a group end stays, so the user can type it himself.
		String text = s.toString();
		if ((formatted.length() == 3 || formatted.length() == 11) && text.endsWith("-")) {
			formatted.append('-');
		}
		if (!formatted.toString().equals(text)) {
			formatting = true;
			s.replace(0, s.length(), formatted);
			formatting = false;
		}
	}
}
