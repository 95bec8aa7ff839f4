package com.Renrivo.android.slitte.manager;

/** SumUp card payment (request 32000). The SumUp SDK is not part of this app, so it is never available. */
public class PaymentManager {
    private static final PaymentManager INSTANCE = new PaymentManager();

    public static PaymentManager getINSTANCE() {
        return INSTANCE;
    }

    public boolean isAvailable() {
        return false;
    }
}
