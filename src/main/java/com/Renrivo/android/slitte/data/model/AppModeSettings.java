/*
 * Read-only holder of an app-mode tapp id and two flags. There are no setters, so a new instance
 * reads 0 and false until its fields are filled by deserialization.
 */
package com.Renrivo.android.slitte.data.model;

/**
 * Kiosk ("app mode") settings of the site.
 */
public class AppModeSettings {

    private int tappId;
    private boolean enabled;
    private boolean nfcAlwaysEnabled;

    public AppModeSettings() {
    }

    public int getTappId() {
        return tappId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isNFCAlwaysEnabled() {
        return nfcAlwaysEnabled;
    }
}
