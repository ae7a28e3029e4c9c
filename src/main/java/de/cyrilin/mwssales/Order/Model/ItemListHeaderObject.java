/*
 * Holds one title string for a list header, set in the constructor and read back through getTitel.
 */
package de.cyrilin.mwssales.Order.Model;

public class ItemListHeaderObject {
    private String  titel;

    public ItemListHeaderObject(String _titel) {
        titel = _titel;
    }

    public String getTitel() {
        return titel;
    }
}
