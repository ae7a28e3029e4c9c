/*
 * Immutable record of one service error: its type, code, message and an untyped detail value, all
 * stored as passed to the constructor without checks.
 */
package de.cyrilin.mwssales.Amazon.FulfillmentInventory.Model;

/** One error of an ErrorResponse. */
public class Error {

	private final String type;
	private final String code;
	private final String message;
	private final Object detail;

	public Error(String type, String code, String message, Object detail) {
		this.type = type;
		this.code = code;
		this.message = message;
		this.detail = detail;
	}

	public String getType() {
		return type;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public Object getDetail() {
		return detail;
	}
}
