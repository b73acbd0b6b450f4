/*
 * Answers device questions for ads: permissions, network state and type, phone or tablet, and
 * location. It keeps at most one location listener in a static field, shared by the whole process.
 * requestLocationUpdates replaces any earlier listener and stopLocationUpdates removes it, so
 * isLocationUpdating reports whether one is registered.
 */
package com.tellalin.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import com.tellalin.nexagemraid.MraidListener;
import com.tellalin.sdk.debugging.Logger;

public class DeviceUtils {
    /**
     * The one registered listener, or null when no updates are running.
     */
    private static LocationListener locationListener;

    public static boolean hasPermission(Context context, String permission) {
        // Checks against this process's own pid and uid.
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isNetworkAvailable(Context context) {
        // getActiveNetworkInfo is null when there is no default network, which counts as
        // unavailable.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * "wifi", "cell" or "offline".
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return "offline";
        // Any connected network that is not Wi-Fi, Ethernet included, is reported as "cell".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "cell";
    }

    /**
     * "TABLET" for large screens, otherwise "PHONE".
     */
    public static String getDeviceType(Context context) {
        // The masked value is the screen size class; large and extra-large screens both give
        // "TABLET".
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "TABLET" : "PHONE";
    }

    /**
     * Location is usable when the app may read it and a provider is on.
     */
    public static boolean isLocationEnabled(Context context) {
        // Either fine or coarse permission is enough; without both checks failing, the GPS or
        // network provider must also be on.
        if (!hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")
                && !hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION")) return false;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean isLocationUpdating() {
        return locationListener != null;
    }

    public static void requestLocationUpdates(Context context, final MraidListener listener) {
        // Any earlier listener is removed first, so only one registration exists at a time.
        stopLocationUpdates(context);
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocation(location);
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
        };
        try {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                    .requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 10, locationListener, Looper.getMainLooper());
        } catch (Throwable t) {
            Logger.printStackTrace("Location updates failed", t);
            // On failure the field is cleared, so isLocationUpdating reports false.
            locationListener = null;
        }
    }

    public static void stopLocationUpdates(Context context) {
        if (locationListener != null) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
            locationListener = null;
        }
    }

    /**
     * The newest last known fix of any provider, or null.
     */
    public static Location getLastKnownLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            // Only enabled providers are asked, and the fix with the latest time wins.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
            }
        } catch (SecurityException e) {
            // A missing location permission ends the search; the best fix found so far, or null,
            // is returned.
            Logger.printStackTrace(e);
        }
        return best;
    }
}
