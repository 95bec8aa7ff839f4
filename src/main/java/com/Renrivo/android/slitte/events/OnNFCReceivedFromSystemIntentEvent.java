/*
 * Immutable event that wraps one Intent and hands it to subscribers by reference, not as a copy.
 */
package com.Renrivo.android.slitte.events;

import android.content.Intent;

public class OnNFCReceivedFromSystemIntentEvent {
    private final Intent intent;

    public OnNFCReceivedFromSystemIntentEvent(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
