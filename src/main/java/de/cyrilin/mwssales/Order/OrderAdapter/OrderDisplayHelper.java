/*
 * Formats order and inventory data for display. It prefixes amounts with the active account's
 * currency code, writes money and item counts into TextViews, and turns condition keys into
 * localized strings from the application's resources. The constructor reads the account once, so
 * the currency and country stay fixed for the helper's lifetime. Several methods return a default
 * supplied by the caller when the source value is null, empty or cannot be read.
 */
package de.cyrilin.mwssales.Order.OrderAdapter;

import android.view.View;
import android.widget.TextView;

import de.cyrilin.mwssales.Amazon.Orders.model.Money;
import de.cyrilin.mwssales.Amazon.Orders.model.Order;
import de.cyrilin.mwssales.Common.CurrencyHelper;
import de.cyrilin.mwssales.Database.Accounts.Model.Account;
import de.cyrilin.mwssales.Database.Inventory.Model.Inventory1;
import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.R;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

public class OrderDisplayHelper {

    /**
     * Fallbacks that stay in place when there is no active account. currency is also the prefix
     * for getFormattedAmount and buildInventoryRowSubtitel.
     */
    private String currency = "EUR";
    private String country = "DE";

    public OrderDisplayHelper() {
        // The database is opened before getActiveAccount and closed right after it. The two codes
        // are copied into fields, so no later call needs the database open.
        MWSSalesApplication.getSharedInstance().getAccountDatabaseSource().openDatabase();
        Account account = MWSSalesApplication.getSharedInstance().getAccountDatabaseSource().getActiveAccount();
        if (account != null) {
            country = account.getDefaultcountrycode();
            currency = account.getDefaultcurrencycode();
        }

        MWSSalesApplication.getSharedInstance().getAccountDatabaseSource().closeDatabase();
    }

    public String getAccountCurrency() {
        return currency;
    }

    public String getAccountCountry() {
        return country;
    }

    public String getFormattedAmount(double amount) {
        // The default locale still decides grouping, decimal separator and the position of the
        // symbol; only the symbol text is replaced. In a US-style locale with currency USD, 1234.5
        // becomes "USD 1,234.50".
        NumberFormat formatter = NumberFormat.getCurrencyInstance();
        // The cast assumes the currency instance is a DecimalFormat. getDecimalFormatSymbols
        // returns a copy, so the changed symbols have to be set back before they take effect.
        DecimalFormatSymbols decimalFormatSymbols = ((DecimalFormat) formatter).getDecimalFormatSymbols();
        decimalFormatSymbols.setCurrencySymbol(currency + " ");
        ((DecimalFormat) formatter).setDecimalFormatSymbols(decimalFormatSymbols);
        return formatter.format(amount);
    }

    public Double getSafeTotalAmount(Order ob) {
        // A missing order total yields 0.0 instead of a NullPointerException.
        return (ob.getOrderTotal() != null ? Double.valueOf(ob.getOrderTotal().getAmount()) : Double.valueOf(0.0d));
    }

    public String getPrice(Money m, String defaultval) {
        // No number formatting is applied. The result is the currency code, a space, and the
        // amount as returned, such as "EUR 9.99".
        return (m != null) ? m.getCurrencyCode() + " " + m.getAmount() : defaultval;
    }

    public String getSafeString(Object ob, String method, String defaultval) {
        try {
            // Reflection looks up a public method with no arguments by its name. Any failure falls
            // through to defaultval: an unknown name, a null object, or an exception thrown inside
            // the method.
            Method m = ob.getClass().getMethod(method);
            Object val = m.invoke(ob);
            // Only a non-empty String is returned. An empty string, null, or a value of another
            // type, such as an Integer, gives defaultval.
            return (val instanceof String && ((String) val).length() > 0 ? (String) val : defaultval);
        } catch (Exception e) {
            // ignore
        }
        return defaultval;
    }

    public void setupTotalOrderDisplay(Money money, TextView textView) {
        // A null money value hides the view with GONE, so it takes no layout space. A non-null
        // value makes the view visible again, undoing an earlier GONE on the same view.
        if (money != null) {
            textView.setText(money.getCurrencyCode() + " " + money.getAmount());
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }

    }

    public void setupCountOfOrderItems(Order order, TextView textView) {
        // Produces the count, a space, and the localized item word, for example "3 " followed by
        // the text_items string.
        textView.setText(this.countOfOrderItems(order).toString() + " " + MWSSalesApplication.getSharedInstance().getString(R.string.text_items));
    }

    public Integer countOfOrderItems(Order order) {
        // Worked cases: unshipped 3 and shipped 0 gives 3; shipped 2 and unshipped 0 gives 2;
        // shipped 1 and unshipped 2 gives 3; both 0 gives 0.
        if (order.getNumberOfItemsUnshipped() != 0 && order.getNumberOfItemsShipped() == 0)
            return order.getNumberOfItemsUnshipped();
        else if (order.getNumberOfItemsShipped() != 0 && order.getNumberOfItemsUnshipped() == 0)
            return order.getNumberOfItemsShipped();
        else
            return order.getNumberOfItemsShipped() + order.getNumberOfItemsUnshipped();
    }

