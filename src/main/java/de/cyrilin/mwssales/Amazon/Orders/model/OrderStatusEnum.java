/*
 * Maps each order status to its wire string, which both value() and toString() return. It also
 * finds a status by that string and picks a display label from the app's string resources.
 */
package de.cyrilin.mwssales.Amazon.Orders.model;

import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.R;

public enum OrderStatusEnum {

	PENDING_AVAILABILITY("PendingAvailability"),
	PENDING("Pending"),
	UNSHIPPED("Unshipped"),
	PARTIALLY_SHIPPED("PartiallyShipped"),
	SHIPPED("Shipped"),
	INVOICE_UNCONFIRMED("InvoiceUnconfirmed"),
	CANCELED("Canceled"),
	UNFULFILLABLE("Unfulfillable");

	private final String value;

	OrderStatusEnum(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

	@Override
	public String toString() {
		return value;
	}

	/** The status of a wire value, null for a value this app does not know. */
	public static OrderStatusEnum fromValue(String v) {
		for (OrderStatusEnum c : values()) {
			// A null v matches no constant, since equals(null) is false, so it yields null just
			// like an unknown value.
			if (c.value.equals(v)) {
				return c;
			}
		}
		return null;
	}

	/** The label shown for this status. */
	public String translate() {
		int id;
		switch (this) {
		case PENDING:
		case PENDING_AVAILABILITY:
			id = R.string.amazon_key_pending;
			break;
		case UNSHIPPED:
			id = R.string.amazon_key_unshipped;
			break;
		case PARTIALLY_SHIPPED:
			id = R.string.order_detail_order_shipped;
			break;
		case SHIPPED:
			id = R.string.amazon_key_shipped;
			break;
		case CANCELED:
			id = R.string.amazon_key_canceled;
			break;
		default:
			// INVOICE_UNCONFIRMED and UNFULFILLABLE have no resource and show their wire value,
			// e.g. Unfulfillable.
			return value;
		}
		MWSSalesApplication app = MWSSalesApplication.getSharedInstance();
		// When no shared application instance exists, the wire value is shown instead of the
		// resource label.
		return app == null ? value : app.getString(id);
	}
}
