// Stand-in for the HockeyApp SDK (update and crash-report service), not the real SDK: it only records in the
// log that an update or crash check was asked for.
package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.util.Log;

public class HockeyAppManager {
    private static final String TAG = "HockeyAppManager";

    public static void checkForUpdates(Activity activity) {
        Log.i(TAG, "checkForUpdates " + activity.getClass().getSimpleName());
    }

    public static void checkForCrashes(Activity activity) {
        Log.i(TAG, "checkForCrashes " + activity.getClass().getSimpleName());
    }
}
