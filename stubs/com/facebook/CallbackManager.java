// Stand-in for the Facebook SDK's CallbackManager (the SDK is not served here); not the real SDK.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    /** True when the result belonged to a Facebook request; the stand-in has none. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
