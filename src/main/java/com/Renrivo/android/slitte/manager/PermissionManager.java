/*
 * Asks for one of three runtime permissions and reports the outcome through a Boolean callback.
 * When the permission is already granted the callback runs at once, on the calling thread;
 * otherwise a headless RequestFragment is attached to the activity, asks the system, and relays
 * the answer before detaching itself.
 */
package com.Renrivo.android.slitte.manager;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;

/** Runtime permissions: answers at once when granted, otherwise after the system dialog. */
public class PermissionManager {
    public enum PERMISSIONS {
        PHOTO(Manifest.permission.CAMERA),
        STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE),
        LOCATION(Manifest.permission.ACCESS_FINE_LOCATION);

        private final String m_permission;

        PERMISSIONS(String permission) {
            m_permission = permission;
        }

        public boolean hasPermission() {
            return ContextCompat.checkSelfPermission(SlitteApp.getAppContext(), m_permission) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * The activity must be a FragmentActivity, since the cast below needs its support fragment
     * manager.
     */
    public static void checkPermission(Activity activity, PERMISSIONS permission, IValueCallback<Boolean> callback) {
        if (permission.hasPermission()) {
            callback.callback(true);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.m_callback = callback;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(fragment, null).commitNowAllowingStateLoss();
        // The fragment is committed synchronously first, so it is attached before
        // requestPermissions runs; the fixed request code 1 is not checked in the result.
        fragment.requestPermissions(new String[]{permission.m_permission}, 1);
    }

    /** Receives the system's answer, removes itself and passes it on. */
    public static class RequestFragment extends Fragment {
        IValueCallback<Boolean> m_callback;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // An empty result array counts as denied; only the first entry is read, as each
            // request asks for a single permission.
            m_callback.callback(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }
}
