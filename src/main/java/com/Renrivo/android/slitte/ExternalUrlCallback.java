/*
 * Once an HTTP check of the activity's external address finishes, this callback loads that address
 * into the activity's WebView and sets the center icon. It writes shared fields on SlitteActivity:
 * externalUrl, plus centerIconBitmap from the Bundle's "icon" bytes or the push manager's icon.
 * Only a 200 response replaces externalUrl, with the final request URL. On failure, and on a 200
 * when the site has no push data, a logged-in user with pushes allowed gets a push entry for the
 * site. View changes are posted with runOnUiThread.
 */
package com.Renrivo.android.slitte;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import com.Renrivo.android.chayns.api.models.MyChaynsPushContents;
import com.Renrivo.android.slitte.data.model.MyChaynsPushData;
import com.Renrivo.android.slitte.manager.MyChaynsPushManager;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class ExternalUrlCallback implements Callback {
    final SlitteActivity activity;
    /**
     * Suffix appended to externalUrl in every path when it is not null.
     */
    final String additionParam;
    /**
     * Source of the center icon through its "icon" byte array; a push entry with no icon URL sets
     * that key to null.
     */
    final Bundle bundle;
    /**
     * Extra request headers passed unchanged to every WebView loadUrl call.
     */
    final Map headers;

    ExternalUrlCallback(SlitteActivity activity, String additionParam, Bundle bundle, Map headers) {
        this.activity = activity;
        this.additionParam = additionParam;
        this.bundle = bundle;
        this.headers = headers;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        Log.v("BK-201 URL: ", e.toString());
        // On failure externalUrl keeps its earlier value and only gets the suffix, e.g. "page"
        // plus "?x=1" gives "page?x=1".
        if (additionParam != null) {
            activity.externalUrl += additionParam;
        }
        // present site in webview
        activity.runOnUiThread(() -> {
            // A push entry is added only for a logged-in user with pushes allowed and no entry yet
            // for this siteId; the add callback then reads the stored data back to fetch its icon.
            if (activity.login && !activity.noPushNotification) {
                if (!MyChaynsPushManager.getINSTANCE().isMyChaynsPushExist(activity.siteId)) {
                    MyChaynsPushContents contents = new MyChaynsPushContents();
                    contents.setEnabled(true);
                    contents.setSiteId(activity.siteId);
                    MyChaynsPushData data = new MyChaynsPushData(contents);
                    MyChaynsPushManager.getINSTANCE().addMyChaynsPushContents(data, () -> {
                        MyChaynsPushData pushData = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(activity.siteId);
                        if (pushData == null)
                            return;

                        String iconUrl = pushData.getIconUrl();
                        if (iconUrl != null) {
                            try {
                                activity.getChaynsViewIcon(iconUrl);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            // Writing null under "icon" clears any icon left from earlier, so the
                            // check below falls back to centerIconBitmap as it already is.
                            bundle.putByteArray("icon", null);
                        }
                        // The icon decoded here replaces any bitmap set earlier in this call,
                        // because this code runs after the add step.
                        if (bundle.getByteArray("icon") != null) {
                            byte[] data1 = bundle.getByteArray("icon");
                            if (data1 != null)
                                activity.centerIconBitmap = BitmapFactory.decodeByteArray(data1, 0, data1.length);
                        }
                    });
                }
            }
            // The page is loaded whether or not the push branch above ran.
            if (activity.webviewChaynsSite != null)
                activity.webviewChaynsSite.loadUrl(activity.externalUrl, headers);
        });

        // Decoding happens here so the posted runnable below only applies an already built bitmap.
        if (bundle.getByteArray("icon") != null) {
            byte[] data = bundle.getByteArray("icon");
            if (data != null)
                activity.centerIconBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        // With a bitmap the progress bar is hidden and the icon shown; without one the icon is
        // cleared and the progress bar keeps its current visibility.
        activity.runOnUiThread(() -> {
            if (activity.centerIconBitmap != null) {
                activity.pbChaynsWebview.setVisibility(View.GONE);
                activity.centerIcon.setImageBitmap(activity.centerIconBitmap);
            } else {
                activity.centerIcon.setImageDrawable(null);
            }
        });
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        // Closing first releases the body; the status code and request are still read from the
        // Response object afterwards.
        response.close();
        if (response.code() == 200) {
            // OK
            activity.externalUrl = response.request().url().toString();
            if (additionParam != null) {
                activity.externalUrl += additionParam;
            }
            // present site in webview
            activity.runOnUiThread(() -> {
                if (activity.webviewChaynsSite == null) return;
                activity.webviewChaynsSite.loadUrl(activity.externalUrl, headers);
            });
            // Icon handling in the 200 path runs only when no push data is stored for the site;
            // existing data leaves centerIconBitmap and the icon view untouched here.
            if (MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(activity.siteId) == null) {
                // Same registration rule as on failure: logged in, pushes allowed, and no entry
                // yet for this siteId.
                if (activity.login && !activity.noPushNotification
                        && !MyChaynsPushManager.getINSTANCE().isMyChaynsPushExist(activity.siteId)) {
                    MyChaynsPushContents contents = new MyChaynsPushContents();
                    contents.setEnabled(true);
                    contents.setSiteId(activity.siteId);
                    MyChaynsPushData data = new MyChaynsPushData(contents);
                    // If the entry cannot be read back, the callback returns and the icon stays
                    // unchanged.
                    MyChaynsPushManager.getINSTANCE().addMyChaynsPushContents(data, () -> {
                        MyChaynsPushData pushData = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(activity.siteId);
                        if (pushData == null)
                            return;

                        String iconUrl = pushData.getIconUrl();
                        if (iconUrl != null) {
                            try {
                                activity.getChaynsViewIcon(iconUrl);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A missing icon URL clears the bundle icon so the decode below is
                            // skipped.
                            bundle.putByteArray("icon", null);
                        }
                        if (bundle.getByteArray("icon") != null) {
                            byte[] data1 = bundle.getByteArray("icon");
                            if (data1 != null)
                                activity.centerIconBitmap = BitmapFactory.decodeByteArray(data1, 0, data1.length);
                        }
                    });
                } else {
                    // Without a new entry, a stored icon URL is fetched; otherwise the bundle icon
                    // is cleared.
                    MyChaynsPushData pushData = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(activity.siteId);
                    if (pushData != null) {
                        String iconUrl = pushData.getIconUrl();
                        if (iconUrl != null) {
                            try {
                                activity.getChaynsViewIcon(iconUrl);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            bundle.putByteArray("icon", null);
                        }
                    }
                    // Whatever icon bytes remain in the bundle become the bitmap shown by the
                    // runnable below.
                    if (bundle.getByteArray("icon") != null) {
                        byte[] data = bundle.getByteArray("icon");
                        if (data != null)
                            activity.centerIconBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    }
                    activity.runOnUiThread(() -> {
                        if (activity.centerIconBitmap != null) {
                            activity.pbChaynsWebview.setVisibility(View.GONE);
                            activity.centerIcon.setImageBitmap(activity.centerIconBitmap);
                        } else {
                            activity.centerIcon.setImageDrawable(null);
                        }
                    });
                }
            }
        } else {
            // Any status other than 200 keeps externalUrl as it was and appends the suffix; no
            // push entry is created in this path.
            if (additionParam != null) {
                activity.externalUrl += additionParam;
            }
            // present site in webview
            activity.runOnUiThread(() -> {
                if (activity.webviewChaynsSite == null) return;
                activity.webviewChaynsSite.loadUrl(activity.externalUrl, headers);
            });

            // As on failure, the bundle icon is the only icon source here.
            if (bundle.getByteArray("icon") != null) {
                byte[] data = bundle.getByteArray("icon");
                if (data != null)
                    activity.centerIconBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
            activity.runOnUiThread(() -> {
                if (activity.centerIconBitmap != null) {
                    activity.pbChaynsWebview.setVisibility(View.GONE);
                    activity.centerIcon.setImageBitmap(activity.centerIconBitmap);
                } else {
                    activity.centerIcon.setImageDrawable(null);
                }
            });
        }
    }
}
