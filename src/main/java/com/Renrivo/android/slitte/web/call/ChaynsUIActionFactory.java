package com.Renrivo.android.slitte.web.call;

public class ChaynsUIActionFactory {
    /** Request code of an internal-URL screen; its result comes back under "BUNDLE_RESULT_OBJECT". */
    public static final int INTERNAL_URL_CLOSE_RESULT = 2501;
}
