package com.tornerix.android.adm.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known location (GPS, else network), read only when the config enables
 * location and the app may read it; otherwise hasLocation is false.
 */
public class LocationHelper
{
    private Location location;

    public LocationHelper(Context context, boolean enabled)
    {
        if (enabled) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                location = getLastKnownLocation(manager, LocationManager.GPS_PROVIDER);
                if (location == null) {
                    location = getLastKnownLocation(manager, LocationManager.NETWORK_PROVIDER);
                }
            }
        }
    }

    private static Location getLastKnownLocation(LocationManager manager, String provider)
    {
        try {
            return manager.getLastKnownLocation(provider);
        } catch (SecurityException e) {
            LogUtils.w("Krux SDK no location permission: " + e.getMessage());
        } catch (IllegalArgumentException e) {
            LogUtils.w("Krux SDK no location provider " + provider);
        }
        return null;
    }

    public boolean hasLocation()
    {
        return location != null;
    }

    public String getLongitude()
    {
        return location != null ? String.valueOf(location.getLongitude()) : null;
    }

    public String getLatitude()
    {
        return location != null ? String.valueOf(location.getLatitude()) : null;
    }
}
