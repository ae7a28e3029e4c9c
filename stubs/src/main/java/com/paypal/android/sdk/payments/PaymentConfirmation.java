// Billing stand-in for the PayPal Android SDK (not served by any registry), written from the caller
// RootActivity.onActivityResult: the confirmation a payment screen would hand back as the extra
// PaymentActivity.EXTRA_RESULT_CONFIRMATION. The stand-in PaymentActivity never makes one.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentConfirmation implements Parcelable {
	private final JSONObject json;

	/** json as the SDK reports it, e.g. {"response":{"create_time":..,"id":..,"intent":..,"state":..}}. */
	public PaymentConfirmation(JSONObject json) {
		this.json = json;
	}

	public JSONObject toJSONObject() {
		return json;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(json.toString());
	}

	public static final Parcelable.Creator<PaymentConfirmation> CREATOR = new Parcelable.Creator<PaymentConfirmation>() {
		public PaymentConfirmation createFromParcel(Parcel in) {
			try {
				return new PaymentConfirmation(new JSONObject(in.readString()));
			} catch (JSONException e) {
				return new PaymentConfirmation(new JSONObject());
			}
		}

		public PaymentConfirmation[] newArray(int size) {
			return new PaymentConfirmation[size];
		}
	};
}
