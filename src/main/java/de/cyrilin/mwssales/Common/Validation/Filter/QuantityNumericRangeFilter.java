package de.cyrilin.mwssales.Common.Validation.Filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets only a whole number between min and max be entered; an edit giving another text is
 * dropped. An empty field is allowed while typing.
 */
public class QuantityNumericRangeFilter implements InputFilter {

	private final int min;
	private final int max;

	public QuantityNumericRangeFilter(int min, int max) {
		this.min = min;
		this.max = max;
	}

	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
				+ dest.subSequence(dend, dest.length());
		if (result.length() == 0) {
			return null;
		}
		try {
			long value = Long.parseLong(result);
			if (result.matches("\\d+") && value >= min && value <= max) {
				return null;
			}
		} catch (NumberFormatException e) {
		}
		return "";
	}
}
