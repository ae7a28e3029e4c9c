/*
 * Type for the follow-up ListOrderItems call; SellerId and NextToken come from NextTokenRequest.
 */
package de.cyrilin.mwssales.Amazon.Orders.model;

public class ListOrderItemsByNextTokenRequest extends NextTokenRequest {

	private static final long serialVersionUID = 1L;
}
