// Stand-in for the Play-services wallet library's PaymentData (the library is not served here); not
// the real SDK. Google Pay is billing: without the wallet service no payment ever comes back.
package com.google.android.gms.wallet;

import android.content.Intent;

public class PaymentData {
    /** Null (unpaid); only test code in this package sets a payment. */
    static PaymentData paid;

    private final String json;

    PaymentData(String json) {
        this.json = json;
    }

    /** No wallet service answers here: unpaid, unless a test set {@link #paid}. */
    public static PaymentData getFromIntent(Intent data) {
        return paid;
    }

    public String toJson() {
        return json;
    }
}