    /**
     * Hilfsfunktion für die Übersetzung
     * vom Amazon MWS-Key 'ConditionId'
     *
     * @param xml_str
     * @return String - Übersetzter Wert
     */
    public String getConditionalTranslation(String xml_str) {
        // Keys are matched ignoring case. Any other key, including an empty string, yields the
        // unknown-value text, and a null argument throws a NullPointerException.
        if (xml_str.equalsIgnoreCase("New"))
            return MWSSalesApplication.getSharedInstance().getString(R.string.item_detail_conditional_new);
        else if (xml_str.equalsIgnoreCase("Used"))
            return MWSSalesApplication.getSharedInstance().getString(R.string.item_detail_conditional_used);
        else if (xml_str.equalsIgnoreCase("Collectible"))
            return MWSSalesApplication.getSharedInstance().getString(R.string.item_detail_conditional_collectible);
        else if (xml_str.equalsIgnoreCase("Refurbished"))
            return MWSSalesApplication.getSharedInstance().getString(R.string.item_detail_conditional_refurbished);
        else if (xml_str.equalsIgnoreCase("Preorder"))
            return MWSSalesApplication.getSharedInstance().getString(R.string.item_detail_conditional_preordered);
        else if (xml_str.equalsIgnoreCase("Club"))
            return MWSSalesApplication.getSharedInstance().getString(R.string.item_detail_conditional_club);
        else
            return MWSSalesApplication.getSharedInstance().getString(R.string.text_unkown_value);
    }

    /**
     * Hilfsfunktion für die Übersetzung
     * vom Amazon MWS-Key 'ConditionSubtypeId'
     *
     * @param xml_str
     * @return String - Übersetzter Wert
     */
    public String getSubConditionalTranslation(String xml_str) {
        // Each key must match the whole string, so "Refurbished Warranty" and "Refurbished" map to
        // different texts regardless of their order here. Unmatched keys yield the unknown-value
        // text.
        if (xml_str.equalsIgnoreCase("New"))
            return MWSSalesApplication.getSharedInstance().getString(R.string.item_detail_subconditional_new);
        else if (xml_str.equalsIgnoreCase("Mint"))
            return MWSSalesApplication.getSharedInstance().getString(R.string.item_detail_subconditional_mint);
        else if (xml_str.equalsIgnoreCase("Very Good"))
            return MWSSalesApplication.getSharedInstance().getString(R.string.item_detail_subconditional_very_good);
        else if (xml_str.equalsIgnoreCase("Good"))
            return MWSSalesApplication.getSharedInstance().getString(R.string.item_detail_subconditional_good);
        else if (xml_str.equalsIgnoreCase("Acceptable"))
            return MWSSalesApplication.getSharedInstance().getString(R.string.item_detail_subconditional_acceptable);
        else if (xml_str.equalsIgnoreCase("Poor"))
            return MWSSalesApplication.getSharedInstance().getString(R.string.item_detail_subconditional_poor);
        else if (xml_str.equalsIgnoreCase("Club"))
            return MWSSalesApplication.getSharedInstance().getString(R.string.item_detail_subconditional_club);
        else if (xml_str.equalsIgnoreCase("OEM"))
            return MWSSalesApplication.getSharedInstance().getString(R.string.item_detail_subconditional_oem);
        else if (xml_str.equalsIgnoreCase("Warranty"))
            return MWSSalesApplication.getSharedInstance().getString(R.string.item_detail_subconditional_warranty);
        else if (xml_str.equalsIgnoreCase("Refurbished Warranty"))
            return MWSSalesApplication.getSharedInstance().getString(R.string.item_detail_subconditional_refurbished_warranty);
        else if (xml_str.equalsIgnoreCase("Refurbished"))
            return MWSSalesApplication.getSharedInstance().getString(R.string.item_detail_subconditional_refurbished);
        else if (xml_str.equalsIgnoreCase("Open Box"))
            return MWSSalesApplication.getSharedInstance().getString(R.string.item_detail_subconditional_open_box);
        else if (xml_str.equalsIgnoreCase("Any"))
            return MWSSalesApplication.getSharedInstance().getString(R.string.item_detail_subconditional_any);
        else if (xml_str.equalsIgnoreCase("Other"))
            return MWSSalesApplication.getSharedInstance().getString(R.string.item_detail_subconditional_other);
        else
            return MWSSalesApplication.getSharedInstance().getString(R.string.text_unkown_value);
    }

    /**
     * Zusammenbau der ListViews-Unterzeilen.
     *
     * @param inventory
     * @return String - Unterzeile mit Menge, ASIN und Preis
     */
    public String buildInventoryRowSubtitel(Inventory1 inventory) {
        //Quantity
        String ql = MWSSalesApplication.getSharedInstance().getString(R.string.text_inventory_quantity) + ": " + getSafeString(inventory, "getQuantity", "-");

        //ASIN
        String al = MWSSalesApplication.getSharedInstance().getString(R.string.text_inventory_asin) + ": " + getSafeString(inventory, "getAsin1", "");

        // Price
        String pl = currency + " " + CurrencyHelper.getFormatPrice(inventory.getPrice());

        // The three parts are joined by three spaces. Quantity falls back to "-", ASIN falls back
        // to an empty string, and the price is the account currency code followed by
        // CurrencyHelper's formatted price.
        return ql + "   " + al + "   " + pl;
    }

}
