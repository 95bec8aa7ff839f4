package com.Renrivo.android.slitte;

/** The app-mode ("kiosk") tapp from extra INTENT_EXTRA_TAPP, shown the way WebActivity shows a tapp. */
public class KioskTappActivity extends WebActivity {
}
