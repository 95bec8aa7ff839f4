// Stand-in for the Twitter SDK's TwitterAuthClient (the SDK is not served here); not the real SDK.
// It only lets the project's code run: it knows its request code and receives sign-in results.
package com.twitter.sdk.android.core.identity;

import android.content.Intent;

public class TwitterAuthClient {

    /** The request code the Twitter SDK uses for its sign-in activity. */
    public int getRequestCode() {
        return 140;
    }

    /** Receives the sign-in result; the stand-in itself does nothing with it. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
