// Stand-in for Login with Amazon's RequestContext (the SDK is not served here); not the real SDK.
// It only lets the project's code run: it is created for an activity and told when that activity resumes.
package com.amazon.identity.auth.device.api.workflow;

import android.content.Context;

public class RequestContext {

    private RequestContext() {
    }

    public static RequestContext create(Context context) {
        return new RequestContext();
    }

    /** Completes a pending Amazon sign-in in the real SDK; the stand-in has none. */
    public void onResume() {
    }
}
