/*
 * Formats prices and picks the default currency code; amounts are rounded half-up to two places,
 * and missing or zero prices become "0.00".
 */
package de.cyrilin.mwssales.Common;

import de.cyrilin.mwssales.Amazon.Orders.model.Money;
import de.cyrilin.mwssales.Database.Accounts.Model.Account;
import de.cyrilin.mwssales.MWSSalesApplication;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class CurrencyHelper
{
	private static final String defaultCurrencyResult = "0.00";

	public static String getFormattedCurrency(Double cost, String currency)
	{
		// new BigDecimal(double) keeps the exact binary value, so 2.675, stored as just under
		// 2.675, rounds to 2.67 rather than 2.68.
		BigDecimal bd = new BigDecimal(cost);
		bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
		return currency +" " +bd.toString();
	}

	public static Double roundDouble(Double base)
	{
		BigDecimal bd = new BigDecimal(base);
		bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
		return bd.doubleValue();
	}

	public static String getFormatPrice(String preis)
	{
		if (preis == null || preis.length() == 0)
		{
			return defaultCurrencyResult;
		}

		try
		{
			double dPreis = Double.parseDouble(preis);
			if (dPreis != 0)
			{

				// The pattern's separators follow the default locale, so 1234.5 prints as 1,234.50
				// in an English locale and as 1.234,50 in a German one.
				DecimalFormat myFormatter = new DecimalFormat("#,##0.00");
				String output = myFormatter.format(dPreis);
				return output;
			}
			else
			{
				return defaultCurrencyResult;
			}
		}
		catch (Exception e)
		{
			// Unparseable input such as "abc" yields the literal "Error" instead of a number.
			return "Error";
		}
	}

	public static String getDefaultCurrencyCode()
	{
		MWSSalesApplication.getSharedInstance().getAccountDatabaseSource().openDatabase();
		Account account = MWSSalesApplication.getSharedInstance().getAccountDatabaseSource().getActiveAccount();

		if (account != null)
		{
			return account.getDefaultcurrencycode();
		}
		else
		{
			return "EUR";
		}
	}

	public static String getPrice(Money money)
	{
		if (money != null)
		{
			return money.getCurrencyCode() + " " +money.getAmount();
		}
		else
		{
			// Without money the result carries no currency code, only "0.00".
			return defaultCurrencyResult;
		}
	}
}
