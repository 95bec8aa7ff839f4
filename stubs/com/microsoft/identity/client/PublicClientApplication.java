// Stand-in for MSAL's PublicClientApplication (the SDK is not served here); not the real SDK.
// It only lets the project's code run: it is created for a context and receives interactive sign-in results.
package com.microsoft.identity.client;

import android.content.Context;
import android.content.Intent;

public class PublicClientApplication {

    public PublicClientApplication(Context context) {
    }

    /** Receives the result of the interactive sign-in; the stand-in itself does nothing with it. */
    public void handleInteractiveRequestRedirect(int requestCode, int resultCode, Intent data) {
    }
}
