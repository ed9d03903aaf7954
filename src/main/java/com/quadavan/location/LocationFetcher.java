/*
 * Does all its work in the constructor: it checks location permission, picks a provider, then
 * records either the last known location at once or one later update through onLocationChanged.
 * When there is neither a last known location nor an enabled provider, nothing is recorded and
 * Fetch_Location keeps its old value.
 */
package com.quadavan.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.PreferenceHelper;

/**
 * Fetches the device location once, when the app holds a location permission, and records it
 * with {@link LocationUpdater}; the preference Fetch_Location then marks it as done.
 */
public class LocationFetcher implements LocationListener {

    private final Context context;

    public LocationFetcher(Context context) {
        this.context = context.getApplicationContext();
        LocationManager manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        boolean fine = hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        if (manager == null || !(fine || hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION))) {
            BKUtilLogger.showInfoLog("bk", "Location permission not granted");
            return;
        }
        // GPS is chosen only with fine permission and GPS switched on; otherwise the network
        // provider is used, even if it is off.
        String provider = fine && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        Location lastKnown = manager.getLastKnownLocation(provider);
        if (lastKnown != null) {
            onLocationChanged(lastKnown);
        } else if (manager.isProviderEnabled(provider)) {
            manager.requestSingleUpdate(provider, this, Looper.getMainLooper());
        }
    }

    private boolean hasPermission(String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onLocationChanged(Location location) {
        new LocationUpdater(context).updateLocation(location.getLatitude(), location.getLongitude());
        // The flag is set as soon as the location is handed off, before LocationUpdater's
        // background lookup finishes.
        PreferenceHelper.getInstance(context).putBoolean("Fetch_Location", true);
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
