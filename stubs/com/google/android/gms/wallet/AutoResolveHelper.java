// Stand-in for the Play-services wallet library's AutoResolveHelper (the library is not served
// here); not the real SDK.
package com.google.android.gms.wallet;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class AutoResolveHelper {
    public static final int RESULT_ERROR = 1;

    /** No wallet service answers here, so a result carries no status. */
    public static Status getStatusFromIntent(Intent data) {
        return null;
    }
}
