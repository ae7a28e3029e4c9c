/*
 * Holds the invoice fields of one order item as text plus a local numeric id. readFragmentFrom
 * fills the four text fields from elements of the same names, and setters allow filling them
 * elsewhere.
 */
package de.cyrilin.mwssales.Amazon.Orders.model;

import de.cyrilin.mwssales.Amazon.Client.MwsReader;

/** Invoice data of an order item. */
public class InvoiceData extends OrdersObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Neither the constructor nor readFragmentFrom assigns it, so it stays 0 until setId is
	 * called.
	 */
	private long id;
	private String invoiceRequirement;
	private String buyerSelectedInvoiceCategory;
	private String invoiceTitle;
	private String invoiceInformation;

	/**
	 * Leaves all four strings null and the id at 0.
	 */
	public InvoiceData() {
	}

	public long getId() {
		return id;
	}

	public void setId(long value) {
		id = value;
	}

	public String getInvoiceRequirement() {
		return invoiceRequirement;
	}

	public void setInvoiceRequirement(String value) {
		invoiceRequirement = value;
	}

	public String getBuyerSelectedInvoiceCategory() {
		return buyerSelectedInvoiceCategory;
	}

	public void setBuyerSelectedInvoiceCategory(String value) {
		buyerSelectedInvoiceCategory = value;
	}

	public String getInvoiceTitle() {
		return invoiceTitle;
	}

	public void setInvoiceTitle(String value) {
		invoiceTitle = value;
	}

	public String getInvoiceInformation() {
		return invoiceInformation;
	}

	public void setInvoiceInformation(String value) {
		invoiceInformation = value;
	}

	@Override
	public void readFragmentFrom(MwsReader r) {
		invoiceRequirement = r.read("InvoiceRequirement", String.class);
		buyerSelectedInvoiceCategory = r.read("BuyerSelectedInvoiceCategory", String.class);
		invoiceTitle = r.read("InvoiceTitle", String.class);
		invoiceInformation = r.read("InvoiceInformation", String.class);
	}
}
