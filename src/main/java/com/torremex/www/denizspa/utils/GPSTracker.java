/*
 * Reads one last known location at construction, trying GPS first and then the network provider.
 * canGetLocation and the coordinate getters expose that location. showSettingsAlert offers the
 * device's location settings when no location was found.
 */
package com.torremex.www.denizspa.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torremex.www.denizspa.R;

/**
 * The device's last known location, from GPS or else the network. The caller holds the location
 * permission.
 */
public class GPSTracker {

    private Location location;

    /**
     * Lint's permission check is silenced here, so the location permission must already be granted
     * before construction.
     */
    @SuppressLint("MissingPermission")
    public GPSTracker(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // The network is tried only when GPS is disabled or had no last fix, and a disabled
            // provider is skipped.
            if (location == null && manager.isProviderEnabled(provider)) {
                location = manager.getLastKnownLocation(provider);
            }
        }
    }

    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        // Returns 0 when no location was found, so callers check canGetLocation first.
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    /**
     * Location is off: offers the device's location settings.
     */
    public void showSettingsAlert(final Activity activity) {
        Dialogs.message(activity, R.string.LocationOff_st, activity.getString(R.string.LocationOffDesc_st))
                .positiveText(R.string.Settings_st)
                .negativeText(R.string.cancel_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Opens the system location-source settings; the caller is not told what
                        // the user does there.
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .show();
    }
}
