/*
 * Stand-in for the rate-dialog library's AppRate: the version served by the registry has no setDialogStyle(int),
 * which the app calls. Only the members the app calls: it counts launches in the app's preferences and shows a
 * plain rate dialog, in the given style, once the install days and launch times are reached.
 */
package hotchemi.android.rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public final class AppRate {

    private static final String PREFS = "android_rate_pref_file";
    private static AppRate singleton;

    private Context context;
    private int installDays = 10;
    private int launchTimes = 10;
    private String title;
    private int messageId;
    private int dialogStyle;

    private AppRate(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AppRate with(Context context) {
        if (singleton == null) {
            singleton = new AppRate(context);
        }
        singleton.context = context.getApplicationContext();
        return singleton;
    }

    public AppRate setInstallDays(int installDays) {
        this.installDays = installDays;
        return this;
    }

    public AppRate setLaunchTimes(int launchTimes) {
        this.launchTimes = launchTimes;
        return this;
    }

    public AppRate setTitle(String title) {
        this.title = title;
        return this;
    }

    public AppRate setMessage(int messageId) {
        this.messageId = messageId;
        return this;
    }

    public AppRate setDialogStyle(int dialogStyle) {
        this.dialogStyle = dialogStyle;
        return this;
    }

    /** Counts one launch and remembers the first install time. */
    public void monitor() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit()
                .putLong("install_date", prefs.getLong("install_date", System.currentTimeMillis()))
                .putInt("launch_times", prefs.getInt("launch_times", 0) + 1)
                .apply();
    }

    public static boolean showRateDialogIfMeetsConditions(final Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long days = (System.currentTimeMillis() - prefs.getLong("install_date", System.currentTimeMillis())) / (24L * 60 * 60 * 1000);
        if (singleton == null || !prefs.getBoolean("is_agree_show_dialog", true)
                || prefs.getInt("launch_times", 0) < singleton.launchTimes || days < singleton.installDays) {
            return false;
        }
        new AlertDialog.Builder(activity, singleton.dialogStyle)
                .setTitle(singleton.title)
                .setMessage(singleton.messageId)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.getPackageName()))))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        prefs.edit().putBoolean("is_agree_show_dialog", false).apply();
        return true;
    }
}
