// Billing stand-in for the PayPal Android SDK (not served by any registry), written from the callers
// (UserAccount/UserAccountFragment, RootActivity): the payment screen. It answers unpaid: it finishes at once
// with RESULT_CANCELED and never hands back a confirmation.
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.os.Bundle;

public class PaymentActivity extends Activity {
	public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payment";
	public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.paymentConfirmation";
	public static final int RESULT_EXTRAS_INVALID = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
