// Billing stand-in for the PayPal Android SDK (not served by any registry), written from the callers
// (UserAccount/UserAccountFragment): the SDK configuration. It holds the values and does nothing else.
package com.paypal.android.sdk.payments;

import java.io.Serializable;

public class PayPalConfiguration implements Serializable {
	private String clientId;
	private String defaultUserEmail;
	private String environment;
	private boolean acceptCreditCards = true;

	public PayPalConfiguration clientId(String clientId) {
		this.clientId = clientId;
		return this;
	}

	public PayPalConfiguration defaultUserEmail(String email) {
		this.defaultUserEmail = email;
		return this;
	}

	public PayPalConfiguration environment(String environment) {
		this.environment = environment;
		return this;
	}

	public PayPalConfiguration acceptCreditCards(boolean accept) {
		this.acceptCreditCards = accept;
		return this;
	}
}
