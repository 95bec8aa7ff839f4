package com.Renrivo.android.helpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.Renrivo.android.slitte.SlitteApp;

/** Keeps the newest last known location of the GPS and network providers. */
public class GPSManager {
    private static final GPSManager INSTANCE = new GPSManager();

    private Location lastKnownLocation;

    public static GPSManager getINSTANCE() {
        return INSTANCE;
    }

    public void saveLastKnwownLocation() {
        LocationManager manager = (LocationManager) SlitteApp.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (lastKnownLocation == null || location.getTime() > lastKnownLocation.getTime())) {
                    lastKnownLocation = location;
                }
            }
        } catch (SecurityException e) {
            Logger.e(e.getMessage());
        }
    }

    /** The saved location; looked up now when none was saved yet (e.g. permission granted since). */
    public Location getLastKnownLocation() {
        if (lastKnownLocation == null) {
            saveLastKnwownLocation();
        }
        return lastKnownLocation;
    }
}
