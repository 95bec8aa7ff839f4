// Stand-in for the Play-services wallet library's PaymentData (the library is not served here); not
// the real SDK. Google Pay is billing: without the wallet service no payment ever comes back.
package com.google.android.gms.wallet;

import android.content.Intent;

public class PaymentData {
    private final String json;

    PaymentData(String json) {
        this.json = json;
    }

    /** No wallet service answers here, so there is never payment data: unpaid. */
    public static PaymentData getFromIntent(Intent data) {
        return null;
    }

    public String toJson() {
        return json;
    }
}
