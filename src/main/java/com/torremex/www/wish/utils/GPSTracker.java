package com.torremex.www.wish.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torremex.www.wish.R;

/**
 * Reads the device position once, when created, from the framework's LocationManager: the last
 * known GPS fix, else the last known network fix. It also asks the enabled provider for a fresh
 * fix, which arrives later and stops the updates.
 */
public class GPSTracker implements LocationListener {

    private final LocationManager locationManager;
    private boolean canGetLocation = false;
    private Location location;

    public GPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // The screen asks for the permission before creating the tracker; without it nothing is
        // read.
        boolean permitted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if (!permitted || (!gpsEnabled && !networkEnabled)) {
            return;
        }
        canGetLocation = true;

        // requestLocationUpdates needs a Looper on the calling thread; the screens call from the
        // main thread.
        if (gpsEnabled) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (location == null && networkEnabled) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
    }

    /**
     * True when the permission is granted and GPS or network location is enabled, even if no fix
     * is known yet.
     */
    public boolean canGetLocation() {
        return canGetLocation;
    }

    /**
     * 0 when no fix is known.
     */
    public double getLatitude() {
        if (location != null) {
            return location.getLatitude();
        }
        return 0;
    }

    /**
     * 0 when no fix is known.
     */
    public double getLongitude() {
        if (location != null) {
            return location.getLongitude();
        }
        return 0;
    }

    /**
     * Offers the location settings, where the user can turn location on.
     */
    public void showSettingsAlert(final Activity activity) {
        new MaterialDialog.Builder(activity)
                .title(R.string.GPSSettingsTitle_st)
                .content(R.string.GPSSettingsDesc_st)
                .positiveText(R.string.oK_st)
                .negativeText(R.string.cancel_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .show();
    }

    /**
     * The first fresh fix replaces the last known one and ends the updates.
     */
    @Override
    public void onLocationChanged(Location newLocation) {
        location = newLocation;
        locationManager.removeUpdates(this);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
