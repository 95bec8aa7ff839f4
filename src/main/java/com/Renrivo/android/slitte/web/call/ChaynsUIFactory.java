package com.Renrivo.android.slitte.web.call;

public class ChaynsUIFactory {
    /** The web view a UI call is meant for: the tapp's or the site overlay's. */
    public enum WebviewType {
        MAIN_WEBVIEW, LOCATION_WEBVIEW
    }
}
