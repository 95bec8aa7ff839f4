package com.Renrivo.android.helpers;

import android.content.Context;
import android.support.v4.os.ConfigurationCompat;

public class LocaleHelper {
    /** Language code of the app's current locale, e.g. "de". */
    public static String getCustomLanguage(Context context) {
        return ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0).getLanguage();
    }
}
