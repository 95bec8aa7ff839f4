package com.google.android.gms.wallet;

/** Test code only: makes the wallet stand-in answer with a payment (null: unpaid again). */
public final class TestPayment {
    public static void setPaid(String json) {
        PaymentData.paid = json == null ? null : new PaymentData(json);
    }
}
