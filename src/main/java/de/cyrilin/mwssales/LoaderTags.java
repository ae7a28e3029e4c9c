/*
 * Distinct integer ids for the order, order item and inventory list loaders.
 */
package de.cyrilin.mwssales;

public class LoaderTags {
	public static int ORDERLOADER=0;
	public static int ORDERITEMLOADER=1;
	public static int INVENTORY_LIST_LOADER=2;
}
