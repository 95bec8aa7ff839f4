/*
 * Collects stateless helpers for comparing bundles, reading the installed version code, checking
 * the network, cleaning file names and measuring the screen; each one works only on its arguments
 * and the given Context.
 */
package com.Renrivo.android.helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;

import java.util.Objects;

public class StaticMethods {
    /** Same keys and equal values (nested bundles compared the same way); two nulls are equal. */
    public static boolean areBundlesEqual(Bundle a, Bundle b) {
        if (a == null || b == null) {
            // Returns true only when both bundles are null; a null bundle and a non-null bundle
            // count as different.
            return a == b;
        }
        if (!a.keySet().equals(b.keySet())) {
            return false;
        }
        for (String key : a.keySet()) {
            Object va = a.get(key);
            Object vb = b.get(key);
            // Nested bundles are compared recursively because Bundle has no value-based equals.
            // Other values go through Objects.deepEquals, so arrays compare by content: two
            // int[]{1,2} count as equal.
            if (va instanceof Bundle && vb instanceof Bundle ? !areBundlesEqual((Bundle) va, (Bundle) vb) : !Objects.deepEquals(va, vb)) {
                return false;
            }
        }
        return true;
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives 0, which callers then treat like any other version code.
            return 0;
        }
    }

    public static boolean hasNetworkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Keeps letters, digits, '_' and '-', so the text can be part of a file name. */
    public static String removeInvalidCharsForScreenshots(String text) {
        // \w covers only ASCII letters, digits and '_'; for example, "My Site: 2!" becomes
        // "MySite2".
        return text.replaceAll("[^\\w-]", "");
    }

    /** Screen diagonal in inches. */
    public static double getDisplaySize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Dividing pixels by dots per inch gives width and height in inches. Example: 1080x1920 at
        // 420 dpi gives about 2.57 by 4.57, a diagonal near 5.24.
        return Math.hypot(dm.widthPixels / dm.xdpi, dm.heightPixels / dm.ydpi);
    }
}
