// Billing stand-in for the PayPal Android SDK (not served by any registry), written from the callers
// (UserAccount/UserAccountFragment): the payment handed to PaymentActivity.
package com.paypal.android.sdk.payments;

import java.io.Serializable;
import java.math.BigDecimal;

public class PayPalPayment implements Serializable {
	public static final String PAYMENT_INTENT_SALE = "sale";

	private final BigDecimal amount;
	private final String currencyCode;
	private final String shortDescription;
	private final String paymentIntent;
	private PayPalPaymentDetails details;

	public PayPalPayment(BigDecimal amount, String currencyCode, String shortDescription, String paymentIntent) {
		this.amount = amount;
		this.currencyCode = currencyCode;
		this.shortDescription = shortDescription;
		this.paymentIntent = paymentIntent;
	}

	public PayPalPayment paymentDetails(PayPalPaymentDetails details) {
		this.details = details;
		return this;
	}

	/** True when the amount is above zero and a currency is set. */
	public boolean isProcessable() {
		return amount != null && amount.signum() > 0 && currencyCode != null && currencyCode.length() > 0;
	}
}
