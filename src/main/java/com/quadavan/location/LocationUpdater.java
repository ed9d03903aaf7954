/*
 * Records a location in two steps. The location event is created on the calling thread, then a
 * named background thread looks up place names, stores the location string and sends it.
 */
package com.quadavan.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.quadavan.QuadaVan;
import com.quadavan.UserInfoManager;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.PreferenceHelper;

import org.json.JSONException;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Records a new location of the user: a location event, the stored USER_Location
 * "lat;lon;city;state;country" (place names looked up when a geocoder is available) and the
 * user info "location" sent to the server.
 */
public class LocationUpdater {

    private final Context context;

    public LocationUpdater(Context context) {
        this.context = context.getApplicationContext();
    }

    public void updateLocation(final double latitude, final double longitude) {
        // Created before the thread starts, so the event does not wait on the geocoder or the
        // network.
        QuadaVan.getBKInstance().createLocationEvent(latitude, longitude);
        // The geocoder blocks on the network.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Names start empty and stay empty when there is no geocoder, when the lookup
                // throws (which is only logged) or when it finds nothing. For example, latitude
                // 12.5 and longitude 77.6 with no address are stored as 12.5;77.6;;;.
                String city = "";
                String state = "";
                String country = "";
                if (Geocoder.isPresent()) {
                    try {
                        // At most one result is asked for; any null part of it becomes empty.
                        List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
                        if (addresses != null && !addresses.isEmpty()) {
                            Address address = addresses.get(0);
                            city = address.getLocality() == null ? "" : address.getLocality();
                            state = address.getAdminArea() == null ? "" : address.getAdminArea();
                            country = address.getCountryCode() == null ? "" : address.getCountryCode();
                        }
                    } catch (IOException e) {
                        BKUtilLogger.showErrorLog("bk", "Geocoder unavailable", e);
                    }
                }
                PreferenceHelper.getInstance(context).putString("USER_Location",
                        latitude + ";" + longitude + ";" + city + ";" + state + ";" + country);
                // The stored string is written before sendLocation is called; a JSON failure there
                // is only logged.
                try {
                    new UserInfoManager(context).sendLocation();
                } catch (JSONException e) {
                    BKUtilLogger.showErrorLog("bk", "Unable to send location", e);
                }
            }
        }, "BKLocationUpdater").start();
    }
}
