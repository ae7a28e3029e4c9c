package de.cyrilin.mwssales.Common.Validation.Filter;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Lets a price be typed: digits with '.' or ',' as decimal mark and at most 2 decimals; grouped
 * thousands with the other mark as decimal mark, as in a formatted price ("1,234.50",
 * "1.234,50"), pass too. A text set as a whole (setText of a formatted price, which may also be
 * "Error") and a deletion are kept as given.
 */
public class PriceNumericRangeFilter implements InputFilter {

	private static final Pattern PRICE = Pattern.compile(
			"\\d*([.,]\\d{0,2})?|\\d{1,3}(,\\d{3})+\\.\\d{0,2}|\\d{1,3}(\\.\\d{3})+,\\d{0,2}");

	/** A price typed as this filter lets it pass, as the feeds take it: "1.234,50" and "1,234.50" give "1234.50". */
	public static String toDecimal(String price) {
		return price.replaceAll("[.,](?=.*[.,])", "").replace(",", ".");
	}

	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		if (end == start || (end - start > 1 && dstart == 0 && dend == dest.length())) {
			return null;
		}
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
				+ dest.subSequence(dend, dest.length());
		return PRICE.matcher(result).matches() ? null : "";
	}
}
