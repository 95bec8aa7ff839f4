package com.Renrivo.android.slitte.manager;

import android.app.Activity;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/** In-app notices (croutons); NOTI_WELCOME is the id of the welcome notification in the status bar. */
public class NotificationManager {
    public static final int NOTI_WELCOME = 1;

    private static final NotificationManager INSTANCE = new NotificationManager();

    public static NotificationManager getInstace() {
        return INSTANCE;
    }

    public void showCrouton(Activity activity, String text, Style style) {
        Crouton.makeText(activity, text, style).show();
    }

    public void showCrouton(Activity activity, String text) {
        showCrouton(activity, text, Style.INFO);
    }
}
