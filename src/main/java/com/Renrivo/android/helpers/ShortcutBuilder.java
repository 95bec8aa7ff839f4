package com.Renrivo.android.helpers;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;

public class ShortcutBuilder {

    /** Records in the preferences that the app's shortcut flag was created (called whenever the main screen stops). */
    public static void createAppFlag() {
        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_APP_SHORTCUT_FLAG", true);
    }
}
