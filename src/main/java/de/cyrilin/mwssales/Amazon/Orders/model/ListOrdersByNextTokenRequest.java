/*
 * Type for the follow-up ListOrders call; its fields come from NextTokenRequest.
 */
package de.cyrilin.mwssales.Amazon.Orders.model;

public class ListOrdersByNextTokenRequest extends NextTokenRequest {

	private static final long serialVersionUID = 1L;
}
